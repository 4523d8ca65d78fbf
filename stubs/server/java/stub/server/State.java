// Part of the stand-in server for the app's remote hosts: the server's in-memory state (named
// lists of records such as registrations, logs, feedback, dreams) and the host stub.local that
// shows it to tests over HTTP through the proxy:
//   GET  http://stub.local/_state              all lists, as a JSON object name -> array
//   GET  http://stub.local/_state/NAME         one list, a JSON array of objects (string values)
//   POST http://stub.local/_state/NAME         adds one record made of the posted form fields
//                                              (or query parameters) and answers it as JSON
//   GET  http://stub.local/_reset              empties every list
// Records live in the server's own class loader; tests reach them only through these URLs.
package stub.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class State implements Handler {
    private static final Map<String, List<Map<String, String>>> LISTS = new LinkedHashMap<>();

    /** Appends a record built from key, value, key, value... (null values are left out). */
    public static Map<String, String> add(String list, String... keyValues) {
        Map<String, String> record = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) record.put(keyValues[i], keyValues[i + 1]);
        }
        return add(list, record);
    }

    public static synchronized Map<String, String> add(String list, Map<String, String> record) {
        LISTS.computeIfAbsent(list, k -> new ArrayList<>()).add(record);
        return record;
    }

    /** A copy of one list (empty if nothing was stored under that name). */
    public static synchronized List<Map<String, String>> list(String name) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : LISTS.getOrDefault(name, new ArrayList<>())) out.add(new LinkedHashMap<>(r));
        return out;
    }

    /** True if some record of the list has field key equal to value. */
    public static boolean has(String list, String key, String value) {
        for (Map<String, String> r : list(list)) {
            if (value != null && value.equals(r.get(key))) return true;
        }
        return false;
    }

    public static synchronized void reset() {
        LISTS.clear();
    }

    @Override
    public Response handle(Request r) {
        String route = r.route();
        if (route.equals("/_reset")) {
            reset();
            return Response.json(new LinkedHashMap<String, Object>());
        }
        if (route.equals("/_state")) {
            Map<String, Object> all = new LinkedHashMap<>();
            synchronized (State.class) {
                for (String name : LISTS.keySet()) all.put(name, list(name));
            }
            return Response.json(all);
        }
        if (!route.startsWith("/_state/")) return null;
        String name = route.substring("/_state/".length());
        if (r.method.equals("POST")) {
            Map<String, String> record = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> p : r.params.entrySet()) {
                record.put(p.getKey(), p.getValue().get(0));
            }
            return Response.json(add(name, record));
        }
        return Response.json(list(name));
    }
}
