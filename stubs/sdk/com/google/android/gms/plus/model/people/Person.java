// Stand-in for the Google Plus person, built from the stub server's /plus/v1/people/me answer:
// birthday as yyyy-MM-dd, gender 0 male and 1 female, image url, given and family name.
package com.google.android.gms.plus.model.people;

import org.json.JSONObject;

/**
 * A class built straight from JSON here, where Google Plus defines Person as an interface whose
 * instances come from the people API.
 */
public class Person {

    private final JSONObject json;

    public Person(JSONObject json) {
        this.json = json;
    }

    public String getBirthday() {
        return text(json, "birthday");
    }

    public boolean hasBirthday() {
        return json.has("birthday");
    }

    public int getGender() {
        return json.optInt("gender");
    }

    public String getId() {
        return text(json, "id");
    }

    public Image getImage() {
        return new Image(json.optJSONObject("image"));
    }

    public Name getName() {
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

        public String getUrl() {
            return text(json, "url");
        }
    }

    public static class Name {

        private final JSONObject json;

        Name(JSONObject json) {
            this.json = json;
        }

        public String getGivenName() {
            return text(json, "givenName");
        }

        public String getFamilyName() {
            return text(json, "familyName");
        }
    }
}
