/*
 * Mutable holder for two strings, which can be reached through the public fields or through the
 * getters.
 */
package app.support;

public class StringPair {
    public String first;
    public String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String getFirst() {
        return this.first;
    }

    public String getSecond() {
        return this.second;
    }
}
