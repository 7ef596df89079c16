/*
 * getMd5Path prefixes "global" to the folder path and to the file name, hashes each with
 * SignHelper.sign and keeps only the .mp3 extension; an empty path gives "". The last check pins
 * sign to MD5 hex.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;

import app.support.SignHelper;

import org.junit.Test;

public class AssetsPathUtilTest {
    @Test
    public void hashesTheFolderAndTheNameKeepingOnlyMediaExtensions() {
        assertEquals(SignHelper.sign("globalres/ui/") + "/" + SignHelper.sign("globalbgm.mp3") + ".mp3",
                AssetsPathUtil.getMd5Path("res/ui/bgm.mp3"));
        assertEquals(SignHelper.sign("globalmain.lua"), AssetsPathUtil.getMd5Path("main.lua"));
        assertEquals("", AssetsPathUtil.getMd5Path(""));
        assertEquals("5d41402abc4b2a76b9719d911017c592", SignHelper.sign("hello"));
    }
}
