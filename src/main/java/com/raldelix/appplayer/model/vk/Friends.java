/*
 * Turns one VK user JSON object into an id and two names, and carries it between Android
 * components as a Parcelable. parse fills a blank instance; the parcel constructor rebuilds one
 * from what writeToParcel wrote.
 */
package com.raldelix.appplayer.model.vk;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A VK user from friends.get: {id, first_name, last_name, ...}.
 */
public class Friends implements Parcelable {

    private int id;
    private String firstName;
    private String lastName;

    public Friends() {}

    /**
     * Missing keys give 0 for the id and "" for the names, so neither name is null after parsing;
     * it returns this for chaining.
     */
    public Friends parse(JSONObject jsonObject) {
        id        = jsonObject.optInt("id");
        firstName = jsonObject.optString("first_name");
        lastName  = jsonObject.optString("last_name");
        return this;
    }

    /**
     * Reads in exactly the order writeToParcel writes (id, first name, last name); a change to one
     * must be made to both.
     */
    protected Friends(Parcel in) {
        id = in.readInt();
        firstName = in.readString();
        lastName = in.readString();
    }

    public static final Creator<Friends> CREATOR = new Creator<Friends>() {
        @Override
        public Friends createFromParcel(Parcel in) {
            return new Friends(in);
        }

        @Override
        public Friends[] newArray(int size) {
            return new Friends[size];
        }
    };

    public int getId() {
        return id;
    }

    /**
     * Example: "Ivan" and "Petrov" give "Ivan Petrov"; an empty part is left out.
     */
    public String getFullName() {
        return (firstName + " " + lastName).trim();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(firstName);
        parcel.writeString(lastName);
    }
}
