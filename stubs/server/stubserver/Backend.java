// Stand-in for the app's backend (https://api.server.example): the 20 endpoints of
// shared/server-spec.md, state in memory, every answer computed from what was sent.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.security.SecureRandom;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.BiConsumer;

final class Backend {

    static final class User {
        String i, k, th = "", f = "", l = "", a = "0", g = "", e = "";
        Double la, lo;
        Map<String, Integer> opt = new LinkedHashMap<>(), set = new LinkedHashMap<>();
        Map<String, String> img = new LinkedHashMap<>();
        Map<String, Integer> quiz = new TreeMap<>(), ratings = new LinkedHashMap<>();
        Set<String> ignores = new LinkedHashSet<>();
        List<Map<String, Object>> locations = new ArrayList<>();
        @SerializedName("last_active") String lastActive;

        // Defaults as the client's own: everyone shown, radius 50, ages 18-60, notices on, km.
        User fill() {
            int[] o = {1, 1, 1, 0, 50, 18, 60};
            String[] on = {"a", "m", "f", "an", "r", "min", "max"};
            for (int n = 0; n < on.length; n++) opt.putIfAbsent(on[n], o[n]);
            for (String s : new String[]{"ma", "me", "mb", "mc", "al"}) set.putIfAbsent(s, 1);
            set.putIfAbsent("km", 0);
            for (String p : new String[]{"u", "s"}) for (int n = 1; n <= 6; n++) img.putIfAbsent(p + n, "");
            img.putIfAbsent("ab", "");
            if (k == null) k = token();
            if (lastActive == null) lastActive = now();
            return this;
        }
    }

    static final class Msg {
        final String i, to, msg, dt;

        Msg(String i, String to, String msg) {
            this.i = i;
            this.to = to;
            this.msg = msg;
            this.dt = now();
        }
    }

    static final class Conv {
        final List<Msg> messages = new ArrayList<>();
        final Map<String, Integer> seen = new HashMap<>();  // user id -> messages seen
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Conv> chats = new TreeMap<>();      // "a|b" (sorted ids)
    final Map<String, String> matches = new TreeMap<>();  // "a|b" -> since
    final List<Map<String, Object>> feedback = new ArrayList<>();
    final Map<String, List<Map<String, String>>> requests = new LinkedHashMap<>();
    private final BiConsumer<String, String> account;     // chat account: id, password

    Backend(BiConsumer<String, String> account) {
        this.account = account;
    }

    synchronized void load(JsonArray seed) {
        users.clear();
        chats.clear();
        matches.clear();
        feedback.clear();
        requests.clear();
        if (seed != null) for (JsonElement u : seed) seed(u.toString());
    }

    synchronized String seed(String json) {
        User u = StubServer.GSON.fromJson(json, User.class);
        if (u.i == null) throw new IllegalArgumentException("user without \"i\"");
        users.put(u.i, u.fill());
        account.accept(u.i, u.k);
        for (User o : users.values()) updateMatch(u, o);
        return u.k;
    }

    synchronized String handle(String path, Map<String, String> q) {
        requests.computeIfAbsent(path, p -> new ArrayList<>()).add(q);
        if (path.equals("/sync")) return sync(q);
        User u = users.get(q.get("i"));
        if (u == null || !u.k.equals(q.get("k"))) throw new StubServer.Fail(403, "{\"error\":\"bad i or k\"}");
        u.lastActive = now();
        String di = q.get("di");
        switch (path) {
            case "/img":
                for (String p : q.keySet())
                    if (p.matches("[us][1-6]|ab")) u.img.put(p, q.get(p).trim());
                return done();
            case "/set":
                for (String p : new String[]{"ma", "me", "mb", "mc", "al"}) u.set.put(p, bool(q, p));
                u.set.put("km", num(q, "t"));
                return done();
            case "/opt":
                u.opt.put("a", bool(q, "av"));
                u.opt.put("m", bool(q, "m"));
                u.opt.put("f", bool(q, "fe"));
                u.opt.put("an", bool(q, "an"));
                u.opt.put("r", num(q, "ra"));
                u.opt.put("min", num(q, "min"));
                u.opt.put("max", num(q, "max"));
                return done();
            case "/look":
                return look(u, q);
            case "/rate": {
                User o = users.get(req(q, "o"));
                u.ratings.put(req(q, "o"), num(q, "r"));
                return "{\"success\":\"" + (o != null && updateMatch(u, o) ? "match" : "done") + "\"}";
            }
            case "/match":
                return matchList(u);
            case "/chat": {
                Conv c = conv(u.i, req(q, "di"));
                c.messages.add(new Msg(u.i, di, req(q, "m")));
                c.seen.put(u.i, c.messages.size());
                return done();
            }
            case "/viewchat":
                return viewChat(u, req(q, "di"), num(q, "p"), num(q, "n"));
            case "/saveloc": {
                Map<String, Object> loc = new LinkedHashMap<>();
                loc.put("ad", req(q, "ad"));
                loc.put("la", dbl(q, "la"));
                loc.put("lo", dbl(q, "lo"));
                loc.put("da", q.get("da"));
                u.locations.removeIf(x -> x.get("ad").equals(loc.get("ad")));
                u.locations.add(loc);
                return done();
            }
            case "/getloc": {
                List<Map<String, Object>> out = new ArrayList<>();
                for (Map<String, Object> x : u.locations)
                    out.add(map("ad", x.get("ad"), "la", x.get("la"), "lo", x.get("lo")));
                return StubServer.GSON.toJson(out);
            }
            case "/getperson": {
                User o = other(req(q, "di"));
                return json(map("f", o.f, "a", o.a, "s1", o.img.get("s1"), "u1", o.img.get("u1")));
            }
            case "/getpersonmore": {
                User o = other(req(q, "di"));
                Map<String, Object> m = map("i", o.i, "f", o.f, "age", o.a, "ab", o.img.get("ab"),
                        "last_active", o.lastActive, "d", distanceText(u, o), "quiz_match", quizMatch(u, o));
                for (int n = 1; n <= 6; n++) m.put("u" + n, o.img.get("u" + n));
                return json(m);
            }
            case "/quiz": {
                int n = num(q, "q"), aw = num(q, "aw");
                if (n < 0 || n > 15 || aw < -1 || aw > 1) throw bad("q or aw");
                if (aw < 0) u.quiz.remove("q" + n);  // -1: the own profile's "skip"
                else u.quiz.put("q" + n, aw);
                return done();
            }
            case "/getquiz": {
                User o = users.get(req(q, "di"));
                return o == null ? "{}" : json(o.quiz);
            }
            case "/ignore":
                u.ignores.add(req(q, "di"));
                return done();
            case "/removeignore":
                u.ignores.remove(req(q, "di"));
                return done();
            case "/getignore": {
                List<Object> out = new ArrayList<>();
                for (String id : u.ignores) {
                    User o = users.get(id);
                    if (o != null) out.add(map("i", o.i, "f", o.f, "a", o.a, "img_u1", o.img.get("u1"),
                            "img_s1", o.img.get("s1"), "last_active", o.lastActive));
                }
                return StubServer.GSON.toJson(out);
            }
            case "/feed":
                feedback.add(map("i", u.i, "ti", req(q, "ti"), "de", req(q, "de"), "dt", now()));
                return done();
            default:
                throw new StubServer.Fail(404, "{\"error\":\"no such endpoint\"}");
        }
    }

    // /sync: authenticates by i alone, creates the user on its first sync with a location.
    private String sync(Map<String, String> q) {
        String id = req(q, "i");
        boolean located = q.containsKey("la") && q.containsKey("lo");
        User u = users.get(id);
        boolean existed = u != null;
        if (u == null) {
            u = new User();
            u.i = id;
            u.fill();
            if (!located) return json(map("e", "false", "k", "", "opt", u.opt, "set", u.set, "status", "no location"));
            users.put(id, u);
        }
        for (String p : new String[]{"th", "f", "l", "a", "g", "e"}) {
            String v = q.get(p);
            if (v == null) continue;
            switch (p) {
                case "th": u.th = v; break;
                case "f": u.f = v; break;
                case "l": u.l = v; break;
                case "a": u.a = v; break;
                case "g": u.g = v; break;
                default: u.e = v;
            }
        }
        if (located) {
            u.la = dbl(q, "la");
            u.lo = dbl(q, "lo");
        }
        u.lastActive = now();
        account.accept(u.i, u.k);
        Map<String, Object> out = map("e", String.valueOf(existed), "k", u.k, "opt", u.opt, "set", u.set, "img", u.img);
        if (u.la != null) out.put("loc", map("la", String.valueOf(u.la), "lo", String.valueOf(u.lo)));
        else out.put("status", "no location");
        return json(out);
    }

    private String look(User u, Map<String, String> q) {
        if (q.containsKey("la") && q.containsKey("lo")) {
            u.la = dbl(q, "la");
            u.lo = dbl(q, "lo");
        }
        int p = q.containsKey("p") ? num(q, "p") : 1, n = q.containsKey("n") ? num(q, "n") : 10;
        // Radius step 0 is the app's "500m" ("1640ft"): half a kilometre in the caller's unit.
        double r = u.opt.get("r") > 0 ? u.opt.get("r") : u.set.get("km") == 0 ? 0.5 : 0.5 / 1.609344;
        List<User> found = new ArrayList<>();
        for (User o : users.values()) {
            if (o == u || o.la == null || u.la == null || o.opt.get("a") == 0 || ignored(u, o) || u.ratings.containsKey(o.i))
                continue;
            boolean male = o.g.equals("male");
            if (male ? u.opt.get("m") == 0 : u.opt.get("f") == 0) continue;
            int age = toInt(o.a);
            if (age < u.opt.get("min") || age > u.opt.get("max") || distance(u, o) > r) continue;
            found.add(o);
        }
        found.sort(Comparator.comparingDouble(o -> distance(u, o)));
        List<Object> out = new ArrayList<>();
        for (int x = Math.max(0, (p - 1) * n); x < Math.min(found.size(), p * n); x++) {
            User o = found.get(x);
            Map<String, Object> img = new LinkedHashMap<>();
            for (int j = 1; j <= 6; j++) img.put("u" + j, o.img.get("u" + j));
            out.add(map("i", o.i, "f", o.f, "a", o.a, "ab", o.img.get("ab"), "d", distanceText(u, o),
                    "last_active", o.lastActive, "quiz_match", quizMatch(u, o),
                    "e", String.valueOf(Integer.valueOf(2).equals(o.ratings.get(u.i))), "img", img));
        }
        return StubServer.GSON.toJson(out);
    }

    // Matches and everyone the user has a conversation with, latest activity first.
    private String matchList(User u) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (User o : users.values()) {
            if (o == u || ignored(u, o)) continue;
            String pair = pair(u.i, o.i);
            Conv c = chats.get(pair);
            boolean matched = matches.containsKey(pair);
            if (!matched && (c == null || c.messages.isEmpty())) continue;
            Msg last = c == null || c.messages.isEmpty() ? null : c.messages.get(c.messages.size() - 1);
            boolean read = last == null || last.i.equals(u.i) || c.seen.getOrDefault(u.i, 0) >= c.messages.size();
            out.add(map("i", o.i, "f", o.f, "a", o.a, "img_u1", o.img.get("u1"), "img_s1", o.img.get("s1"),
                    "last_active", o.lastActive, "latest_message", last == null ? "" : last.msg,
                    "latest_message_datetime", last == null ? matches.get(pair) : last.dt,
                    "read_latest", String.valueOf(read), "match", String.valueOf(matched)));
        }
        out.sort(Comparator.comparing((Map<String, Object> m) -> (String) m.get("latest_message_datetime")).reversed());
        return StubServer.GSON.toJson(out);
    }

    // Page p (from 1) of the n newest messages, oldest first; marks the conversation read.
    private String viewChat(User u, String di, int p, int n) {
        if (p < 1 || n < 1) throw bad("p or n");
        Conv c = chats.get(pair(u.i, di));
        List<Object> out = new ArrayList<>();
        if (c != null) {
            int end = c.messages.size() - (p - 1) * n;
            for (int x = Math.max(0, end - n); x < end; x++) {
                Msg m = c.messages.get(x);
                out.add(map("i", m.i, "msg", m.msg, "dt", m.dt));
            }
            c.seen.put(u.i, c.messages.size());
        }
        return StubServer.GSON.toJson(out);
    }

    // Records or drops the match of a and b; true when both like each other.
    private boolean updateMatch(User a, User b) {
        boolean mutual = a != b && Integer.valueOf(2).equals(a.ratings.get(b.i)) && Integer.valueOf(2).equals(b.ratings.get(a.i));
        if (mutual) matches.putIfAbsent(pair(a.i, b.i), now());
        else matches.remove(pair(a.i, b.i));
        return mutual;
    }

    private boolean ignored(User a, User b) {
        return a.ignores.contains(b.i) || b.ignores.contains(a.i);
    }

    private Conv conv(String a, String b) {
        return chats.computeIfAbsent(pair(a, b), x -> new Conv());
    }

    private User other(String id) {
        User o = users.get(id);
        if (o == null) throw new StubServer.Fail(404, "{\"error\":\"no such user\"}");
        return o;
    }

    private static String quizMatch(User a, User b) {
        int same = 0;
        for (Map.Entry<String, Integer> x : a.quiz.entrySet()) if (x.getValue().equals(b.quiz.get(x.getKey()))) same++;
        return String.valueOf(same);
    }

    // Great-circle distance in the unit of a's setting km (0 km, else miles).
    private static double distance(User a, User b) {
        if (a.la == null || b.la == null) return Double.MAX_VALUE;
        double dLa = Math.toRadians(b.la - a.la), dLo = Math.toRadians(b.lo - a.lo);
        double h = Math.pow(Math.sin(dLa / 2), 2) + Math.cos(Math.toRadians(a.la)) * Math.cos(Math.toRadians(b.la)) * Math.pow(Math.sin(dLo / 2), 2);
        double km = 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(h)));
        return a.set.get("km") == 0 ? km : km / 1.609344;
    }

    private static String distanceText(User a, User b) {
        return a.la == null || b.la == null ? "" : String.format(java.util.Locale.ROOT, "%.2f", distance(a, b));
    }

    static String pair(String a, String b) {
        return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
    }

    static String now() {
        return ZonedDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    static String token() {
        byte[] b = new byte[12];
        new SecureRandom().nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int x = 0; x < kv.length; x += 2) m.put((String) kv[x], kv[x + 1]);
        return m;
    }

    private static String json(Object o) {
        return StubServer.GSON.toJson(o);
    }

    private static String done() {
        return "{\"success\":\"done\"}";
    }

    private static StubServer.Fail bad(String what) {
        return new StubServer.Fail(400, "{\"error\":\"bad " + what + "\"}");
    }

    private static String req(Map<String, String> q, String p) {
        String v = q.get(p);
        if (v == null) throw bad(p);
        return v;
    }

    private static int bool(Map<String, String> q, String p) {
        switch (req(q, p)) {
            case "true": case "1": return 1;
            case "false": case "0": return 0;
            default: throw bad(p);
        }
    }

    private static int num(Map<String, String> q, String p) {
        try {
            return Integer.parseInt(req(q, p).trim());
        } catch (NumberFormatException x) {
            throw bad(p);
        }
    }

    private static double dbl(Map<String, String> q, String p) {
        try {
            return Double.parseDouble(req(q, p).trim());
        } catch (NumberFormatException x) {
            throw bad(p);
        }
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException x) {
            return 0;
        }
    }
}
