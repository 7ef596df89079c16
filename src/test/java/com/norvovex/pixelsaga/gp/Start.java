package com.norvovex.pixelsaga.gp;

import com.game.core.GameHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start (see README): the SDK API stand-in server, MainActivity under Robolectric,
 * switchPlatIps to the stand-in, then the engine calls of -Dcalls (';'-separated, each "name" or
 * "name argument"; "callFunc name" asks a string query). Every call that reaches the game is
 * printed as "callLuaFunction name code param".
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        GameHarness game = new GameHarness();
        System.out.println("SDK API stand-in on 127.0.0.1:" + game.server.getPort());
        game.useStandInServer();
        for (String line : System.getProperty("calls", "initializePlatform;loginPlatformAccount").split(";")) {
            String[] parts = line.trim().split(" ", 2);
            String arg = parts.length > 1 ? parts[1] : "";
            if (parts[0].equals("callFunc")) {
                System.out.println("callFunc " + arg + " -> " + GameHelper.callFunc(arg, "", 0, 0f, ""));
                continue;
            }
            int before = org.cocos2dx.lib.LuaBridge.calls.size();
            int result = game.call(parts[0], arg);
            System.out.println("sdkCallFunc " + line.trim() + " -> " + result);
            // Waits for the answers a call sends to the game, up to a short quiet spell.
            GameHarness.await(() -> org.cocos2dx.lib.LuaBridge.calls.size() > before);
            GameHarness.settle(1500);
        }
        game.close();
    }
}
