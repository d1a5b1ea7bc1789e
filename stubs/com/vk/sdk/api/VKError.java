// Stand-in for the VK SDK: a failed request, with the VK API's error code and message
// (5: no or bad session, 100: a parameter is missing or wrong, 15: access denied...).
package com.vk.sdk.api;

public class VKError {

    public int errorCode;
    public String errorMessage;

    public VKError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "VKError{" + errorCode + ": " + errorMessage + "}";
    }
}
