// Part of the stand-in server for the app's remote hosts: one HTTP answer (status, type, body),
// always sent with Content-Length and "Connection: close".
package stub.server;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Response {
    public final int status;
    public final String type;
    public final byte[] body;
    public final Map<String, String> headers = new LinkedHashMap<>();

    public Response(int status, String type, byte[] body) {
        this.status = status;
        this.type = type;
        this.body = body;
    }

    public static Response html(String html) {
        return new Response(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** A small HTML page: title, then body HTML. */
    public static Response page(String title, String bodyHtml) {
        return html("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + escape(title)
                + "</title></head>\n<body>\n" + bodyHtml + "\n</body></html>\n");
    }

    /** JSON text of a Map / List / String / Number / Boolean / null (see Json). */
    public static Response json(Object value) {
        return new Response(200, "application/json; charset=utf-8",
                Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    public static Response text(int status, String text) {
        return new Response(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public static Response bytes(String type, byte[] body) {
        return new Response(200, type, body);
    }

    public static Response notFound(Request r) {
        return new Response(404, "text/html; charset=utf-8",
                ("<!DOCTYPE html>\n<html><body><h1>404 Not Found</h1><p>" + escape(r.host + r.path)
                        + "</p></body></html>\n").getBytes(StandardCharsets.UTF_8));
    }

    public Response header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    void write(OutputStream out, boolean withBody) throws IOException {
        StringBuilder head = new StringBuilder();
        head.append("HTTP/1.1 ").append(status).append(' ').append(reason(status)).append("\r\n");
        head.append("Content-Type: ").append(type).append("\r\n");
        head.append("Content-Length: ").append(body.length).append("\r\n");
        head.append("Connection: close\r\n");
        for (Map.Entry<String, String> h : headers.entrySet()) {
            head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
        }
        head.append("\r\n");
        out.write(head.toString().getBytes(StandardCharsets.UTF_8));
        if (withBody) out.write(body);
        out.flush();
    }

    /**
     * Only 200, 400, 404, 405 and codes of 500 and up get a reason phrase here; any other code
     * gets the word "Status", so a 302 goes out as "HTTP/1.1 302 Status" rather than HTTP's "302
     * Found". Clients act on the number, not the phrase.
     */
    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 400: return "Bad Request";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            default: return status >= 500 ? "Server Error" : "Status";
        }
    }

    /** HTML text escaping (&, <, >, "). */
    public static String escape(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
