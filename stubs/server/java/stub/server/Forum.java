// Part of the stand-in server for the app's remote hosts: the community forum, one backend for
// bbs.example (reads) and forum.example (writes), and the way into its chat room (/socket.io/
// goes on to Chat). Seed data: forum-accounts.txt, forum-topics.txt, forum-answers.txt.
// State lists it fills and reads on top of the seed (tests may add records there too):
//   accounts  (name, password, nick, gender, score, ban, id = device id; AppConfig's isExist
//             reads it); a later record of the same name or device id wins, so bind adds a copy
//   topics    (id, Name, Details (a record without it is answered without it), score = reward, Creator, create_time)
//   answers   (Count, id = question id, Content, Who, create_time)
//   satisfied (id = question id, count = the chosen answer's Count)
//   votes     (count, type: 1 up, 2 down)
// An account's score is its score field, less the reward of each question it asked here, plus
// the reward of each question where its answer was chosen here. Lists come five to a page
// (parameter page, from 0).
package stub.server;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Forum implements Handler {
    private static final int PAGE = 5;
    private static final String SPECIAL = "\"'()[]{}<>（）【】《》“”‘’\\";

    @Override
    public Response handle(Request r) throws IOException {
        if (r.route().equals("/socket.io")) return Chat.forward(r);
        synchronized (Forum.class) {
            switch (r.route() + "?" + r.param("type")) {
                case "/app/query/topics?cover":
                    return Response.json(cover(r.param("id")));
                case "/app/query/topics?getList":
                    return Response.json(page(topicList(r), r, Forum::topicJson));
                case "/app/query/topics?getById":
                    Map<String, String> topic = find(topics(), "id", r.param("id"));
                    return Response.json(topic == null ? null : topicJson(topic));
                case "/app/query/topics?new":
                    return newTopic(r);
                case "/app/query/topics?answer":
                    return answer(r);
                case "/app/query/topics/answers?4":
                    Map<String, String> one = find(answers(), "Count", r.param("count"));
                    return Response.json(one == null ? null : answerJson(one));
                case "/app/query/topics/answers?5":
                    List<Map<String, String>> of = new ArrayList<>();
                    for (Map<String, String> a : answers()) if (String.valueOf(a.get("id")).equals(r.param("id"))) of.add(a);
                    return Response.json(page(of, r, Forum::answerJson));
                case "/app/query/topics/answers?1":
                case "/app/query/topics/answers?2":
                    if (find(answers(), "Count", r.param("count")) == null) return result("1", "回答不存在");
                    State.add("votes", "count", r.param("count"), "type", r.param("type"));
                    return result("0", "ok");
                case "/app/query/topics/answers?3":
                    return satisfied(r);
                case "/app/query?register":
                    return register(r);
                case "/app/query?bind":
                    return bind(r);
                default:
                    return null;
            }
        }
    }

    private static Response result(String error, String result) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("error", error);
        json.put("result", result);
        return Response.json(json);
    }

    /** Seed rows (named by keys) followed by the records of the State list of the same name. */
    private static List<Map<String, String>> rows(String list, String file, String... keys) throws IOException {
        List<Map<String, String>> out = new ArrayList<>();
        for (String[] row : Data.rows(file, keys.length)) {
            Map<String, String> record = new LinkedHashMap<>();
            for (int i = 0; i < keys.length; i++) record.put(keys[i], row[i]);
            out.add(record);
        }
        out.addAll(State.list(list));
        return out;
    }

    private static List<Map<String, String>> accounts() throws IOException {
        return rows("accounts", "forum-accounts.txt", "name", "password", "nick", "gender", "score", "ban", "id");
    }

    private static List<Map<String, String>> topics() throws IOException {
        return rows("topics", "forum-topics.txt", "id", "Name", "Details", "score", "Creator", "create_time", "finish");
    }

    private static List<Map<String, String>> answers() throws IOException {
        return rows("answers", "forum-answers.txt", "Count", "id", "Content", "Who", "create_time");
    }

    /** The last record whose key equals value, or null. */
    private static Map<String, String> find(List<Map<String, String>> records, String key, String value) {
        Map<String, String> found = null;
        for (Map<String, String> r : records) if (value != null && value.equals(r.get(key))) found = r;
        return found;
    }

    private static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static int nextId(List<Map<String, String>> records, String key) {
        int max = 0;
        for (Map<String, String> r : records) max = Math.max(max, number(r.get(key), 0));
        return max + 1;
    }

    /** The chosen answer's Count of a question, -1 if none. */
    private static int finish(Map<String, String> topic) {
        Map<String, String> mark = find(State.list("satisfied"), "id", topic.get("id"));
        return number(mark != null ? mark.get("count") : topic.getOrDefault("finish", "-1"), -1);
    }

    /** The account's score as text (a score field that is no number is given as it is). */
    private static String score(Map<String, String> account) throws IOException {
        String base = account.getOrDefault("score", "0");
        int score = number(base, Integer.MIN_VALUE);
        if (score == Integer.MIN_VALUE) return base;
        String name = account.get("name");
        for (Map<String, String> t : State.list("topics")) {
            if (name.equals(t.get("Creator"))) score -= number(t.get("score"), 0);
        }
        for (Map<String, String> mark : State.list("satisfied")) {
            Map<String, String> a = find(answers(), "Count", mark.get("count"));
            Map<String, String> t = find(topics(), "id", mark.get("id"));
            if (a != null && t != null && name.equals(a.get("Who"))) score += number(t.get("score"), 0);
        }
        return String.valueOf(score);
    }

    private static String nick(String name) throws IOException {
        Map<String, String> account = find(accounts(), "name", name);
        return account == null || account.getOrDefault("nick", "").isEmpty() ? null : account.get("nick");
    }

    private static Map<String, Object> topicJson(Map<String, String> t) throws IOException {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", t.get("id"));
        json.put("Name", t.get("Name"));
        if (t.get("Details") != null) json.put("Details", t.get("Details").isEmpty() ? "#" : t.get("Details"));
        json.put("score", String.valueOf(number(t.get("score"), 0)));
        json.put("Creator", t.get("Creator"));
        String nick = nick(t.get("Creator"));
        if (nick != null) json.put("Nick", nick);
        json.put("create_time", t.get("create_time"));
        json.put("finish", finish(t));
        return json;
    }

    private static Map<String, Object> answerJson(Map<String, String> a) throws IOException {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("Count", a.get("Count"));
        json.put("Content", a.get("Content"));
        json.put("Who", a.get("Who"));
        String nick = nick(a.get("Who"));
        if (nick != null) json.put("Nick", nick);
        json.put("create_time", a.get("create_time"));
        return json;
    }

    private interface ToJson {
        Map<String, Object> json(Map<String, String> record) throws IOException;
    }

    private static List<Object> page(List<Map<String, String>> records, Request r, ToJson toJson) throws IOException {
        int from = Math.max(0, number(String.valueOf(r.param("page")), 0)) * PAGE;
        List<Object> out = new ArrayList<>();
        for (int i = from; i < Math.min(from + PAGE, records.size()); i++) out.add(toJson.json(records.get(i)));
        return out;
    }

    /** cata 1: by creator, 2: latest, 3: highest reward (questions only), 4: title or details contain q. */
    private static List<Map<String, String>> topicList(Request r) throws IOException {
        List<Map<String, String>> out = new ArrayList<>();
        String cata = String.valueOf(r.param("cata"));
        for (Map<String, String> t : topics()) {
            boolean in;
            switch (cata) {
                case "1":
                    in = String.valueOf(t.get("Creator")).equals(r.param("creator"));
                    break;
                case "3":
                    in = !String.valueOf(t.get("Name")).startsWith("#话题");
                    break;
                case "4":
                    String q = String.valueOf(r.param("q")).trim();
                    in = !q.isEmpty() && (String.valueOf(t.get("Name")).contains(q) || t.getOrDefault("Details", "").contains(q));
                    break;
                default:
                    in = cata.equals("2");
            }
            if (in) out.add(t);
        }
        out.sort(Comparator.comparingInt((Map<String, String> t) -> number(t.get("id"), 0)).reversed());
        if (cata.equals("3")) out.sort(Comparator.comparingInt((Map<String, String> t) -> -number(t.get("score"), 0)));
        return out;
    }

    /** Top question (the open one with the highest reward), latest question and the device's account. */
    private static Map<String, Object> cover(String device) throws IOException {
        Map<String, Object> json = new LinkedHashMap<>();
        Map<String, String> top = null;
        Map<String, String> latest = null;
        for (Map<String, String> t : topics()) {
            if (latest == null || number(t.get("id"), 0) > number(latest.get("id"), 0)) latest = t;
            if (finish(t) == -1 && !String.valueOf(t.get("Name")).startsWith("#话题")
                    && (top == null || number(t.get("score"), 0) > number(top.get("score"), 0))) top = t;
        }
        if (top != null) {
            json.put("id1", top.get("id"));
            json.put("c1", top.get("Name"));
        }
        if (latest != null) {
            json.put("id2", latest.get("id"));
            json.put("c2", latest.get("Name"));
        }
        Map<String, String> account = find(accounts(), "id", device);
        if (account != null) {
            json.put("user", account.get("name"));
            json.put("nick", account.get("nick"));
            json.put("score", score(account));
            json.put("gender", account.getOrDefault("gender", "0"));
            json.put("ban", "1".equals(account.get("ban")) ? "1" : "0");
        }
        return json;
    }

    private static boolean special(String s) {
        if (s == null) return false;
        for (char c : s.toCharArray()) if (SPECIAL.indexOf(c) >= 0) return true;
        return false;
    }

    private static boolean password(Map<String, String> account, String given) {
        return account != null && given != null && given.equals(account.get("password"));
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** POST t (title), s (reward, default and at least 5), d (details), un, pw. */
    private static Response newTopic(Request r) throws IOException {
        Map<String, String> account = find(accounts(), "name", r.param("un"));
        if (!password(account, r.param("pw"))) return result("7", "密码有误");
        if (blank(r.param("t"))) return result("2", "");
        int reward = r.param("s") == null ? 5 : number(r.param("s"), -1);
        if (special(r.param("t")) || special(r.param("d")) || reward < 0) return result("4", "输入不能包含特殊字符");
        reward = Math.max(reward, 5);
        if (number(score(account), -1) < reward) return result("8", "积分不足");
        String id = String.valueOf(nextId(topics(), "id"));
        State.add("topics", "id", id, "Name", r.param("t"), "Details", blank(r.param("d")) ? "#" : r.param("d"),
                "score", String.valueOf(reward), "Creator", account.get("name"), "create_time", now());
        return result("0", "提交成功");
    }

    /** POST i (question id), n (user name), c (answer text). */
    private static Response answer(Request r) throws IOException {
        if (find(topics(), "id", r.param("i")) == null) return result("1", "问题不存在或已被删除");
        if (find(accounts(), "name", r.param("n")) == null) return result("3", "用户不存在");
        if (blank(r.param("c"))) return result("2", "回答不能为空");
        State.add("answers", "Count", String.valueOf(nextId(answers(), "Count")), "id", r.param("i"),
                "Content", r.param("c"), "Who", r.param("n"), "create_time", now());
        return result("0", "回答成功");
    }

    /** GET count (answer), n, pw: the question's creator chooses the answer. */
    private static Response satisfied(Request r) throws IOException {
        Map<String, String> answer = find(answers(), "Count", r.param("count"));
        if (answer == null) return result("1", "回答不存在");
        Map<String, String> account = find(accounts(), "name", r.param("n"));
        if (!password(account, r.param("pw"))) return result("7", "密码有误");
        Map<String, String> topic = find(topics(), "id", answer.get("id"));
        if (topic == null || !account.get("name").equals(topic.get("Creator"))) return result("5", "只有提问者才能设置满意回答");
        if (finish(topic) != -1) return result("6", "已经设置过满意回答了");
        State.add("satisfied", "id", topic.get("id"), "count", answer.get("Count"));
        return result("0", "已设为满意回答");
    }

    /** POST name, password, nick, gender, id (device). A new account starts with 20 points. */
    private static Response register(Request r) throws IOException {
        if (blank(r.param("name")) || blank(r.param("password")) || blank(r.param("nick")) || blank(r.param("id"))) {
            return result("3", "字段不能为空");
        }
        if (find(accounts(), "name", r.param("name")) != null) return result("2", "用户名已被占用");
        State.add("accounts", "name", r.param("name"), "password", r.param("password"), "nick", r.param("nick"),
                "gender", r.param("gender") == null ? "0" : r.param("gender"), "score", "20", "ban", "0", "id", r.param("id"));
        return result("0", "注册成功");
    }

    /** POST name, password, id (device): the account moves to this device. */
    private static Response bind(Request r) throws IOException {
        Map<String, String> account = find(accounts(), "name", r.param("name"));
        if (!password(account, r.param("password")) || blank(r.param("id"))) {
            return result("2", "用户名或密码错误");
        }
        Map<String, String> moved = new LinkedHashMap<>(account);
        moved.put("id", r.param("id"));
        State.add("accounts", moved);
        return result("0", "绑定成功");
    }
}
