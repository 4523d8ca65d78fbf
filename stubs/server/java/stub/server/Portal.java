// Part of the stand-in server for the app's remote hosts: the browser's home page host
// w.portal.example (links from portal.txt) and the image host examplesite.example (files in
// stubs/data/dl, e.g. the default background /dl/bg4.jpg).
package stub.server;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

public final class Portal implements Handler {

    @Override
    public Response handle(Request r) throws IOException {
        if (r.host.equals("w.portal.example") && r.route().equals("/")) return home();
        if (r.host.equals("examplesite.example") && r.path.startsWith("/dl/")) return image(r.path.substring(4));
        return null;
    }

    /** The home page: first line of portal.txt is the title, then TITLE<TAB>URL links. */
    private static Response home() throws IOException {
        List<String[]> rows = Data.rows("portal.txt", 2);
        if (rows.isEmpty()) return null;
        String title = rows.get(0)[0];
        StringBuilder html = new StringBuilder("<h1>").append(Response.escape(title)).append("</h1>\n<ul>\n");
        for (String[] link : rows.subList(1, rows.size())) {
            html.append("<li><a href=\"").append(Response.escape(link[1])).append("\">")
                    .append(Response.escape(link[0])).append("</a></li>\n");
        }
        return Response.page(title, html.append("</ul>").toString());
    }

    /**
     * The file dl/NAME from the data folder. The app names its images .jpg; a file with the same
     * stem and another extension (bg4.png for bg4.jpg) is served too (decoders read the bytes).
     */
    private static Response image(String name) throws IOException {
        if (!name.matches("[A-Za-z0-9_.-]+") || name.startsWith(".")) return null;
        Path dir = Data.file("dl");
        Path file = dir.resolve(name);
        if (!Files.isRegularFile(file)) {
            String stem = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
            file = null;
            for (String ext : new String[] {".png", ".jpg", ".jpeg", ".webp", ".gif"}) {
                if (Files.isRegularFile(dir.resolve(stem + ext))) {
                    file = dir.resolve(stem + ext);
                    break;
                }
            }
            if (file == null) return null;
        }
        String lower = file.getFileName().toString().toLowerCase(Locale.ROOT);
        String type = lower.endsWith(".png") ? "image/png"
                : lower.endsWith(".webp") ? "image/webp"
                : lower.endsWith(".gif") ? "image/gif"
                : "image/jpeg";
        return Response.bytes(type, Files.readAllBytes(file));
    }
}
