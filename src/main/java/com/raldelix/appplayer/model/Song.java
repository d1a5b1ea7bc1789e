/*
 * Holds one audio track's metadata, built from a JSON object of the remote API, from an explicit
 * field list, or from a Parcel, so that it can move between Android components as a Parcelable.
 * parse reads the JSON, scales duration to milliseconds and replaces blank artist or title with
 * placeholders. writeToParcel and the Parcel constructor must handle the same fields in the same
 * order. The cached copy of the track is tracked in cacheFile, which isCached(Context) rewrites
 * while probing cache directories. equals and hashCode compare content fields, while equalsId
 * compares only id and owner.
 */
package com.raldelix.appplayer.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.raldelix.appplayer.model.vk.AudioInfo;
import com.raldelix.appplayer.util.PreferenceHelper;
import com.raldelix.appplayer.util.Util;
import com.raldelix.backend.RelaxConstants;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Song implements Parcelable{

    public int id;
    private int ownerId;
    public String title;
    public int trackNumber;
    public int year;
    public long duration;
    public String data;
    public long dateModified;
    public long albumId;
    public String albumName;
    public long artistId;
    public String artistName;
    private String url;
    private String albumCover;
    private String albumCoverMini;
    private int originalId;
    private int lyricsId;
    private int genre;
    private String accessKey;
    /**
     * A fresh instance per Song; it is neither parsed nor parceled, so a Song rebuilt from a
     * Parcel gets a new empty one.
     */
    private AudioInfo audioInfo = new AudioInfo();


    /**
     * Stays 0 unless the JSON carries a non-null content_restricted value.
     */
    private int contentRestricted = 0;
    private boolean is_explicit = false;
    private boolean is_licensed = true;
    private int dateResponse = 0;
    public int backId = 0;
    public int backOwnerId = 0;

    /**
     * Null means no cache path is known; a non-null file may still not exist on disk, so callers
     * check existence through isCached() or getCachePath().
     */
    private File cacheFile;

    /**
     * Kept in memory only; writeToParcel does not include it.
     */
    private Bitmap cover;

    public Song(){}

    public Song(JSONObject jsonObject){
        parse(jsonObject);
    }

    /**
     * Fills this instance in place and returns it for chaining. Missing keys fall back to the
     * org.json defaults: 0 for numbers, false for booleans and "" for strings. So a missing artist
     * becomes UNKNOWN_ARTIST through setArtist, and is_licensed becomes false.
     */
    public Song parse(JSONObject jsonObject) {
        id                  = jsonObject.optInt("id");
        ownerId             = jsonObject.optInt("owner_id");
        setArtist(jsonObject.optString("artist"));
        setTitle(jsonObject.optString("title"));
        // The API gives seconds and the field holds milliseconds, so 215 becomes 215000.
        duration            = jsonObject.optInt("duration") * 1000;
        url                 = jsonObject.optString("url");
        lyricsId            = jsonObject.optInt("lyrics_id");
        // A non-null album object later overwrites this with its own id.
        albumId             = jsonObject.optInt("album_id");
        genre               = jsonObject.optInt("genre_id");
        accessKey           = jsonObject.optString("access_key");
        is_explicit         = jsonObject.optBoolean("is_explicit");
        is_licensed         = jsonObject.optBoolean("is_licensed");
        dateModified        = jsonObject.optInt("date");
        if (jsonObject.has("content_restricted")
                && !jsonObject.isNull("content_restricted")) {
            contentRestricted = jsonObject.optInt("content_restricted");
        }

        // A JSONException stops the album block at the failing getter, and fields assigned before
        // it are kept. A thumb without one of its photo sizes leaves that cover null.
        try {
            if (jsonObject.has("album") && !jsonObject.isNull("album")) {
                final JSONObject object = jsonObject.getJSONObject("album");

                if (object.has("thumb") && !object.isNull("thumb")) {
                    final JSONObject thumb = object.getJSONObject("thumb");
                    // Prefers the largest thumbnail; with no photo_1200 it falls back to
                    // photo_600, or null when that is absent too.
                    albumCover = thumb.has("photo_1200") ? thumb.getString("photo_1200")
                            : thumb.optString("photo_600", null);
                    albumCoverMini = object.getJSONObject("thumb").optString("photo_300", null);
                }

                albumId = object.getInt("id");
                albumName = object.getString("title");
                originalId = object.getInt("owner_id");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * parse never touches dateResponse, so the value set here survives parsing.
     */
    public Song(JSONObject jsonObject, int dateResponse) {
        this.dateResponse = dateResponse;
        parse(jsonObject);
    }

    public Song(final int id, final int ownerId, final String title, final int trackNumber,
                final int year, final long duration, final String data, final long dateModified,
                final long albumId, final String albumName, final long artistId,
                final String artistName, final String url, final String cache,
                final String albumCover, final String albumCoverMini, final int originalId,
                final int contentRestricted, final boolean is_explicit, final boolean is_licensed,
                final int dateResponse) {
        this.id = id;
        this.ownerId = ownerId;
        this.title = title;
        this.trackNumber = trackNumber;
        this.year = year;
        this.duration = duration;
        this.data = data;
        this.dateModified = dateModified;
        this.albumId = albumId;
        this.albumName = albumName;
        this.artistId = artistId;
        this.artistName = artistName;
        this.url = url;
        setCacheFile(cache);
        this.albumCover = albumCover;
        this.albumCoverMini = albumCoverMini;
        this.originalId = originalId;
        this.contentRestricted = contentRestricted;
        this.is_explicit = is_explicit;
        this.is_licensed = is_licensed;
        this.dateResponse = dateResponse;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field on
     * one side without the other shifts every later read. dateResponse, lyrics-free fields such as
     * cover and audioInfo are not in the parcel, so they come back as 0 or their defaults.
     */
    protected Song(Parcel in) {
        id = in.readInt();
        ownerId = in.readInt();
        title = in.readString();
        trackNumber = in.readInt();
        year = in.readInt();
        duration = in.readLong();
        data = in.readString();
        url = in.readString();
        lyricsId = in.readInt();
        genre = in.readInt();
        dateModified = in.readLong();
        albumId = in.readLong();
        albumName = in.readString();
        artistId = in.readLong();
        artistName = in.readString();
        accessKey = in.readString();
        // writeToParcel stores "" when the cached file does not exist, and setCacheFile(String)
        // turns "" back into null.
        setCacheFile(in.readString());
        albumCover = in.readString();
        albumCoverMini = in.readString();
        originalId = in.readInt();
        contentRestricted = in.readInt();
        is_explicit = in.readInt() != 0;
        is_licensed = in.readInt() != 0;
        backId = in.readInt();
        backOwnerId = in.readInt();
    }

    public static final Creator<Song> CREATOR = new Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel in) {
            return new Song(in);
        }

        @Override
        public Song[] newArray(final int size) {
            return new Song[size];
        }
    };

    public static final String UNKNOWN_ARTIST = "Unknown artist";
    public static final String UNKNOWN_TITLE =  "Unknown title";

    String addPath = "/RelaxPlayer/Tracks";

    /**
     * Shared placeholder with id -1 and a null cache path, so its cacheFile is null.
     */
    public static final Song EMPTY_SONG = new Song(-1,
            0, "", -1, -1, 0, "", -1, -1,
            "", -1, "", null, null, null, null, 0, 0,
            false, true, 0);

    /**
     * Input must be non-null; for example a 60-character string with limit 50 keeps its first 50
     * characters.
     */
    public static String truncate(String input, int limit) {
        return input.length() > limit ? input.substring(0, limit) : input;
    }

    /**
     * Uses the same fields as equals, so objects that are equal get equal hashes; any field added
     * to one method must be added to the other.
     */
    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + trackNumber;
        result = 31 * result + year;
        result = 31 * result + (int) (duration ^ (duration >>> 32));
        result = 31 * result + (data != null ? data.hashCode() : 0);
        result = 31 * result + (int) (dateModified ^ (dateModified >>> 32));
        result = 31 * result + (int) albumId;
        result = 31 * result + (albumName != null ? albumName.hashCode() : 0);
        result = 31 * result + (int) artistId;
        result = 31 * result + (artistName != null ? artistName.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Song{" +
                "id=" + id +
                ", ownerId=" + ownerId +
                ", title='" + title + '\'' +
                ", trackNumber=" + trackNumber +
                ", year=" + year +
                ", duration=" + duration +
                ", url='" + url + '\'' +
                ", cache='" + getCachePath() + '\'' +
                ", data='" + data + '\'' +
                ", dateModified=" + dateModified +
                ", albumId=" + albumId +
                ", originalId=" + originalId +
                ", albumName='" + albumName + '\'' +
                ", artistId=" + artistId +
                ", artistName='" + artistName + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Song song = (Song) o;

        if (id != song.id) return false;
        if (trackNumber != song.trackNumber) return false;
        if (year != song.year) return false;
        if (duration != song.duration) return false;
        if (dateModified != song.dateModified) return false;
        if (albumId != song.albumId) return false;
        if (artistId != song.artistId) return false;
        if (title != null ? !title.equals(song.title) : song.title != null) return false;
        if (data != null ? !data.equals(song.data) : song.data != null) return false;
        if (albumName != null ? !albumName.equals(song.albumName) : song.albumName != null)
            return false;
        return artistName != null ? artistName.equals(song.artistName) : song.artistName == null;

    }

    /**
     * Probes each configured cache directory for a file named by getCacheName and stops at the
     * first one that exists. As a side effect cacheFile ends up pointing at the match, or at the
     * last candidate probed when none exists, or stays unchanged when the list is empty.
     */
    public boolean isCached(Context context) {
        String name = getCacheName();
        for (String cachePath : PreferenceHelper.getInstance(context).getListCachePath()) {
            cacheFile = new File(cachePath, name);
            if (cacheFile.exists()) {
                return true;
            }
        }
        return false;
    }

    public int getDateResponse() {
        return dateResponse;
    }

    public void setCacheFile(String cache){
        if (cache != null && !cache.isEmpty()) {
            cacheFile = new File(cache);
        } else {
            cacheFile = null;
        }
    }

    /**
     * Returns "" rather than null when there is no file, which the parcel round trip relies on.
     */
    public String getCachePath() {
        if (cacheFile != null && cacheFile.exists()) {
            return cacheFile.getAbsolutePath();
        }
        return "";
    }

    public File getCacheFile() {
        return cacheFile;
    }

    public void setCacheFile(File cacheFile) {
        this.cacheFile = cacheFile;
    }

    public boolean isCached(){
        return cacheFile!=null&&cacheFile.exists();
    }

    /**
     * For ownerId 5 and id 7 this yields "5_7", with no extension.
     */
    public String getCacheName(){
        return ownerId+"_"+id;
    }

    public String getTitle(){
        return title;
    }

    public long getDuration(){
        return duration;
    }

    public String getArtist(){
        return artistName;
    }

    // Turns an HLS playlist URL into the direct mp3 URL.
    public String getMp3FromM3u8() {
        if (Util.isEmpty(url) || !url.contains("index.m3u8")) {
            return url;
        }

        Pattern pattern;
        String replacement;
        if (url.contains("/audios/")) {
            pattern = Pattern.compile("^(.+?)/[^/]+?/audios/([^/]+)/.+$");
            replacement = "$1/audios/$2.mp3";
        } else {
            pattern = Pattern.compile("^(.+?)/(p[0-9]+)/[^/]+?/([^/]+)/[^?]+([^/]+)+$");
            replacement = "$1/$2/$3.mp3$4";
        }
        Matcher matcher = pattern.matcher(url);
        return matcher.replaceFirst(replacement);
    }

    /**
     * Caps artist at 50 and title at 30 characters before removing reserved characters, so the
     * name is at most 83 characters plus ".mp3". Both names must be non-null, or truncate throws.
     */
    public String getFullNameFile(){
        String artist_title = truncate(artistName, 50)+" - "+truncate(title, 30);
        for (String reservedChar : RelaxConstants.RESERVED_CHARS) {
            // Pattern.quote makes each reserved character match literally instead of as regex
            // syntax.
            artist_title = artist_title.replaceAll(Pattern.quote(reservedChar), "");
        }
        artist_title+= ".mp3";
        return artist_title;
    }

    /**
     * Narrows the long field to int.
     */
    public Integer getDateModified(){
        return (int) dateModified;
    }

    public String getUrl(){
        return url;
    }

    public String getMiniAlbumCover(){
        return albumCoverMini;
    }

    public int getId() {
        return id;
    }

    public void setId(final int id) {
        this.id = id;
    }

    /**
     * For ownerId 5, id 7 and access key "k" this yields "audio5_7_k". A null key is appended as
     * the text "null".
     */
    public String getAttachment(){
        return "audio"+ownerId+"_"+id+"_"+accessKey;
    }

    public long getAlbumId(){
        return albumId;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    /**
     * Stores the value as given, with none of the seconds-to-milliseconds scaling that parse
     * applies.
     */
    public void setDuration(final int duration) {
        this.duration = duration;
    }

    /**
     * A null title throws; a blank one such as "  " becomes UNKNOWN_TITLE.
     */
    public void setTitle(final String title){
        String temp = title.trim();
        this.title = temp.length() <= 0 ? UNKNOWN_TITLE : temp;
    }

    /**
     * Same rule as setTitle: trimmed, and an empty result becomes UNKNOWN_ARTIST.
     */
    public void setArtist(final String artist_name){
        artistName = artist_name.trim();
        artistName = artistName.length() > 0 ? artistName : UNKNOWN_ARTIST;
    }

    public void setAlbumCover(String albumCover) {
        this.albumCover = albumCover;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public void setDateModified(int date) {
        dateModified = date;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public boolean isLicensed() {
        return is_licensed;
    }

    public void setLicensed(boolean licensed) {
        is_licensed = licensed;
    }

    public boolean isExplicit() {
        return is_explicit;
    }

    public void setExplicit(boolean explicit) {
        is_explicit = explicit;
    }

    public int getGenre() {
        return genre;
    }

    public void setGenre(int genre) {
        this.genre = genre;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public int getLyricsId() {
        return lyricsId;
    }

    public void setLyricsId(int lyricsId) {
        this.lyricsId = lyricsId;
    }

    public String getAlbumCover() {
        return albumCover;
    }

    public void setMiniAlbumCover(String albumCoverMini) {
        this.albumCoverMini = albumCoverMini;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public int getOriginalId() {
        return originalId;
    }

    public void setOriginalId(int originalId) {
        this.originalId = originalId;
    }

    public int getBackId() {
        return backId;
    }

    public void setBackId(final int backId) {
        this.backId = backId;
    }

    public int getBackOwnerId() {
        return backOwnerId;
    }

    public void setBackOwnerId(final int backOwnerId) {
        this.backOwnerId = backOwnerId;
    }

    public boolean equalsId(final Song old) {
        return id == old.id && ownerId == old.ownerId;
    }

    public Bitmap getCover() {
        return cover;
    }

    public void setCover(final Bitmap cover) {
        this.cover = cover;
    }

    public AudioInfo getAudioInfo() {
        return audioInfo;
    }

    public int getContentRestricted() {
        return contentRestricted;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeInt(ownerId);
        parcel.writeString(title);
        parcel.writeInt(trackNumber);
        parcel.writeInt(year);
        parcel.writeLong(duration);
        parcel.writeString(data);
        parcel.writeString(url);
        parcel.writeInt(lyricsId);
        parcel.writeInt(genre);
        parcel.writeLong(dateModified);
        parcel.writeLong(albumId);
        parcel.writeString(albumName);
        parcel.writeLong(artistId);
        parcel.writeString(artistName);
        parcel.writeString(accessKey);
        parcel.writeString(getCachePath());
        parcel.writeString(albumCover);
        parcel.writeString(albumCoverMini);
        parcel.writeInt(originalId);
        parcel.writeInt(contentRestricted);
        parcel.writeInt(is_explicit ? 1 : 0);
        parcel.writeInt(is_licensed ? 1 : 0);
        parcel.writeInt(backId);
        parcel.writeInt(backOwnerId);
    }
}
