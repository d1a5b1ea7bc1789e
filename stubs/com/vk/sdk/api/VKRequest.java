// Stand-in for the VK SDK: one VK API method call. The answer comes from the in-process stand-in for
// the VK API server (VKServer) and is delivered on the main thread, as the real SDK delivers it.
package com.vk.sdk.api;

import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.VKSdk;

import org.json.JSONObject;

public class VKRequest {

    public final String methodName;
    public final VKParameters parameters;

    public VKRequest(String methodName, VKParameters parameters) {
        this.methodName = methodName;
        this.parameters = parameters != null ? parameters : new VKParameters();
    }

    /** Sends the request; the listener's onComplete or onError runs later on the main thread. */
    public void executeWithListener(final VKRequestListener listener) {
        final JSONObject answer = VKServer.get().call(methodName, parameters, VKSdk.getAccessToken());
        new Handler(Looper.getMainLooper()).post(() -> deliver(answer, listener));
    }

    private void deliver(JSONObject answer, VKRequestListener listener) {
        if (listener == null) return;
        JSONObject error = answer.optJSONObject("error");
        if (error != null) {
            listener.onError(new VKError(error.optInt("error_code"), error.optString("error_msg")));
        } else {
            VKResponse response = new VKResponse();
            response.json = answer;
            listener.onComplete(response);
        }
    }

    @Override
    public String toString() {
        return "VKRequest{" + methodName + " " + parameters + "}";
    }

    /** What a caller overrides; each method does nothing unless overridden. */
    public static abstract class VKRequestListener {

        public void onComplete(VKResponse response) {
        }

        public void onError(VKError error) {
        }

        /** A network attempt failed and will be retried; the in-process server never fails so. */
        public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
        }
    }
}
