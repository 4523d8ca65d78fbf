// Part of the stand-in server for the app's remote hosts: one HTTP request as the server reads it
// (request line, headers, body), with its query and form parameters decoded.
package stub.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Request {
    public String method;
    /** Lower-case host name without port. */
    public String host = "";
    /** Decoded path without query, e.g. "/app/log/". */
    public String path = "/";
    /** The query exactly as sent (not decoded), "" if none. */
    public String rawQuery = "";
    public final Map<String, String> headers = new LinkedHashMap<>();
    public byte[] body = new byte[0];
    /** Query parameters, then form parameters of the body, in order; values decoded as UTF-8. */
    public final Map<String, List<String>> params = new LinkedHashMap<>();

    /** First value of a parameter (query or body), or null. */
    public String param(String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    public List<String> params(String name) {
        return params.getOrDefault(name, new ArrayList<>());
    }

    public String header(String name) {
        return headers.get(name.toLowerCase(Locale.ROOT));
    }

    /** Path without its trailing slash ("/" stays "/"): handlers match "/app/log" for "/app/log/". */
    public String route() {
        return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    /**
     * Reads one request; null at end of stream. tunnelHost is the CONNECT target for requests
     * read inside a TLS tunnel (used when the Host header is missing).
     */
    static Request read(InputStream in, String tunnelHost) throws IOException {
        String line = readLine(in);
        while (line != null && line.isEmpty()) line = readLine(in);
        if (line == null) return null;
        Request r = new Request();
        // "GET /a b?c HTTP/1.1": some clients send raw spaces in the target, so the target is
        // everything between the first and the last space.
        int first = line.indexOf(' ');
        int last = line.lastIndexOf(' ');
        if (first < 0) throw new IOException("bad request line: " + line);
        r.method = line.substring(0, first).toUpperCase(Locale.ROOT);
        String target = last > first ? line.substring(first + 1, last) : line.substring(first + 1);
        for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
            int colon = h.indexOf(':');
            if (colon > 0) {
                r.headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
            }
        }
        if (r.method.equals("CONNECT")) {
            r.host = hostOf(target);
            return r;
        }
        String hostHeader = r.header("host");
        String lower = target.toLowerCase(Locale.ROOT);
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            // Absolute form, sent to a proxy: http://host[:port]/path?query
            String rest = target.substring(target.indexOf("//") + 2);
            int slash = indexOfAny(rest, "/?");
            r.host = hostOf(slash < 0 ? rest : rest.substring(0, slash));
            target = slash < 0 ? "/" : rest.substring(slash);
        } else {
            r.host = hostOf(hostHeader != null ? hostHeader : tunnelHost == null ? "" : tunnelHost);
        }
        if (!target.startsWith("/")) target = "/" + target;
        int q = target.indexOf('?');
        int hash = target.indexOf('#');
        if (hash >= 0) target = target.substring(0, hash);
        r.path = decode(q < 0 ? target : target.substring(0, q), false);
        r.rawQuery = q < 0 ? "" : target.substring(q + 1);
        parseForm(r.params, r.rawQuery, StandardCharsets.UTF_8);
        r.body = readBody(r, in);
        r.parseBody();
        return r;
    }

    private static byte[] readBody(Request r, InputStream in) throws IOException {
        String te = r.header("transfer-encoding");
        if (te != null && te.toLowerCase(Locale.ROOT).contains("chunked")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            while (true) {
                String size = readLine(in);
                if (size == null) break;
                int semi = size.indexOf(';');
                int n = Integer.parseInt((semi < 0 ? size : size.substring(0, semi)).trim(), 16);
                if (n == 0) {
                    while (true) { // trailers
                        String t = readLine(in);
                        if (t == null || t.isEmpty()) break;
                    }
                    break;
                }
                out.write(in.readNBytes(n));
                readLine(in);
            }
            return out.toByteArray();
        }
        String length = r.header("content-length");
        if (length == null) return new byte[0];
        return in.readNBytes(Integer.parseInt(length.trim()));
    }

    private void parseBody() {
        String type = header("content-type");
        if (type == null || body.length == 0) return;
        String lower = type.toLowerCase(Locale.ROOT);
        Charset charset = StandardCharsets.UTF_8;
        String cs = attribute(type, "charset");
        if (cs != null) {
            try {
                charset = Charset.forName(cs.equalsIgnoreCase("utf8") ? "UTF-8" : cs);
            } catch (RuntimeException ignored) {
            }
        }
        if (lower.startsWith("application/x-www-form-urlencoded")) {
            parseForm(params, new String(body, charset), charset);
        } else if (lower.startsWith("multipart/form-data")) {
            String boundary = attribute(type, "boundary");
            if (boundary != null) parseMultipart(boundary, charset);
        }
    }

    /** Multipart parts as name -> value text (file parts too, as text). */
    private void parseMultipart(String boundary, Charset charset) {
        // ISO-8859-1 keeps one char per byte, so the parts can be cut as strings.
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int at = all.indexOf(delimiter);
        while (at >= 0) {
            int start = at + delimiter.length();
            if (all.startsWith("--", start)) break;
            int next = all.indexOf("\r\n" + delimiter, start);
            if (next < 0) break;
            String part = all.substring(start, next);
            int split = part.indexOf("\r\n\r\n");
            if (split >= 0) {
                String partHeaders = part.substring(0, split);
                String name = null;
                for (String h : partHeaders.split("\r\n")) {
                    if (h.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) name = attribute(h, "name");
                }
                if (name != null) {
                    String value = new String(part.substring(split + 4).getBytes(StandardCharsets.ISO_8859_1), charset);
                    params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
                }
            }
            at = next + 2;
        }
    }

    /** Value of `key=value` or `key="value"` inside a header such as Content-Type. */
    static String attribute(String header, String key) {
        for (String piece : header.split(";")) {
            String p = piece.trim();
            int eq = p.indexOf('=');
            if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(key)) {
                String v = p.substring(eq + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
                return v;
            }
        }
        return null;
    }

    /** Adds a=b&c=d pairs (percent- and plus-decoded) to params. */
    static void parseForm(Map<String, List<String>> params, String form, Charset charset) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq), true, charset);
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1), true, charset);
            params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
    }

    public static String decode(String s, boolean plusIsSpace) {
        return decode(s, plusIsSpace, StandardCharsets.UTF_8);
    }

    /**
     * Percent-decoding that keeps malformed escapes as they are. Characters outside ASCII (clients
     * that send them raw) are kept too.
     */
    static String decode(String s, boolean plusIsSpace, Charset charset) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
                out.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
                i += 2;
            } else if (c == '+' && plusIsSpace) {
                out.write(' ');
            } else if (c < 0x80) {
                out.write(c);
            } else { // a character the client sent unencoded
                byte[] b = String.valueOf(c).getBytes(charset);
                out.write(b, 0, b.length);
            }
        }
        return new String(out.toByteArray(), charset);
    }

    private static int hex(char c) {
        return Character.digit(c, 16);
    }

    private static int indexOfAny(String s, String chars) {
        for (int i = 0; i < s.length(); i++) if (chars.indexOf(s.charAt(i)) >= 0) return i;
        return -1;
    }

    /** "Api.Example:443" -> "api.example". */
    static String hostOf(String hostPort) {
        String h = hostPort.trim();
        if (h.startsWith("[")) return h.substring(0, h.indexOf(']') + 1).toLowerCase(Locale.ROOT);
        int colon = h.indexOf(':');
        if (colon >= 0) h = h.substring(0, colon);
        if (h.endsWith(".")) h = h.substring(0, h.length() - 1);
        return h.toLowerCase(Locale.ROOT);
    }

    /**
     * One line up to LF, without CR/LF; null at end of stream. Bytes become chars one to one
     * (ISO-8859-1), unless the line is valid UTF-8, so raw UTF-8 in a request line survives.
     */
    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') line.write(b);
        if (b == -1 && line.size() == 0) return null;
        byte[] bytes = line.toByteArray();
        int n = bytes.length;
        if (n > 0 && bytes[n - 1] == '\r') n--;
        try {
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes, 0, n)).toString();
        } catch (CharacterCodingException e) {
            return new String(bytes, 0, n, StandardCharsets.ISO_8859_1);
        }
    }
}
