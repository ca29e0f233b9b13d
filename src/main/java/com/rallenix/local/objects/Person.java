package com.rallenix.local.objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user's own profile and settings. Most fields hold something other than their names say,
 * and every reader and writer (PreferencesStore, ServerApi) relies on this pairing:
 * name = user id, lastName = secret key "k", email = first name, phone = last name,
 * city = e-mail, country = age (text), bio = third-party id, description = about,
 * interests / preferences = photo / small photo URLs, title = address of the location,
 * occupation = profile album id.
 * Discovery settings (setBodyAttributes): online = visible, female = show men, male = show
 * women, premium = stay anonymous, height = radius, weight = minimum age, income = maximum age.
 * Notification settings (setProfileFlags): smokes = match, pets = message, children = every
 * message, verified = like, drinks = alert, age = distance unit (0 km, 1 miles).
 */
public class Person implements Parcelable {

    private String name;
    private String lastName;
    private String email;
    private String phone;
    private String city;
    private String country;
    private String bio;
    private String description;
    private String gender;
    private String title;
    private String occupation;
    private String[] interests;
    private String[] preferences;
    private double latitude;
    private double longitude;
    private int age;
    private int height;
    private int weight;
    private int income;
    private boolean online;
    private boolean female;
    private boolean male;
    private boolean premium;
    private boolean smokes;
    private boolean pets;
    private boolean children;
    private boolean verified;
    private boolean drinks;

    public Person() {
    }

    /**
     * Sign-in data: id, gender, first name, last name, e-mail, age and third-party id.
     */
    public Person(String name, String gender, String email, String phone, String city, String country, String bio) {
        this.name = name;
        this.gender = gender;
        this.email = email;
        this.phone = phone;
        this.city = city;
        this.country = country;
        this.bio = bio;
    }

    /**
     * First name, age (text) and about, as PreferencesStore.getPerson reads them; the int is the
     * distance unit.
     */
    public Person(String email, String country, String description, int age) {
        this.email = email;
        this.country = country;
        this.description = description;
        this.age = age;
    }

    /**
     * Photo URLs, small photo URLs and about.
     */
    public Person(String[] interests, String[] preferences, String description) {
        this.interests = interests;
        this.preferences = preferences;
        this.description = description;
    }

    /**
     * Notification settings, in the order of setProfileFlags.
     */
    public Person(boolean smokes, boolean pets, boolean children, boolean verified, boolean drinks, int age) {
        setProfileFlags(smokes, pets, children, verified, drinks, age);
    }

    /**
     * Discovery settings, in the order of setBodyAttributes.
     */
    public Person(boolean online, boolean female, boolean male, boolean premium, int height, int weight, int income) {
        setBodyAttributes(online, female, male, premium, height, weight, income);
    }

    /**
     * Stored location: longitude first, then latitude, address, user id and key.
     */
    public Person(double longitude, double latitude, String title, String name, String lastName) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.title = title;
        this.name = name;
        this.lastName = lastName;
    }

    /**
     * Visible, show men, show women, stay anonymous, radius, minimum and maximum age.
     */
    public void setBodyAttributes(boolean online, boolean female, boolean male, boolean premium, int height, int weight, int income) {
        this.online = online;
        this.female = female;
        this.male = male;
        this.premium = premium;
        this.height = height;
        this.weight = weight;
        this.income = income;
    }

    /**
     * Notify on match, on message, on every message, on like, alerts, and the distance unit.
     */
    public void setProfileFlags(boolean smokes, boolean pets, boolean children, boolean verified, boolean drinks, int age) {
        this.smokes = smokes;
        this.pets = pets;
        this.children = children;
        this.verified = verified;
        this.drinks = drinks;
        this.age = age;
    }

    public void setCoordinates(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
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

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String[] getInterests() {
        return interests;
    }

    public void setInterests(String[] interests) {
        this.interests = interests;
    }

    public String[] getPreferences() {
        return preferences;
    }

    public void setPreferences(String[] preferences) {
        this.preferences = preferences;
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

    public int getAge() {
        return age;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public int getIncome() {
        return income;
    }

    public boolean isOnline() {
        return online;
    }

    public boolean isFemale() {
        return female;
    }

    public void setFemale(boolean female) {
        this.female = female;
    }

    public boolean isMale() {
        return male;
    }

    public void setMale(boolean male) {
        this.male = male;
    }

    public boolean isPremium() {
        return premium;
    }

    public boolean isSmokes() {
        return smokes;
    }

    public boolean hasPets() {
        return pets;
    }

    public boolean wantsChildren() {
        return children;
    }

    public boolean isVerified() {
        return verified;
    }

    public boolean isDrinks() {
        return drinks;
    }

    protected Person(Parcel in) {
        name = in.readString();
        lastName = in.readString();
        email = in.readString();
        phone = in.readString();
        city = in.readString();
        country = in.readString();
        bio = in.readString();
        description = in.readString();
        gender = in.readString();
        title = in.readString();
        occupation = in.readString();
        interests = in.createStringArray();
        preferences = in.createStringArray();
        latitude = in.readDouble();
        longitude = in.readDouble();
        age = in.readInt();
        height = in.readInt();
        weight = in.readInt();
        income = in.readInt();
        boolean[] flags = new boolean[9];
        in.readBooleanArray(flags);
        online = flags[0];
        female = flags[1];
        male = flags[2];
        premium = flags[3];
        smokes = flags[4];
        pets = flags[5];
        children = flags[6];
        verified = flags[7];
        drinks = flags[8];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(lastName);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeString(city);
        dest.writeString(country);
        dest.writeString(bio);
        dest.writeString(description);
        dest.writeString(gender);
        dest.writeString(title);
        dest.writeString(occupation);
        dest.writeStringArray(interests);
        dest.writeStringArray(preferences);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(age);
        dest.writeInt(height);
        dest.writeInt(weight);
        dest.writeInt(income);
        dest.writeBooleanArray(new boolean[]{online, female, male, premium, smokes, pets, children, verified, drinks});
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Person> CREATOR = new Creator<Person>() {
        @Override
        public Person createFromParcel(Parcel in) {
            return new Person(in);
        }

        @Override
        public Person[] newArray(int size) {
            return new Person[size];
        }
    };
}
