/*
 * Holds one ad entry read from a JSON object and carries it between Android components as a
 * Parcelable. parse fills the fields in place and returns the same object, so new
 * AdsData().parse(json) chains. The Parcel constructor and writeToParcel must handle the eleven
 * fields in the same order.
 */
package com.raldelix.appplayer.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One entry of the app's own ads JSON ({"ads": [{...}]}). Missing text keys read as "", except
 * url, which stays null so callers can skip opening it.
 */
public class AdsData implements Parcelable {

    private int id;
    private int ignore;
    private String type;
    private String title;
    private String text;
    private String text2;
    private String btnText;
    private String img;
    private String imgLand;
    private String url;
    private String attachments;

    public AdsData() {}

    /**
     * optInt gives 0 and optString gives "" for absent keys, so parse does not fail on a partial
     * object. Calling it again overwrites every field.
     */
    public AdsData parse(JSONObject jsonObject) {
        id          = jsonObject.optInt("id");
        ignore      = jsonObject.optInt("ignore");
        type        = jsonObject.optString("type");
        title       = jsonObject.optString("title");
        text        = jsonObject.optString("text");
        text2       = jsonObject.optString("text2");
        btnText     = jsonObject.optString("btn_text");
        img         = jsonObject.optString("img");
        imgLand     = jsonObject.optString("img_land");
        // isNull is true both for a missing key and for a JSON null, so either case leaves url
        // null instead of a string.
        url         = jsonObject.isNull("url") ? null : jsonObject.optString("url");
        attachments = jsonObject.optString("attachments");
        return this;
    }

    /**
     * Reads in exactly writeToParcel's order, so a change to one must be mirrored in the other.
     */
    protected AdsData(Parcel in) {
        id = in.readInt();
        ignore = in.readInt();
        type = in.readString();
        title = in.readString();
        text = in.readString();
        text2 = in.readString();
        btnText = in.readString();
        img = in.readString();
        imgLand = in.readString();
        url = in.readString();
        attachments = in.readString();
    }

    /**
     * Lets Android rebuild AdsData objects and arrays of them from a Parcel.
     */
    public static final Creator<AdsData> CREATOR = new Creator<AdsData>() {
        @Override
        public AdsData createFromParcel(Parcel in) {
            return new AdsData(in);
        }

        @Override
        public AdsData[] newArray(int size) {
            return new AdsData[size];
        }
    };

    public int getId() {
        return id;
    }

    public int getIgnore() {
        return ignore;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getText2() {
        return text2;
    }

    public String getBtnText() {
        return btnText;
    }

    public String getImg() {
        return img;
    }

    public String getImgLand() {
        return imgLand;
    }

    public String getUrl() {
        return url;
    }

    /** VK attachments for the share post, comma-separated as wall.post takes them. */
    public String getAttachments() {
        return attachments;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This order is the layout the Parcel constructor reads back. url may be null, which
        // writeString carries through.
        parcel.writeInt(id);
        parcel.writeInt(ignore);
        parcel.writeString(type);
        parcel.writeString(title);
        parcel.writeString(text);
        parcel.writeString(text2);
        parcel.writeString(btnText);
        parcel.writeString(img);
        parcel.writeString(imgLand);
        parcel.writeString(url);
        parcel.writeString(attachments);
    }
}
