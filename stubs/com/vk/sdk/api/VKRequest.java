// Stand-in for the VK SDK's request: a method name and its parameters. There is no network here:
// a request is answered by the in-process answerer set with setAnswerer (the VK API stand-in);
// with none, every request fails with an API error. Like the real SDK, the listener is called on
// the main thread.
package com.vk.sdk.api;

import android.os.Handler;
import android.os.Looper;

public class VKRequest {

    public static final int ERROR_NO_SERVER = -105;

    /** Answers one request: returns its response, or throws a VKError-carrying exception. */
    public interface Answerer {
        VKResponse answer(VKRequest request) throws AnswerException;
    }

    public static class AnswerException extends Exception {
        public final VKError error;

        public AnswerException(VKError error) {
            super(error.errorMessage);
            this.error = error;
        }
    }

    private static Answerer answerer;

    public final String methodName;
    public final VKParameters parameters;

    public VKRequest(String methodName, VKParameters parameters) {
        this.methodName = methodName;
        this.parameters = parameters != null ? parameters : new VKParameters();
    }

    public static void setAnswerer(Answerer a) {
        answerer = a;
    }

    public void executeWithListener(final VKRequestListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            VKResponse response = null;
            VKError error;
            if (answerer == null) {
                error = new VKError(ERROR_NO_SERVER, "No VK API server");
            } else {
                try {
                    response = answerer.answer(this);
                    error = null;
                } catch (AnswerException e) {
                    error = e.error;
                }
            }
            if (listener == null)
                return;
            if (error != null) {
                error.request = this;
                listener.onError(error);
            } else {
                listener.onComplete(response);
            }
        });
    }

    public abstract static class VKRequestListener {
        public void onComplete(VKResponse response) {
        }

        public void onError(VKError error) {
        }

        public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
        }
    }
}
