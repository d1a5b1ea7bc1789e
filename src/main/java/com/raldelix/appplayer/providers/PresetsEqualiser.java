package com.raldelix.appplayer.providers;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's equaliser presets, each a name with its 12 band levels, kept in saving order as one
 * JSON array in a preferences file of their own.
 */
public class PresetsEqualiser {
    private static final String FILE = "presets_equaliser";
    private static final String KEY = "presets";
    private static PresetsEqualiser sInstance;
    private final Context context;
    private final SharedPreferences preferences;

    private PresetsEqualiser(Context context) {
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static synchronized PresetsEqualiser getInstance(Context context) {
        if (sInstance == null || sInstance.context != context.getApplicationContext())
            sInstance = new PresetsEqualiser(context);
        return sInstance;
    }

    private JSONArray read() {
        try {
            return new JSONArray(preferences.getString(KEY, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /** Saves the preset at the end of the list; a preset of the same name is replaced. */
    public void addPresetImpl(String name, int[] bands) {
        removePreset(name);
        JSONArray presets = read();
        JSONArray levels = new JSONArray();
        for (int band : bands) levels.put(band);
        try {
            presets.put(new JSONObject().put("name", name).put("bands", levels));
        } catch (JSONException e) {
            return;
        }
        preferences.edit().putString(KEY, presets.toString()).apply();
    }

    public void removePreset(String name) {
        JSONArray presets = read();
        JSONArray kept = new JSONArray();
        for (int i = 0; i < presets.length(); i++) {
            JSONObject preset = presets.optJSONObject(i);
            if (preset != null && !name.equals(preset.optString("name"))) kept.put(preset);
        }
        preferences.edit().putString(KEY, kept.toString()).apply();
    }

    /** The preset names in saving order. */
    public List<String> getPresetNames() {
        JSONArray presets = read();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < presets.length(); i++) names.add(presets.optJSONObject(i).optString("name"));
        return names;
    }

    /** The band levels of the preset at this position of getPresetNames(). */
    public int[] getBands(int position) {
        JSONArray levels = read().optJSONObject(position).optJSONArray("bands");
        int[] bands = new int[levels.length()];
        for (int i = 0; i < bands.length; i++) bands[i] = levels.optInt(i);
        return bands;
    }
}
