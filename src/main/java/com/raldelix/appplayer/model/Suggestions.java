/*
 * Holds a title and subtitle pair read from a JSON object, and passes it between Android
 * components as a Parcelable. The Parcel constructor reads both strings in the same order
 * writeToParcel writes them. clone builds an independent instance holding the same two strings.
 */
package com.raldelix.appplayer.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Suggestions implements Parcelable {

    private String title;
    private String subtitle;

    public Suggestions() {
    }

    public Suggestions(final JSONObject object) {
        parse(object);
    }

    /**
     * Must read title before subtitle, matching writeToParcel.
     */
    public Suggestions(Parcel in) {
        title = in.readString();
        subtitle = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(subtitle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static Creator<Suggestions> CREATOR = new Creator<Suggestions>() {
        @Override
        public Suggestions createFromParcel(Parcel source) {
            return new Suggestions(source);
        }

        @Override
        public Suggestions[] newArray(int size) {
            return new Suggestions[size];
        }
    };

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Missing keys give "" through optString, never null.
     */
    public Suggestions parse(final JSONObject jsonObject) {
        title = jsonObject.optString("title");
        subtitle = jsonObject.optString("subtitle");

        return this;
    }

    /**
     * Builds the copy through the no-argument constructor instead of Object.clone, so no Cloneable
     * support is needed.
     */
    public Suggestions clone(){
        Suggestions suggestions = new Suggestions();
        suggestions.title = title;
        suggestions.subtitle = subtitle;

        return suggestions;
    }
}
