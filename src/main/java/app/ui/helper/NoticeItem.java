package app.ui.helper;

/**
 * One line of text in a list or pager: a notice, a page title (with its number) or a radio
 * station (with its stream url).
 */
public class NoticeItem {
    public String text;
    public int number;
    public String url;

    public NoticeItem(String text, int number) {
        this.text = text;
        this.number = number;
    }

    public NoticeItem(String text, String url) {
        this.text = text;
        this.url = url;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }
}
