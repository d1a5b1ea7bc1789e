package com.raldelix.appplayer.service;

import android.content.Context;

import com.raldelix.appplayer.util.PreferenceHelper;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiUser;

import org.json.JSONObject;

/**
 * The signed-in VK user: users.get, with the name and photo kept in the preferences.
 */
public class UserService {

    public interface CurrentUserListener {
        void onCurrentUser(VKApiUser user);
    }

    private final Context context;

    public UserService(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The listener gets the user on the main thread; nothing is called when the request fails. */
    public void getCurrentUser(CurrentUserListener listener) {
        VKApi.users().get(VKParameters.from("fields", "photo_100")).executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                JSONObject object = response.json.optJSONArray("response") != null
                        ? response.json.optJSONArray("response").optJSONObject(0) : null;
                if (object != null) listener.onCurrentUser(keep(context, object));
            }
        });
    }

    /** Keeps the user of a users.get answer (id, name, photo) in the preferences. */
    public static VKApiUser keep(Context context, JSONObject object) {
        VKApiUser user = new VKApiUser().parse(object);
        PreferenceHelper preferences = PreferenceHelper.getInstance(context);
        preferences.setOwnerId(user.id);
        preferences.setUserFirstName(user.first_name);
        preferences.setUserLastName(user.last_name);
        preferences.setUserPhotoUrl(user.photo_100);
        return user;
    }
}
