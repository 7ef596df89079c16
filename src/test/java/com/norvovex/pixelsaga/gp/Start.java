package com.norvovex.pixelsaga.gp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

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
            int result = game.call(parts[0], arg);
            System.out.println("sdkCallFunc " + line.trim() + " -> " + result);
            // The answers from the stand-in server arrive well within this spell.
            GameHarness.settle(1500);
            for (Intent opened; (opened = shadowOf(game.activity.getApplication()).getNextStartedActivity()) != null; ) {
                System.out.println("startActivity " + (opened.getComponent() != null
                        ? opened.getComponent().getClassName() : opened.getAction() + " " + opened.getData()));
            }
        }
        game.close();
    }
}
