package com.raldelix.vk.api;

/**
 * What the sign-in dialog hears from OfLogin: "error", "refreshToken" (signed in), or the access
 * token of the first step, which the dialog hands to a second OfLogin.
 */
public interface AuthDialogCallback<T> {
    void authDialogCallback(T result);
}
