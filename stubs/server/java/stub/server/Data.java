// Part of the stand-in server for the app's remote hosts: reads the small data files in
// stubs/data (system property stub.data, default "stubs/data" under the working directory).
// Files are read on every request, so an edit shows at once; a missing file reads as empty.
package stub.server;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public final class Data {
    private Data() {
    }

    public static Path dir() {
        return Paths.get(System.getProperty("stub.data", "stubs/data"));
    }

    public static Path file(String name) {
        return dir().resolve(name);
    }

    /** Lines of a text file, without blank lines and lines starting with '#'. */
    public static List<String> lines(String name) throws IOException {
        List<String> out = new ArrayList<>();
        Path p = file(name);
        if (!Files.isRegularFile(p)) return out;
        for (String line : Files.readAllLines(p, StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) out.add(line);
        }
        return out;
    }

    /** Tab-separated rows of a text file (see lines); missing trailing columns are "". */
    public static List<String[]> rows(String name, int columns) throws IOException {
        List<String[]> out = new ArrayList<>();
        for (String line : lines(name)) {
            String[] cells = line.split("\t", columns);
            String[] row = new String[columns];
            for (int i = 0; i < columns; i++) row[i] = i < cells.length ? cells[i].trim() : "";
            out.add(row);
        }
        return out;
    }

    /** A key=value file, read as UTF-8. */
    public static Properties props(String name) throws IOException {
        Properties p = new Properties();
        Path file = file(name);
        if (Files.isRegularFile(file)) {
            try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                p.load(r);
            }
        }
        return p;
    }
}
