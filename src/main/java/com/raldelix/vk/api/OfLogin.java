package com.raldelix.vk.api;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.raldelix.appplayer.service.UserService;
import com.raldelix.appplayer.util.PreferenceHelper;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKServer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sign-in with login and password, in two steps. Without a token, execute(login, password) asks
 * for an access token and gives it to the callback (or "error", with the reason in a toast). With
 * the token of the first step it checks the token, keeps the session (VKSdk), stores the user in
 * the preferences, broadcasts "auth_service.auth_finished" with the user id, answers
 * "refreshToken" and closes the dialog.
 */
public class OfLogin extends AsyncTask<String, Void, JSONObject> {

    public static final String AUTH_FINISHED = "auth_service.auth_finished";

    private final Context context;
    private final Dialog dialog;
    private final AuthDialogCallback<String> callback;
    private final String token;

    public OfLogin(Context context, Dialog dialog, AuthDialogCallback<String> callback, String token) {
        this.context = context.getApplicationContext();
        this.dialog = dialog;
        this.callback = callback;
        this.token = token == null ? "" : token;
    }

    @Override
    protected JSONObject doInBackground(String... loginPassword) {
        VKServer server = VKServer.get();
        if (token.isEmpty()) {
            String login = loginPassword.length > 0 && loginPassword[0] != null ? loginPassword[0].trim() : "";
            String password = loginPassword.length > 1 && loginPassword[1] != null ? loginPassword[1] : "";
            return server.auth(login, password);
        }
        JSONObject session = server.refreshToken(token);
        if (session.has("access_token")) {
            JSONArray users = server.call("users.get", VKParameters.from("fields", "photo_100"),
                    session.optString("access_token")).optJSONArray("response");
            try {
                session.put("user", users != null ? users.optJSONObject(0) : null);
            } catch (Exception ignored) {
            }
        }
        return session;
    }

    @Override
    protected void onPostExecute(JSONObject answer) {
        String accessToken = answer.optString("access_token");
        if (accessToken.isEmpty()) {
            Toast.makeText(context, answer.optString("error_description", "error"), Toast.LENGTH_LONG).show();
            callback.authDialogCallback("error");
            return;
        }
        if (token.isEmpty()) {
            callback.authDialogCallback(accessToken);
            return;
        }
        int userId = answer.optInt("user_id");
        VKSdk.login(accessToken, userId);
        PreferenceHelper.getInstance(context).setOwnerId(userId);
        JSONObject user = answer.optJSONObject("user");
        if (user != null) UserService.keep(context, user);
        callback.authDialogCallback("refreshToken");
        context.sendBroadcast(new Intent(AUTH_FINISHED).putExtra("user_id", userId));
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }
}
