// Stand-in for the Google Plus person (short name gc), built from the stub server's
// /plus/v1/people/me answer: e() birthday (yyyy-MM-dd), f() hasBirthday, g() gender (0 male, 1 female),
// h() id, i().e() image url, j().e() given name, j().f() family name.
package android.support.v7;

import org.json.JSONObject;

public class gc {

    private final JSONObject json;

    public gc(JSONObject json) {
        this.json = json;
    }

    public String e() {
        return text(json, "birthday");
    }

    public boolean f() {
        return json.has("birthday");
    }

    public int g() {
        return json.optInt("gender");
    }

    public String h() {
        return text(json, "id");
    }

    public Image i() {
        return new Image(json.optJSONObject("image"));
    }

    public Name j() {
        return new Name(json.optJSONObject("name"));
    }

    @Override
    public String toString() {
        return json.toString();
    }

    private static String text(JSONObject object, String key) {
        return object != null && object.has(key) ? object.optString(key) : null;
    }

    public static class Image {

        private final JSONObject json;

        Image(JSONObject json) {
            this.json = json;
        }

        /** getUrl */
        public String e() {
            return text(json, "url");
        }
    }

    public static class Name {

        private final JSONObject json;

        Name(JSONObject json) {
            this.json = json;
        }

        /** getGivenName */
        public String e() {
            return text(json, "givenName");
        }

        /** getFamilyName */
        public String f() {
            return text(json, "familyName");
        }
    }
}
