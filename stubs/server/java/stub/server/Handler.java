// Part of the stand-in server for the app's remote hosts: what every host handler implements.
package stub.server;

import java.io.IOException;

public interface Handler {
    /** The answer to a request for one of this handler's hosts, or null for 404. */
    Response handle(Request request) throws IOException;
}
