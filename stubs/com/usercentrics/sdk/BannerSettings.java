package com.usercentrics.sdk;

/**
 * Stand-in for Usercentrics' banner settings; the stand-in banner has none.
 */
public class BannerSettings {
}
