package org.cocos2dx.lib;

import app.support.SignHelper;

class HashUtil {
    /**
     * Lowercase hex MD5, the same digest the SDK signs requests with.
     */
    static String md5(String text) {
        return SignHelper.sign(text);
    }
}
