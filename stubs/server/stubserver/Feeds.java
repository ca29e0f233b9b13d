// Stand-in for the Facebook Graph (graph.facebook.com), Google's token and Plus person
// (www.googleapis.com) and the Picasa feeds (picasaweb.google.com), answered from the accounts of
// the run's data file ("facebook", "google").
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Feeds {

    private static final Map<String, String> PERMISSION = Map.of(
            "email", "email", "birthday", "user_birthday", "gender", "user_gender", "albums", "user_photos");
    private volatile JsonObject facebook = new JsonObject(), google = new JsonObject();
    final Map<String, String> googleTokens = new ConcurrentHashMap<>();  // token -> e-mail

    void load(JsonObject facebook, JsonObject google) {
        this.facebook = facebook != null ? facebook : new JsonObject();
        this.google = google != null ? google : new JsonObject();
        googleTokens.clear();
    }

    String handle(String host, String path, Map<String, String> q) {
        switch (host) {
            case "graph.facebook.com":
                return graph(path.replaceAll("^/+(v\\d+\\.\\d+/)?", "").replaceAll("/+$", ""), q);
            case "www.googleapis.com":
                return googleApi(path, q);
            case "picasaweb.google.com":
                return picasa(path, q);
            default:
                throw new StubServer.Fail(404, "{\"error\":\"no such host\"}");
        }
    }

    // ---- Facebook Graph: me, me/albums, <album id>/photos, me/permissions; token = account key

    private String graph(String path, Map<String, String> q) {
        String token = q.get("access_token");
        // A key of the data file's facebook object is accepted for as long as the data is loaded
        // and never expires, unlike Graph access tokens, which lapse and can be revoked.
        JsonObject acct = token == null ? null : facebook.getAsJsonObject(token);
        if (acct == null) throw graphError(190, "Invalid OAuth access token.");
        Set<String> declined = new HashSet<>();
        if (acct.has("declined")) for (JsonElement d : acct.getAsJsonArray("declined")) declined.add(d.getAsString());
        JsonArray albums = acct.has("albums") ? acct.getAsJsonArray("albums") : new JsonArray();
        if (declined.contains("user_photos")) albums = new JsonArray();
        String fields = q.getOrDefault("fields", "");
        switch (path) {
            case "me": {
                JsonObject me = acct.has("me") ? acct.getAsJsonObject("me") : new JsonObject();
                JsonObject out = new JsonObject();
                out.add("id", me.get("id"));
                for (String[] f : fields(fields.isEmpty() ? "id,name" : fields)) {
                    if (declined.contains(PERMISSION.getOrDefault(f[0], "public_profile"))) continue;
                    if (f[0].equals("albums")) {
                        if (albums.size() > 0) out.add("albums", page(albums, f[1], null, f[2] != null ? f[2] : "id,name", this::album));
                    } else if (me.has(f[0])) out.add(f[0], me.get(f[0]));
                }
                return out.toString();
            }
            case "me/albums":
                return page(albums, q.get("limit"), q.get("after"), fields.isEmpty() ? "id,name" : fields, this::album).toString();
            case "me/permissions": {
                Set<String> all = new java.util.TreeSet<>(List.of("public_profile", "email", "user_birthday", "user_photos"));
                all.addAll(declined);
                JsonArray data = new JsonArray();
                for (String p : all) {
                    JsonObject o = new JsonObject();
                    o.addProperty("permission", p);
                    o.addProperty("status", declined.contains(p) ? "declined" : "granted");
                    data.add(o);
                }
                JsonObject out = new JsonObject();
                out.add("data", data);
                return out.toString();
            }
            default:
                String[] parts = path.split("/");
                if (parts.length == 2 && parts[1].equals("photos"))
                    for (JsonElement a : albums)
                        if (parts[0].equals(str(a.getAsJsonObject(), "id"))) {
                            JsonArray photos = a.getAsJsonObject().has("photos") ? a.getAsJsonObject().getAsJsonArray("photos") : new JsonArray();
                            return page(photos, q.get("limit"), q.get("after"), fields.isEmpty() ? "id,picture" : fields,
                                    (p, x) -> photo(parts[0], p, x)).toString();
                        }
                // Every error here is typed OAuthException, while the Graph answers an unknown
                // object (code 100) with type GraphMethodException.
                throw graphError(100, "Unsupported get request. Object with ID '" + path + "' does not exist.");
        }
    }

    private interface Item {
        JsonObject full(JsonObject data, int index);
    }

    private JsonObject album(JsonObject a, int index) {
        JsonObject o = new JsonObject();
        o.add("id", a.get("id"));
        o.add("name", a.get("name"));
        o.addProperty("count", a.has("photos") ? a.getAsJsonArray("photos").size() : 0);
        JsonObject data = new JsonObject(), picture = new JsonObject();
        data.add("url", a.get("picture"));
        picture.add("data", data);
        o.add("picture", picture);
        return o;
    }

    private static JsonObject photo(String albumId, JsonObject p, int index) {
        JsonObject o = p.deepCopy();
        o.addProperty("id", albumId + "_" + (index + 1));
        return o;
    }

    // One page of a Graph list: {"data":[...],"paging":{"cursors":{"before","after"}[,"next"]}}.
    private static JsonObject page(JsonArray all, String limit, String after, String fields, Item item) {
        int from = after == null ? 0 : Integer.parseInt(new String(Base64.getDecoder().decode(after), StandardCharsets.UTF_8)) + 1;
        int n = limit == null ? 25 : Integer.parseInt(limit);
        int to = Math.min(all.size(), from + n);
        JsonArray data = new JsonArray();
        for (int x = from; x < to; x++) {
            JsonObject full = item.full(all.get(x).getAsJsonObject(), x), o = new JsonObject();
            for (String[] f : fields(fields)) if (full.has(f[0])) o.add(f[0], full.get(f[0]));
            data.add(o);
        }
        JsonObject out = new JsonObject(), paging = new JsonObject(), cursors = new JsonObject();
        out.add("data", data);
        cursors.addProperty("before", cursor(from < to ? from : 0));
        cursors.addProperty("after", cursor(from < to ? to - 1 : 0));
        paging.add("cursors", cursors);
        // This next link holds only the after cursor, with no path, access token, fields or limit,
        // unlike the Graph's, which repeats the whole request so it can be fetched as is.
        if (to < all.size()) paging.addProperty("next", "https://graph.facebook.com/?after=" + cursor(to - 1));
        out.add("paging", paging);
        return out;
    }

    private static String cursor(int index) {
        return Base64.getEncoder().encodeToString(String.valueOf(index).getBytes(StandardCharsets.UTF_8));
    }

    // "a,b.limit(1){x,y}" -> [name, limit or null, sub-fields or null] for each top-level field.
    private static List<String[]> fields(String s) {
        List<String[]> out = new ArrayList<>();
        int depth = 0, start = 0;
        for (int x = 0; x <= s.length(); x++) {
            char c = x < s.length() ? s.charAt(x) : ',';
            if (c == '{' || c == '(') depth++;
            else if (c == '}' || c == ')') depth--;
            else if (c == ',' && depth == 0) {
                String f = s.substring(start, x).trim(), sub = null, limit = null;
                start = x + 1;
                if (f.isEmpty()) continue;
                int b = f.indexOf('{');
                if (b >= 0) {
                    sub = f.substring(b + 1, f.lastIndexOf('}'));
                    f = f.substring(0, b);
                }
                Matcher m = Pattern.compile("\\.limit\\((\\d+)\\)").matcher(f);
                if (m.find()) {
                    limit = m.group(1);
                    f = f.substring(0, m.start());
                }
                out.add(new String[]{f.trim(), limit, sub});
            }
        }
        return out;
    }

    private static StubServer.Fail graphError(int code, String message) {
        JsonObject e = new JsonObject(), out = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("message", message);
        e.addProperty("type", "OAuthException");
        out.add("error", e);
        return new StubServer.Fail(400, out.toString());
    }

    // ---- Google: /oauth2/v1/token?account=&scope= and /plus/v1/people/me?access_token=

    private String googleApi(String path, Map<String, String> q) {
        if (path.equals("/oauth2/v1/token")) {
            // No client secret, grant or password is checked and the scope parameter is never
            // read: any account present in the google data gets a token, unlike Google's token
            // endpoint.
            String account = q.get("account");
            if (account == null || !google.has(account)) throw googleError("Unknown account");
            String token = "ya29." + Backend.token();
            // These tokens never expire and are dropped only when load runs again, unlike Google
            // access tokens, which expire after a set lifetime.
            googleTokens.put(token, account);
            JsonObject out = new JsonObject();
            out.addProperty("access_token", token);
            return out.toString();
        }
        if (path.equals("/plus/v1/people/me")) {
            JsonObject a = googleAccount(q);
            return (a.has("person") ? a.getAsJsonObject("person") : new JsonObject()).toString();
        }
        throw new StubServer.Fail(404, "{\"error\":{\"code\":404,\"message\":\"Not Found\"}}");
    }

    private JsonObject googleAccount(Map<String, String> q) {
        String email = q.get("access_token") == null ? null : googleTokens.get(q.get("access_token"));
        if (email == null) throw googleError("Invalid Credentials");
        return google.getAsJsonObject(email);
    }

    private static StubServer.Fail googleError(String message) {
        return new StubServer.Fail(401, "{\"error\":{\"code\":401,\"message\":\"" + message + "\"}}");
    }

    // ---- Picasa: /data/feed/api/user/<local part>/ (album list) and .../albumid/<n> (photos)

    private String picasa(String path, Map<String, String> q) {
        Matcher m = Pattern.compile("/data/feed/api/user/([^/]+)/?(?:albumid/(\\d+)/?)?").matcher(path);
        if (!m.matches()) throw new StubServer.Fail(404, "{\"error\":\"Not Found\"}");
        JsonObject acct = googleAccount(q);
        String email = googleTokens.get(q.get("access_token")), user = m.group(1);
        if (!email.substring(0, email.indexOf('@')).equalsIgnoreCase(user)) throw new StubServer.Fail(403, "{\"error\":\"Forbidden\"}");
        JsonArray albums = acct.has("albums") ? acct.getAsJsonArray("albums") : new JsonArray();
        int max = q.containsKey("max-results") ? Integer.parseInt(q.get("max-results")) : 1000;
        JsonArray entries = new JsonArray();
        if (m.group(2) == null) {
            for (int x = 0; x < albums.size() && x < max; x++) {
                JsonObject a = albums.get(x).getAsJsonObject(), e = new JsonObject();
                JsonObject thumb = new JsonObject(), group = new JsonObject(), link = new JsonObject();
                int count = a.has("photos") ? a.getAsJsonArray("photos").size() : 0;
                e.add("title", t(str(a, "title")));
                e.add("gphoto$numphotos", t(String.valueOf(count)));
                if (a.has("albumType")) e.add("gphoto$albumType", t(str(a, "albumType")));  // regular albums have none
                thumb.addProperty("url", str(a, "thumbnail"));
                JsonArray thumbs = new JsonArray();
                thumbs.add(thumb);
                group.add("media$thumbnail", thumbs);
                e.add("media$group", group);
                link.addProperty("rel", "http://schemas.google.com/g/2005#feed");
                link.addProperty("href", "https://picasaweb.google.com/data/feed/api/user/" + user + "/albumid/" + (x + 1)
                        + "?alt=json&access_token=" + q.get("access_token"));
                JsonArray links = new JsonArray();
                links.add(link);
                e.add("link", links);
                entries.add(e);
            }
        } else {
            int n = Integer.parseInt(m.group(2)) - 1;
            if (n < 0 || n >= albums.size()) throw new StubServer.Fail(404, "{\"error\":\"No such album\"}");
            JsonObject a = albums.get(n).getAsJsonObject();
            JsonArray photos = a.has("photos") ? a.getAsJsonArray("photos") : new JsonArray();
            for (int x = 0; x < photos.size() && x < max; x++) {
                JsonObject e = new JsonObject(), content = new JsonObject();
                content.addProperty("type", "image/jpeg");
                content.addProperty("src", photos.get(x).getAsString());
                e.add("content", content);
                entries.add(e);
            }
        }
        JsonObject feed = new JsonObject(), out = new JsonObject();
        feed.add("entry", entries);
        out.add("feed", feed);
        return out.toString();
    }

    private static JsonObject t(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("$t", text);
        return o;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
