package com.rallenix.local.objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Another user as the backend and the stored opponent list give it. Fields hold other things than
 * their names say, and PreferencesStore, ServerApi and the screens rely on this pairing:
 * name = user id, lastName = first name, gender = age, country = photo URL, bio = small photo URL,
 * phone = last active time, description = latest message, title = latest message time,
 * verified = latest message seen, premium = matched, email = about, city = distance,
 * occupation = quiz match, website = the "e" value of /look, interests = photo URLs.
 */
public class Opponent implements Parcelable {

    private String name;
    private String lastName;
    private String gender;
    private String country;
    private String bio;
    private String phone;
    private String description;
    private String title;
    private String email;
    private String city;
    private String occupation;
    private String website;
    private String[] interests;
    private boolean verified;
    private boolean premium;

    public Opponent() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String[] getInterests() {
        return interests;
    }

    public void setInterests(String[] interests) {
        this.interests = interests;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public boolean isPremium() {
        return premium;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    protected Opponent(Parcel in) {
        name = in.readString();
        lastName = in.readString();
        gender = in.readString();
        country = in.readString();
        bio = in.readString();
        phone = in.readString();
        description = in.readString();
        title = in.readString();
        email = in.readString();
        city = in.readString();
        occupation = in.readString();
        website = in.readString();
        interests = in.createStringArray();
        verified = in.readInt() != 0;
        premium = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(lastName);
        dest.writeString(gender);
        dest.writeString(country);
        dest.writeString(bio);
        dest.writeString(phone);
        dest.writeString(description);
        dest.writeString(title);
        dest.writeString(email);
        dest.writeString(city);
        dest.writeString(occupation);
        dest.writeString(website);
        dest.writeStringArray(interests);
        dest.writeInt(verified ? 1 : 0);
        dest.writeInt(premium ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Opponent> CREATOR = new Creator<Opponent>() {
        @Override
        public Opponent createFromParcel(Parcel in) {
            return new Opponent(in);
        }

        @Override
        public Opponent[] newArray(int size) {
            return new Opponent[size];
        }
    };
}
