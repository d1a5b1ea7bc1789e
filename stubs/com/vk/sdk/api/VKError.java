// Stand-in for the VK SDK's request error.
package com.vk.sdk.api;

public class VKError {

    public int errorCode;
    public String errorMessage;
    public VKRequest request;

    public VKError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
