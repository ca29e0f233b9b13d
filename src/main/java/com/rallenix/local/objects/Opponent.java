/*
 * Holds another user's fields, all of them strings except the photo list and two flags, behind
 * plain getters and setters. It passes them between components as a Parcelable. writeToParcel
 * writes the fields in a fixed order, and the Parcel constructor reads them back in that same
 * order. Adding, removing or reordering a field therefore means changing both methods together, or
 * each later field is read into the wrong slot.
 */
package com.rallenix.local.objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Another user as the backend and the stored opponent list give it. website holds the "e" value
 * of /look.
 */
public class Opponent implements Parcelable {

    private String id;
    private String firstName;
    private String age;
    private String photoUrl;
    private String smallPhotoUrl;
    private String lastActive;
    private String latestMessage;
    private String latestMessageTime;
    private String about;
    private String distance;
    private String quizMatch;
    private String website;
    /**
     * This may stay null, because writeStringArray writes null as its own marker and
     * createStringArray returns null again.
     */
    private String[] photoUrls;
    /**
     * Both flags are false until set, including on an object from the no-argument constructor.
     */
    private boolean latestMessageRead;
    private boolean match;

    /**
     * Every string and the photo array stay null until a setter fills them.
     */
    public Opponent() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getSmallPhotoUrl() {
        return smallPhotoUrl;
    }

    public void setSmallPhotoUrl(String smallPhotoUrl) {
        this.smallPhotoUrl = smallPhotoUrl;
    }

    public String getLastActive() {
        return lastActive;
    }

    public void setLastActive(String lastActive) {
        this.lastActive = lastActive;
    }

    public String getLatestMessage() {
        return latestMessage;
    }

    public void setLatestMessage(String latestMessage) {
        this.latestMessage = latestMessage;
    }

    public String getLatestMessageTime() {
        return latestMessageTime;
    }

    public void setLatestMessageTime(String latestMessageTime) {
        this.latestMessageTime = latestMessageTime;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getQuizMatch() {
        return quizMatch;
    }

    public void setQuizMatch(String quizMatch) {
        this.quizMatch = quizMatch;
    }

    /**
     * website has only a setter, yet it still goes through the parcel like the other fields.
     */
    public void setWebsite(String website) {
        this.website = website;
    }

    public String[] getPhotoUrls() {
        return photoUrls;
    }

    public void setPhotoUrls(String[] photoUrls) {
        this.photoUrls = photoUrls;
    }

    public boolean isLatestMessageRead() {
        return latestMessageRead;
    }

    public void setLatestMessageRead(boolean latestMessageRead) {
        this.latestMessageRead = latestMessageRead;
    }

    public boolean isMatch() {
        return match;
    }

    public void setMatch(boolean match) {
        this.match = match;
    }

    /**
     * The order must match writeToParcel exactly: twelve strings, the photo array, then the two
     * flags.
     */
    protected Opponent(Parcel in) {
        id = in.readString();
        firstName = in.readString();
        age = in.readString();
        photoUrl = in.readString();
        smallPhotoUrl = in.readString();
        lastActive = in.readString();
        latestMessage = in.readString();
        latestMessageTime = in.readString();
        about = in.readString();
        distance = in.readString();
        quizMatch = in.readString();
        website = in.readString();
        photoUrls = in.createStringArray();
        // Flags travel as ints, 1 for true and 0 for false, so any nonzero value reads back as
        // true.
        latestMessageRead = in.readInt() != 0;
        match = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(firstName);
        dest.writeString(age);
        dest.writeString(photoUrl);
        dest.writeString(smallPhotoUrl);
        dest.writeString(lastActive);
        dest.writeString(latestMessage);
        dest.writeString(latestMessageTime);
        dest.writeString(about);
        dest.writeString(distance);
        dest.writeString(quizMatch);
        dest.writeString(website);
        dest.writeStringArray(photoUrls);
        dest.writeInt(latestMessageRead ? 1 : 0);
        dest.writeInt(match ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android finds this field by the name CREATOR to rebuild objects, so it must stay public,
     * static and named as it is.
     */
    public static final Creator<Opponent> CREATOR = new Creator<Opponent>() {
        @Override
        public Opponent createFromParcel(Parcel in) {
            return new Opponent(in);
        }

        @Override
        public Opponent[] newArray(int size) {
            // The array comes back filled with nulls, for the framework to fill in.
            return new Opponent[size];
        }
    };
}
