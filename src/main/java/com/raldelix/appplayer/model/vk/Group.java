/*
 * Turns one VK community JSON object into an id and a name, and passes it between Android
 * components as a Parcelable rebuilt by CREATOR from what writeToParcel wrote.
 */
package com.raldelix.appplayer.model.vk;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A VK community from groups.get: {id, name, ...}. The id is positive, as VK gives it.
 */
public class Group implements Parcelable {

    private int id;
    private String name;

    public Group() {}

    /**
     * A missing id becomes 0 and a missing name becomes ""; it returns this, so a new Group can be
     * parsed in one expression.
     */
    public Group parse(JSONObject jsonObject) {
        id   = jsonObject.optInt("id");
        name = jsonObject.optString("name");
        return this;
    }

    /**
     * Field order must match writeToParcel: id, then name.
     */
    protected Group(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    public static final Creator<Group> CREATOR = new Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel in) {
            return new Group(in);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(name);
    }
}
