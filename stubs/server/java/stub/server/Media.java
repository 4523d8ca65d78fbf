// Part of the stand-in server for the app's remote hosts: the radio stations' stream host
// radio.example (/live/NAME for each station NAME<TAB>FILE of radio.txt) and the media host
// media.example (/FILE), both serving the files of stubs/data/media.
package stub.server;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class Media implements Handler {

    @Override
    public Response handle(Request r) throws IOException {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        if (r.host.equals("radio.example") && r.path.equals("/live/" + name)) {
            for (String[] station : Data.rows("radio.txt", 2)) {
                if (station[0].equals(name)) return file(station[1]);
            }
            return null;
        }
        return r.host.equals("media.example") && r.path.equals("/" + name) ? file(name) : null;
    }

    private static Response file(String name) throws IOException {
        Path file = Data.file("media").resolve(name);
        if (!name.matches("[A-Za-z0-9_-]+\\.[a-z0-9]+") || !Files.isRegularFile(file)) return null;
        String type = name.endsWith(".wav") ? "audio/wav" : name.endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream";
        return Response.bytes(type, Files.readAllBytes(file));
    }
}
