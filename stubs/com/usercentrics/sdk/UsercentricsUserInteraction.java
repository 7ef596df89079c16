package com.usercentrics.sdk;

/**
 * Stand-in for Usercentrics' kinds of answer.
 */
public enum UsercentricsUserInteraction {
    ACCEPT_ALL, DENY_ALL, GRANULAR, NO_INTERACTION
}
