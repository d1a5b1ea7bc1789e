/*
 * Reads one VK playlist JSON object into plain fields and passes it between Android components as
 * a Parcelable. parse picks cover and thumbnail URLs through photoUrl, which prefers the 300 px
 * size. The parcel constructor and writeToParcel must keep the same field order.
 */
package com.raldelix.appplayer.model.vk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A VK audio playlist: {id, owner_id, title, count, access_key, photo: {photo_300...},
 * thumbs: [{photo_300...}], original: {owner_id, ...}}. A followed playlist has a nonzero
 * originalOwnerId; the user's own has 0.
 */
public class VKPlaylist implements Parcelable {

    private int id;
    private int ownerId;
    private int originalOwnerId;
    private int count;
    private String title;
    private String accessKey;
    private String photo;
    /**
     * Initialised here so that parse can append to it; the parcel constructor replaces it with the
     * list read back.
     */
    private ArrayList<String> thumb = new ArrayList<>();

    public VKPlaylist() {}

    public VKPlaylist parse(JSONObject jsonObject) {
        id        = jsonObject.optInt("id");
        ownerId   = jsonObject.optInt("owner_id");
        title     = jsonObject.optString("title");
        count     = jsonObject.optInt("count");
        accessKey = jsonObject.optString("access_key");
        // One local is reused for photo, original and each thumb, and it is checked for null
        // before every use.
        JSONObject object = jsonObject.optJSONObject("photo");
        photo = object != null ? photoUrl(object) : "";
        object = jsonObject.optJSONObject("original");
        // Only a followed playlist carries an original object, so its owner_id tells the two kinds
        // apart; a missing object or key gives 0.
        originalOwnerId = object != null ? object.optInt("owner_id") : 0;
        JSONArray thumbs = jsonObject.optJSONArray("thumbs");
        // With the null check in the loop condition, a missing thumbs array skips the loop.
        // Non-object entries and entries with neither size are dropped: three thumbs with one
        // empty give two URLs.
        for (int i = 0; thumbs != null && i < thumbs.length(); i++) {
            object = thumbs.optJSONObject(i);
            String url = object != null ? photoUrl(object) : "";
            if (!url.isEmpty()) thumb.add(url);
        }
        return this;
    }

    /** The 300 px picture, or the 600 px one when that is all there is. */
    private static String photoUrl(JSONObject photo) {
        // Example: {photo_300: "a", photo_600: "b"} gives "a", {photo_600: "b"} gives "b", and
        // neither key gives "" because optString defaults to empty.
        String url = photo.optString("photo_300");
        return url.isEmpty() ? photo.optString("photo_600") : url;
    }

    /**
     * Reads in writeToParcel's order: four ints, three strings, then the thumb list.
     */
    protected VKPlaylist(Parcel in) {
        id = in.readInt();
        ownerId = in.readInt();
        originalOwnerId = in.readInt();
        count = in.readInt();
        title = in.readString();
        accessKey = in.readString();
        photo = in.readString();
        thumb = in.createStringArrayList();
    }

    public static final Creator<VKPlaylist> CREATOR = new Creator<VKPlaylist>() {
        @Override
        public VKPlaylist createFromParcel(Parcel in) {
            return new VKPlaylist(in);
        }

        @Override
        public VKPlaylist[] newArray(int size) {
            return new VKPlaylist[size];
        }
    };

    public int getId() {
        return id;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public int getOriginalOwnerId() {
        return originalOwnerId;
    }

    public int getCount() {
        return count;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAccessKey() {
        return accessKey;
    }

    /** Cover URL, "" when the playlist has no own cover. */
    public String getPhoto() {
        return photo;
    }

    /** Thumbnail URLs of the playlist's albums, never null. */
    public ArrayList<String> getThumb() {
        return thumb;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeInt(ownerId);
        parcel.writeInt(originalOwnerId);
        parcel.writeInt(count);
        parcel.writeString(title);
        parcel.writeString(accessKey);
        parcel.writeString(photo);
        parcel.writeStringList(thumb);
    }
}
