/*
 * Holds one user's profile, location and settings as plain fields, and carries them between
 * Android components as a Parcelable. Each constructor other than the empty one fills one related
 * set of fields and leaves the rest at null, 0 or false, so callers needing more use the setters
 * or the two grouped settings methods. writeToParcel and the Parcel constructor must stay in
 * lockstep: the strings, then the two URL arrays, then the coordinates, then four ints, then the
 * nine booleans in one array. CREATOR is how Android rebuilds an instance from that stream.
 */
package com.rallenix.local.objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user's own profile and settings: key is the secret "k" that /sync issues, age is the age
 * as text, address is the address of the location and albumId the profile album's id.
 * Discovery settings (setDiscoverySettings): available = visible, searchingMale = show men,
 * searchingFemale = show women, anonymous = stay anonymous, radius, minimum and maximum age.
 * Notification settings (setNotificationSettings): notify on match, on message, on every
 * message, on like, alerts, and the distance unit (0 km, 1 miles).
 */
public class Person implements Parcelable {

    /**
     * Set by both the sign-in and the location constructors; ChatConnection appends the XMPP
     * domain to this value to form its login user name.
     */
    private String id;
    /**
     * ChatConnection passes this value as the XMPP login password.
     */
    private String key;
    private String firstName;
    private String lastName;
    private String email;
    /**
     * Kept as text, unlike minAge and maxAge, and never parsed in this class.
     */
    private String age;
    private String thirdPartyId;
    private String about;
    private String gender;
    private String address;
    private String albumId;
    /**
     * Stored and returned as the same array object, so changing an element after setPhotoUrls or
     * getPhotoUrls changes this Person too; nothing ties its length to smallPhotoUrls.
     */
    private String[] photoUrls;
    private String[] smallPhotoUrls;
    private double latitude;
    private double longitude;
    /**
     * Written only by the text constructor, the notification constructor and
     * setNotificationSettings; with no single setter, changing the unit alone means passing the
     * current notify flags back in.
     */
    private int distanceUnit;
    private int radius;
    private int minAge;
    private int maxAge;
    /**
     * The nine booleans from here down are parcelled as one array in this declaration order, index
     * 0 for available through index 8 for notifyAlert.
     */
    private boolean available;
    private boolean searchingMale;
    private boolean searchingFemale;
    private boolean anonymous;
    private boolean notifyMatch;
    private boolean notifyMessage;
    private boolean notifyMsgAll;
    private boolean notifyLike;
    private boolean notifyAlert;

    /**
     * Leaves every field null, 0 or false; ChatConnection creates one this way and has
     * PreferencesStore.loadCredentials fill it.
     */
    public Person() {
    }

    /**
     * Sign-in data: id, gender, first name, last name, e-mail, age and third-party id.
     */
    public Person(String id, String gender, String firstName, String lastName, String email, String age, String thirdPartyId) {
        this.id = id;
        this.gender = gender;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.age = age;
        this.thirdPartyId = thirdPartyId;
    }

    /**
     * First name, age (text) and about, as PreferencesStore.getPerson reads them; the int is the
     * distance unit.
     */
    public Person(String firstName, String age, String about, int distanceUnit) {
        this.firstName = firstName;
        this.age = age;
        this.about = about;
        this.distanceUnit = distanceUnit;
    }

    /**
     * Photo URLs, small photo URLs and about.
     */
    public Person(String[] photoUrls, String[] smallPhotoUrls, String about) {
        this.photoUrls = photoUrls;
        this.smallPhotoUrls = smallPhotoUrls;
        this.about = about;
    }

    /**
     * Notification settings, in the order of setNotificationSettings.
     */
    public Person(boolean notifyMatch, boolean notifyMessage, boolean notifyMsgAll, boolean notifyLike, boolean notifyAlert, int distanceUnit) {
        // Only the five flags and distanceUnit are set; strings, arrays, coordinates and discovery
        // values keep their defaults.
        setNotificationSettings(notifyMatch, notifyMessage, notifyMsgAll, notifyLike, notifyAlert, distanceUnit);
    }

    /**
     * Discovery settings, in the order of setDiscoverySettings.
     */
    public Person(boolean available, boolean searchingMale, boolean searchingFemale, boolean anonymous, int radius, int minAge, int maxAge) {
        // Only the seven discovery fields are set; the notification flags stay false and
        // distanceUnit stays 0.
        setDiscoverySettings(available, searchingMale, searchingFemale, anonymous, radius, minAge, maxAge);
    }

    /**
     * Stored location: longitude first, then latitude, address, user id and key.
     */
    public Person(double longitude, double latitude, String address, String id, String key) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.address = address;
        this.id = id;
        this.key = key;
    }

    /**
     * Visible, show men, show women, stay anonymous, radius, minimum and maximum age.
     */
    public void setDiscoverySettings(boolean available, boolean searchingMale, boolean searchingFemale, boolean anonymous, int radius, int minAge, int maxAge) {
        this.available = available;
        this.searchingMale = searchingMale;
        this.searchingFemale = searchingFemale;
        this.anonymous = anonymous;
        // None of the three ints is checked, so a minAge of 40 with a maxAge of 30 is stored as
        // given.
        this.radius = radius;
        this.minAge = minAge;
        this.maxAge = maxAge;
    }

    /**
     * Notify on match, on message, on every message, on like, alerts, and the distance unit.
     */
    public void setNotificationSettings(boolean notifyMatch, boolean notifyMessage, boolean notifyMsgAll, boolean notifyLike, boolean notifyAlert, int distanceUnit) {
        this.notifyMatch = notifyMatch;
        this.notifyMessage = notifyMessage;
        this.notifyMsgAll = notifyMsgAll;
        this.notifyLike = notifyLike;
        this.notifyAlert = notifyAlert;
        this.distanceUnit = distanceUnit;
    }

    /**
     * Takes latitude first, the opposite of the location constructor: setCoordinates(52.5, 13.4)
     * sets latitude 52.5, while new Person(52.5, 13.4, ...) sets longitude 52.5.
     */
    public void setCoordinates(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getThirdPartyId() {
        return thirdPartyId;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String[] getPhotoUrls() {
        return photoUrls;
    }

    public void setPhotoUrls(String[] photoUrls) {
        this.photoUrls = photoUrls;
    }

    public String[] getSmallPhotoUrls() {
        return smallPhotoUrls;
    }

    public void setSmallPhotoUrls(String[] smallPhotoUrls) {
        this.smallPhotoUrls = smallPhotoUrls;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getDistanceUnit() {
        return distanceUnit;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public int getMinAge() {
        return minAge;
    }

    public int getMaxAge() {
        return maxAge;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean isSearchingMale() {
        return searchingMale;
    }

    public void setSearchingMale(boolean searchingMale) {
        this.searchingMale = searchingMale;
    }

    public boolean isSearchingFemale() {
        return searchingFemale;
    }

    public void setSearchingFemale(boolean searchingFemale) {
        this.searchingFemale = searchingFemale;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public boolean isNotifyMatch() {
        return notifyMatch;
    }

    public boolean isNotifyMessage() {
        return notifyMessage;
    }

    public boolean isNotifyMsgAll() {
        return notifyMsgAll;
    }

    public boolean isNotifyLike() {
        return notifyLike;
    }

    public boolean isNotifyAlert() {
        return notifyAlert;
    }

    /**
     * Must read exactly what writeToParcel wrote, in the same order and with the same types; a
     * field added to one method but not the other shifts every later read.
     */
    protected Person(Parcel in) {
        id = in.readString();
        key = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        email = in.readString();
        age = in.readString();
        thirdPartyId = in.readString();
        about = in.readString();
        gender = in.readString();
        address = in.readString();
        albumId = in.readString();
        // writeStringArray records a null array as length -1 and createStringArray turns that back
        // into null, so an unset URL list stays null rather than becoming empty.
        photoUrls = in.createStringArray();
        smallPhotoUrls = in.createStringArray();
        latitude = in.readDouble();
        longitude = in.readDouble();
        distanceUnit = in.readInt();
        radius = in.readInt();
        minAge = in.readInt();
        maxAge = in.readInt();
        // Parcel.readBooleanArray fills the array only when its length equals the written length
        // and throws otherwise, so this 9 must match the nine values written.
        boolean[] flags = new boolean[9];
        in.readBooleanArray(flags);
        available = flags[0];
        searchingMale = flags[1];
        searchingFemale = flags[2];
        anonymous = flags[3];
        notifyMatch = flags[4];
        notifyMessage = flags[5];
        notifyMsgAll = flags[6];
        notifyLike = flags[7];
        notifyAlert = flags[8];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(key);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(email);
        dest.writeString(age);
        dest.writeString(thirdPartyId);
        dest.writeString(about);
        dest.writeString(gender);
        dest.writeString(address);
        dest.writeString(albumId);
        dest.writeStringArray(photoUrls);
        dest.writeStringArray(smallPhotoUrls);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(distanceUnit);
        dest.writeInt(radius);
        dest.writeInt(minAge);
        dest.writeInt(maxAge);
        // Index order must match the reads in the Parcel constructor; swapping two entries here
        // silently swaps those two settings after a round trip.
        dest.writeBooleanArray(new boolean[]{available, searchingMale, searchingFemale, anonymous, notifyMatch, notifyMessage, notifyMsgAll, notifyLike, notifyAlert});
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild Person objects and
     * arrays of them from a parcel.
     */
    public static final Creator<Person> CREATOR = new Creator<Person>() {
        @Override
        public Person createFromParcel(Parcel in) {
            return new Person(in);
        }

        @Override
        public Person[] newArray(int size) {
            // Returns an array of nulls that Android fills when it unparcels a Person array.
            return new Person[size];
        }
    };
}
