/*
 * Turns JSON replies from VK API calls and an ads feed into model objects, lists, counts and
 * strings for the rest of the player. Every method is static, keeps no state and can be called on
 * its own in any order. Each one wraps its parsing in a try block. When a key is missing or has
 * the wrong type, it returns what it has built so far or a fixed default (0, "", null,
 * Song.EMPTY_SONG or an empty list) instead of throwing a JSONException. Most list parsers accept
 * two reply shapes: a "response" object holding an "items" array, or "response" itself as an
 * array. Each element is handed to its model's own parse method or constructor.
 */
package com.raldelix.appplayer.util;

import android.content.Context;

import com.raldelix.appplayer.R;
import com.raldelix.appplayer.model.AdsData;
import com.raldelix.appplayer.model.Song;
import com.raldelix.appplayer.model.vk.AudioCatalog;
import com.raldelix.appplayer.model.vk.Friends;
import com.raldelix.appplayer.model.vk.Group;
import com.raldelix.appplayer.model.vk.SuggestionsViewType;
import com.raldelix.appplayer.model.vk.VKCatalogSearch;
import com.raldelix.appplayer.model.vk.VKPlaylist;
import com.vk.sdk.api.VKResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Вспомогательные методы для обработки ответов VK.
 */
public class AudioUtils {

    /**
     * Reads the top-level "ads" array and builds one AdsData per element. Invalid JSON, a missing
     * "ads" key or a failing element ends the loop early, so the caller gets whatever entries were
     * parsed before the failure, possibly none.
     */
    public static ArrayList<AdsData> parseJSONAdsDataToList(String response) {
        ArrayList<AdsData> list = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONArray("ads");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject singleAdsData = jsonArray.getJSONObject(i);
                list.add(new AdsData().parse(singleAdsData));
            }
        } catch (Exception e) {
            return list;
        }
        return list;
    }

    /**
     * Returns the integer under "response", or 0 if that key is missing, is not numeric or
     * anything else throws. A genuine 0 and a failure therefore look the same to the caller.
     */
    public static Integer parseJSONResponse(VKResponse response) {
        int result = 0;
        try {
            result = response.json.getInt("response");
        } catch (Exception e) {
            return result;
        }
        return result;
    }

    /**
     * Collects catalog sections from "response". Every element of "items" comes first, then the
     * single "block" object is appended last. Keys that are absent or JSON null are skipped rather
     * than treated as errors, so a reply with only a block yields a one-element list. A malformed
     * element still ends parsing, keeping the sections already added.
     */
    public static ArrayList<AudioCatalog> parseJSONResponseCatalog(JSONObject jsonObject) {
        ArrayList<AudioCatalog> list = new ArrayList<>();
        try {
            JSONObject jsonObjectResponse = jsonObject.optJSONObject("response");
            if (jsonObjectResponse != null) {
                if (jsonObjectResponse.has("items") && !jsonObjectResponse.isNull("items")) {
                    JSONArray jsonArray = jsonObjectResponse.getJSONArray("items");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject audioCatalogResponse = jsonArray.getJSONObject(i);
                        list.add(new AudioCatalog().parse(audioCatalogResponse));
                    }
                }

                if (jsonObjectResponse.has("block") && !jsonObjectResponse.isNull("block")) {
                    JSONObject audioCatalogResponse = jsonObjectResponse.getJSONObject("block");
                    list.add(new AudioCatalog().parse(audioCatalogResponse));
                }

            }
        } catch (Exception ignored) {

        }
        return list;
    }

    /**
     * Reads the value exactly as parseJSONResponse does, with the same fallback of 0 when
     * "response" is missing or not numeric.
     */
    public static Integer parseJSONResponseCount(VKResponse response) {
        int result = 0;
        try {
            result = response.json.getInt("response");
        } catch (Exception e) {
            return result;
        }
        return result;
    }

    /**
     * Returns the "id" of the created playlist as a string, or "" when there is no "response"
     * object or it has no "id". An empty string is therefore the only failure signal here.
     */
    public static String parseJSONResponseCreatePlaylist(VKResponse response) {
        String playlistId = "";
        try {
            JSONObject object = response.json.optJSONObject("response");
            if (object != null) {
                playlistId = object.getString("id");
            }
        } catch (Exception ignored) {

        }
        return playlistId;
    }

    public static ArrayList<Friends> parseJSONResponseFriendsToList(JSONObject jsonObject) {
        ArrayList<Friends> list = new ArrayList<>();
        try {

            JSONArray jsonArray;
            // optJSONObject returns null when "response" is an array rather than an object. That
            // null selects the else branch, so {response:{items:[...]}} and {response:[...]} are
            // both accepted. If neither shape fits, getJSONArray throws and the method returns an
            // empty list.
            JSONObject jsonObjectResponse = jsonObject.optJSONObject("response");
            if (jsonObjectResponse != null) {
                jsonArray = jsonObjectResponse.getJSONArray("items");
            } else {
                jsonArray = jsonObject.getJSONArray("response");
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject document = jsonArray.getJSONObject(i);
                list.add(new Friends().parse(document));
            }
        } catch (Exception ignored) {

        }
        return list;
    }

    /**
     * Uses the same two-shape lookup as the friends parser but builds Group objects. A bad element
     * stops the loop and keeps the groups parsed before it.
     */
    public static ArrayList<Group> parseJSONResponseGroupToList(JSONObject jsonObject) {
        ArrayList<Group> list = new ArrayList<>();
        try {

            JSONArray jsonArray;
            JSONObject jsonObjectResponse = jsonObject.optJSONObject("response");
            if (jsonObjectResponse != null) {
                jsonArray = jsonObjectResponse.getJSONArray("items");
            } else {
                jsonArray = jsonObject.getJSONArray("response");
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject document = jsonArray.getJSONObject(i);
                list.add(new Group().parse(document));
            }
        } catch (Exception ignored) {

        }
        return list;
    }

    /**
     * Pulls songs out of wall posts. For each post it first takes audio from the reposted
     * originals under "copy_history", then from the post's own "attachments". A repost's songs
     * therefore come before the post's own songs in the list.
     */
    public static ArrayList<Song> parseJSONResponseGroupWallToList(JSONObject jsonObject) {
        ArrayList<Song> list = new ArrayList<>();
        try {

            // Starts as an empty array so that a reply without "response" or "items" skips the
            // loop and returns an empty list without throwing.
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObjectResponse = jsonObject.optJSONObject("response");
            if (jsonObjectResponse != null) {
                if (jsonObjectResponse.has("items")) {
                    jsonArray = jsonObjectResponse.getJSONArray("items");
                }
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                // Each post uses two separate try blocks. A post with no "copy_history" throws
                // here, and that must not skip its own attachments in the second block. An error
                // partway through a post keeps the songs added before it.
                try {
                    // аудио из вложений репостов (copy_history)
                    JSONObject json = jsonArray.getJSONObject(i);
                    JSONArray copyHistoryJsonArray = json.getJSONArray("copy_history");
                    for (int j = 0; j < copyHistoryJsonArray.length(); j++) {
                        JSONArray attachments = copyHistoryJsonArray.getJSONObject(j).getJSONArray("attachments");
                        for (int z = 0; z < attachments.length(); z++) {
                            String type = attachments.getJSONObject(z).getString("type");
                            if (type.equals("audio")) {
                                JSONObject audioJsonObject = attachments.getJSONObject(z).getJSONObject("audio");
                                list.add(new Song().parse(audioJsonObject));
                            } else if (type.equals("audio_playlist")) {
                                JSONArray audioJsonArray = attachments.getJSONObject(z).getJSONObject("audio_playlist").getJSONArray("audios");
                                for (int k = 0; k < audioJsonArray.length(); k++) {
                                    list.add(new Song().parse(audioJsonArray.getJSONObject(k)));
                                }
                            }
                        }
                    }
                } catch (Exception ignore) {

                }
                try {
                    // аудио из вложений самой записи
                    JSONArray attachments = jsonArray.getJSONObject(i).getJSONArray("attachments");
                    for (int j = 0; j < attachments.length(); j++) {
                        // Attachments of any type other than "audio" are passed over without
                        // error.
                        String type = attachments.getJSONObject(j).getString("type");
                        if (type.equals("audio")) {
                            JSONObject document = attachments.getJSONObject(j).getJSONObject("audio");
                            list.add(new Song().parse(document));
                        }
                    }
                } catch (Exception ignored) {

                }

            }
        } catch (Exception ignored) {

        }
        return list;
    }

    /**
     * Returns the "text" field of the lyrics object. It returns null when "response" is not an
     * object, when "text" is absent or when any exception occurs. Unlike the other string parsers,
     * the fallback here is null rather than "".
     */
    public static String parseJSONResponseLyrics(VKResponse response) {
        try {
            JSONObject responseJsonObject = response.json.optJSONObject("response");
            if (responseJsonObject != null) {
                return responseJsonObject.getString("text");
            } else {
                return null;
            }
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Unlike the other list parsers, this one needs "response" to be an object containing "items".
     * A bare array under "response" makes getJSONObject throw, which gives an empty list.
     */
    public static ArrayList<VKPlaylist> parseJSONResponsePlaylistToList(JSONObject jsonObject) {
        ArrayList<VKPlaylist> list = new ArrayList<>();
        try {
            JSONObject jsonObjectResponse = jsonObject.getJSONObject("response");
            JSONArray jsonArray = jsonObjectResponse.getJSONArray("items");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject document = jsonArray.getJSONObject(i);
                list.add(new VKPlaylist().parse(document));
            }
        } catch (Exception ignored) {

        }
        return list;
    }

    /**
     * Builds a flat list for a sectioned view: one SectionItem header holding the localized
     * popular_searches string, then one ContentItem per suggestion title. The header is added
     * whenever a non-null "suggestions" key exists. An empty suggestions array therefore still
     * yields just the header, while a missing key yields an empty list.
     */
    public static ArrayList<SuggestionsViewType> parseJSONResponseSuggestions(JSONObject jsonObject, Context context) {
        ArrayList<SuggestionsViewType> list = new ArrayList<>();
        try {
            JSONObject jsonObjectResponse = jsonObject.optJSONObject("response");
            if (jsonObjectResponse != null) {
                if (jsonObjectResponse.has("suggestions") && !jsonObjectResponse.isNull("suggestions")) {
                    JSONArray jsonArray = jsonObjectResponse.getJSONArray("suggestions");
                    list.add(new SuggestionsViewType.SectionItem(context.getResources().getString(R.string.popular_searches)));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String title = jsonArray.getJSONObject(i).getString("title");
                        list.add(new SuggestionsViewType.ContentItem(title));
                    }
                }
            }
        } catch (Exception ignored) {

        }
        return list;
    }

    /**
     * Uses the two-shape lookup described for the friends parser and builds one Song per element
     * through Song.parse.
     */
    public static ArrayList<Song> parseJSONResponseToList(JSONObject jsonObject) {
        ArrayList<Song> list = new ArrayList<>();
        try {
            JSONArray jsonArray;
            JSONObject jsonObjectResponse = jsonObject.optJSONObject("response");
            if (jsonObjectResponse != null) {
                jsonArray = jsonObjectResponse.getJSONArray("items");
            } else {
                jsonArray = jsonObject.getJSONArray("response");
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject document = jsonArray.getJSONObject(i);
                list.add(new Song().parse(document));
            }
        } catch (Exception ignored) {

        }
        return list;
    }

    /**
     * Shares the lookup of the one-argument overload. It differs only in how each element becomes
     * a Song, as noted inside the loop.
     */
    public static ArrayList<Song> parseJSONResponseToList(JSONObject jsonObject, int dateResponse) {
        ArrayList<Song> list = new ArrayList<>();
        try {

            JSONArray jsonArray;
            JSONObject jsonObjectResponse = jsonObject.optJSONObject("response");
            if (jsonObjectResponse != null) {
                jsonArray = jsonObjectResponse.getJSONArray("items");
            } else {
                jsonArray = jsonObject.getJSONArray("response");
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject document = jsonArray.getJSONObject(i);
                // dateResponse is passed to every song through the constructor instead of parse().
                list.add(new Song(document, dateResponse));
            }
        } catch (Exception ignored) {

        }
        return list;
    }

    /**
     * Only the first array element is parsed, and any further items are ignored. Song.EMPTY_SONG
     * comes back when no array is found or the array is empty, because getJSONObject(0) throws on
     * an empty array.
     */
    public static Song parseJSONResponseToSong(JSONObject jsonObject) {
        Song song = Song.EMPTY_SONG;
        try {
            JSONArray jsonArray;
            JSONObject jsonObjectResponse = jsonObject.optJSONObject("response");
            if (jsonObjectResponse != null) {
                jsonArray = jsonObjectResponse.getJSONArray("items");
            } else {
                jsonArray = jsonObject.getJSONArray("response");
            }

            JSONObject document = jsonArray.getJSONObject(0);
            song = new Song().parse(document);
        } catch (Exception ignored) {

        }

        return song;
    }

    /**
     * Returns "url" from the "response" object, or "" when either is missing. Only JSONException
     * is caught, and its stack trace is printed. Any other runtime exception reaches the caller,
     * unlike the methods here that catch Exception.
     */
    public static String parseJSONResponseUrl(VKResponse response) {
        String url = "";
        try {
            JSONObject object = response.json.optJSONObject("response");
            if (object != null) {
                url = object.getString("url");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Walks response.block.playlists. When "response" is not an object, body still holds
     * "response", so the else branch reads "response" directly as the playlist array. A missing
     * "block" or "playlists" throws and gives an empty list.
     */
    public static ArrayList<VKPlaylist> parseJSONResponseVKCatalogBlockPlaylistToList(VKResponse response) {
        ArrayList<VKPlaylist> list = new ArrayList<>();
        try {
            String body = "response";
            JSONObject object = response.json.optJSONObject(body);
            JSONArray jsonArray;
            if (object != null) {
                body = "block";
                object = object.getJSONObject(body);
                body = "playlists";
                jsonArray = object.getJSONArray(body);
            } else {
                jsonArray = response.json.getJSONArray(body);
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject document = jsonArray.getJSONObject(i);
                list.add(new VKPlaylist().parse(document));
            }
        } catch (Exception ignored) {

        }
        return list;
    }

    /**
     * Uses the same path walk as the playlist variant but ends at "audios" and builds Song
     * objects. For example, {response:{block:{audios:[a,b]}}} gives two songs, and {response:[a]}
     * is read as the song array itself.
     */
    public static ArrayList<Song> parseJSONResponseVKCatalogBlockToList(VKResponse response) {
        ArrayList<Song> list = new ArrayList<>();
        try {
            String body = "response";
            JSONObject object = response.json.optJSONObject(body);
            JSONArray jsonArray;
            if (object != null) {
                body = "block";
                object = object.getJSONObject(body);
                body = "audios";
                jsonArray = object.getJSONArray(body);
            } else {
                jsonArray = response.json.getJSONArray(body);
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject document = jsonArray.getJSONObject(i);
                list.add(new Song().parse(document));
            }
        } catch (Exception ignored) {

        }
        return list;
    }

    /**
     * Parses each search-result section using the context and the query. Only items whose
     * getCount() is above 0 are kept, so sections reporting a zero or negative count are dropped.
     * A missing "items" array or a failing element returns the sections kept so far.
     */
    public static ArrayList<VKCatalogSearch> parseJSONVKCatalogSearchResponse(VKResponse response, Context context, String query) {
        ArrayList<VKCatalogSearch> data = new ArrayList<>();
        try {
            JSONObject jsonObjectResponse = response.json.optJSONObject("response");

            if (jsonObjectResponse != null) {
                JSONArray jsonArray = jsonObjectResponse.getJSONArray("items");
                for (int i = 0; i < jsonArray.length(); i++) {
                    VKCatalogSearch item = new VKCatalogSearch().parse(jsonArray.getJSONObject(i)
                            , context
                            , query);
                    if (item.getCount() > 0) {
                        data.add(item);
                    }
                }
            }

        } catch (Exception ignored) {

        }
        return data;
    }
}
