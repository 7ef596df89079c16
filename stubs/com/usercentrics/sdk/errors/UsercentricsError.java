package com.usercentrics.sdk.errors;

/**
 * Stand-in for Usercentrics' error.
 */
public class UsercentricsError extends Exception {
    public UsercentricsError(String message) {
        super(message);
    }
}
