package org.cocos2dx.lib;

import com.game.core.GameHelper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the game's Lua side: under Robolectric it takes the place of the native
 * GameHelper.nativeCallLuaFunc, records every call the game receives and prints it.
 */
@Implements(value = GameHelper.class, isInAndroidSdk = false)
public class LuaBridge {
    public static final List<String> calls = new ArrayList<>();

    @Implementation
    protected static void nativeCallLuaFunc(String name, int code, String param) {
        String call = name + " " + code + " " + param;
        calls.add(call);
        System.out.println("callLuaFunction " + call);
    }
}
