package com.rallenix.local.objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One chat row: the sender's user id, the text, the UTC date and time ("yyyy-MM-dd HH:mm:ss")
 * and whether the message reached the server. Status rows and day dividers have an empty sender
 * and time.
 */
public class Msg implements Parcelable {

    private String senderId;
    private String text;
    private String dateTime;
    private boolean sent;

    public Msg(String senderId, String text, String dateTime, boolean sent) {
        this.senderId = senderId;
        this.text = text;
        this.dateTime = dateTime;
        this.sent = sent;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getText() {
        return text;
    }

    public String getDateTime() {
        return dateTime;
    }

    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    protected Msg(Parcel in) {
        senderId = in.readString();
        text = in.readString();
        dateTime = in.readString();
        sent = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(senderId);
        dest.writeString(text);
        dest.writeString(dateTime);
        dest.writeInt(sent ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Msg> CREATOR = new Creator<Msg>() {
        @Override
        public Msg createFromParcel(Parcel in) {
            return new Msg(in);
        }

        @Override
        public Msg[] newArray(int size) {
            return new Msg[size];
        }
    };
}
