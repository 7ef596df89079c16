/*
 * Robolectric tests of the calls the game engine makes into the platform layer through GameHelper:
 * device and app queries, links, clipboard, sharing, store review, logging, analytics, the support
 * mail, the exit dialog and the SDK ball's lifecycle. Integer answers come from game.call, which
 * wraps sdkCallFunc and idles the looper. String answers come from GameHelper.callFunc through
 * query. Started intents are read back one at a time from the application's shadow, and analytics
 * are checked through the events lists of FirebaseAnalytics and TDAnalytics.
 */
package com.norvovex.pixelsaga.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.game.core.GameHelper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.norvovex.sdk.HFSdkListener;
import com.norvovex.sdk.R;
import com.norvovex.sdk.manager.SdkManager;
import com.norvovex.sdk.view.MainView;

import cn.thinkingdata.analytics.TDAnalytics;

import java.io.File;
import java.io.FileWriter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class EngineCallsTest {
    private GameHarness game;

    @After
    public void tearDown() {
        game.close();
    }

    /**
     * The unused arguments are passed as empty strings and zeros; an unknown name answers ""
     * (checked at the end of the first test).
     */
    private static String query(String name) {
        return GameHelper.callFunc(name, "", 0, 0f, "");
    }

    /**
     * Each call pops one intent, and null means nothing more was started, which the share and
     * review checks rely on.
     */
    private static Intent nextStarted() {
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void engineQueriesAnswerFromTheDevice() throws Exception {
        game = new GameHarness();
        // Registers 1000 blocks in total, 400 free and 500 available. With the shadow's 4096-byte
        // blocks, free space is 500*4096/1024 = 2000 and total space is 4000, so free space counts
        // available blocks in KB.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 500);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 2048*1024 bytes is answered as 2048, so memory is reported in units of 1024 bytes.
        memory.availMem = 2048L * 1024;
        memory.totalMem = 8192L * 1024;
        shadowOf((ActivityManager) game.activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        ((WifiManager) game.activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);

        assertEquals(500 * 4096 / 1024, game.call("getFreeSpace", ""));
        assertEquals(1000 * 4096 / 1024, game.call("getTotalSpace", ""));
        assertEquals(2048, game.call("availMem", ""));
        assertEquals(8192, game.call("totalMem", ""));
        assertEquals(WifiManager.WIFI_STATE_DISABLED, game.call("getWifiState", ""));
        // These integer answers work as flags: 1 for yes and 0 for no, while an unknown function
        // answers -1.
        assertEquals(1, game.call("isSwitchPlatformAccountsAvailable", ""));
        assertEquals(0, game.call("hasAccountCenterView", ""));
        assertEquals(-1, game.call("noSuchFunction", ""));

        assertEquals(Build.BRAND + "_" + Build.DEVICE + "(" + Build.MODEL + ")", query("getDeviceModel"));
        assertEquals("Pixel Saga", query("getAppName"));
        assertEquals("com.norvovex.pixelsaga.gp", query("getPackageName"));
        assertEquals("1.0", query("getVersion"));
        assertEquals("android_" + Build.VERSION.RELEASE, query("getOSVersion"));
        assertEquals("GooglePlay", query("getChannelName"));
        assertFalse(query("getUserAgent").isEmpty());
        assertEquals("en-US", query("getDeviceLanguage"));
        // The preset properties come back as JSON that includes the "#carrier" key.
        assertTrue(new JSONObject(query("getTDPresetProperties")).has("#carrier"));
        assertEquals(TDAnalytics.getPresetProperties().carrier, query("carrier_name"));
        assertEquals(TDAnalytics.getDistinctId(), query("getTDDistinctId"));
        assertEquals(game.activity.getIdfa(), query("getIdfa"));
        assertEquals("", query("noSuchQuery"));
    }

    @Test
    public void linksClipboardShareReviewAndLog() throws Exception {
        game = new GameHarness();
        game.useStandInServer();
        game.call("openLink", "https://pixelsaga.example/news");
        assertEquals(Uri.parse("https://pixelsaga.example/news"), nextStarted().getData());

        game.call("clipboardCopyText", "code-42");
        ClipboardManager clipboard = (ClipboardManager) game.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        File picture = new File(game.activity.getFilesDir(), "shot.png");
        try (FileWriter out = new FileWriter(picture)) {
            out.write("png");
        }
        // The argument is "text#path", split on '#'. The file is shared through the package's file
        // provider authority, and a missing file starts nothing.
        game.call("share", "My hero#" + picture.getAbsolutePath());
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.norvovex.pixelsaga.gp.fileprovider", stream.getAuthority());
        game.call("share", "My hero#" + new File(game.activity.getFilesDir(), "missing.png"));
        assertNull(nextStarted());

        // Without the store app the review can't be asked for, so the store page opens instead.
        game.call("reviewInApp", "");
        // The store page is opened through a market URI built from the package name.
        assertEquals("market://details?id=com.norvovex.pixelsaga.gp", nextStarted().getData().toString());
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        // Once the store package is installed, reviewInApp starts no activity.
        shadowOf(game.activity.getPackageManager()).installPackage(store);
        game.call("reviewInApp", "");
        assertNull(nextStarted());

        // The log is cleared first so only the new line can match; "error#boom" gives an
        // error-level entry prefixed with "GameLog:".
        ShadowLog.clear();
        game.call("logPlatform", "error#boom");
        assertTrue(ShadowLog.getLogsForTag(MainActivity.TAG).stream()
                .anyMatch(l -> l.type == Log.ERROR && l.msg.equals("GameLog:boom")));
    }

    @Test
    public void analyticsCallsReachFirebaseAndThinkingData() throws Exception {
        game = new GameHarness();
        game.call("logEvent", "tutorial_done");
        game.call("logFinishAchievement", "a1");
        game.call("logFinishGuide", "g2");
        // Achievement and guide calls log named events whose parameter carries the passed id.
        assertTrue(FirebaseAnalytics.events.stream().anyMatch(e -> e.startsWith("tutorial_done ")));
        assertTrue(FirebaseAnalytics.events.stream().anyMatch(e -> e.startsWith("finish_achievement achievement_id=a1")));
        assertTrue(FirebaseAnalytics.events.stream().anyMatch(e -> e.startsWith("finish_guide guide_id=g2")));

        // The super property, the timed event and the event's own JSON all meet in one tracked
        // event: wave 7, vip 3 and a #duration.
        game.call("trackTDSuperProperties", "{\"vip\":3}");
        game.call("trackTDTimeEvent", "battle");
        game.call("trackTDEvent", "battle#{\"wave\":7}");
        JSONObject battle = TDAnalytics.events.get(TDAnalytics.events.size() - 1);
        assertEquals("battle", battle.getString("#event_name"));
        assertEquals(7, battle.getInt("wave"));
        assertEquals(3, battle.getInt("vip"));
        assertTrue(battle.has("#duration"));
        int count = TDAnalytics.events.size();
        // An argument with three '#' parts, or with text after '#' that is not JSON, tracks
        // nothing, so the count stays the same.
        game.call("trackTDEvent", "a#b#c");
        game.call("trackTDEvent", "a#not json");
        assertEquals(count, TDAnalytics.events.size());

        game.call("trackTDUserSet", "{\"level\":5}");
        // With 1 as the integer argument, level stays 5 while the new key first is added, so this
        // form only sets properties that are not yet set.
        GameHelper.sdkCallFunc("trackTDUserSet", "{\"level\":9,\"first\":\"x\"}", 1, 0f, "");
        assertEquals(5, TDAnalytics.getUserProperties().getInt("level"));
        assertEquals("x", TDAnalytics.getUserProperties().getString("first"));
    }

    @Test
    public void supportMailExitDialogAndTeardown() throws Exception {
        game = new GameHarness();
        game.login();
        // MainView is built directly to reach its support link after login.
        MainView main = Robolectric.buildActivity(MainView.class).setup().get();
        main.findViewById(R.id.support_txt).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        String uri = mail.getData().toString();
        // The mail body starts with "User ID:", the current user id and CRLF, all URL-encoded.
        assertTrue(uri, uri.startsWith("mailto:support@pixelsaga.example?body=User%20ID%3A"
                + com.norvovex.sdk.manager.UserManager.getInstance().getCurrentUserId() + "%0D%0A"));

        // A one-element array lets the anonymous listener record which callback ran.
        final String[] answer = {null};
        SdkManager.getInstance().showExitDialog(game.activity, "Quit", "Leave the game?", new HFSdkListener.IExitListener() {
            @Override
            public void exitSuccess(String msg) {
                answer[0] = "exit";
            }

            @Override
            public void exitCancel() {
                answer[0] = "cancel";
            }
        });
        // The negative button maps to exitCancel.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        GameHarness.idle();
        assertEquals("cancel", answer[0]);

        // Pausing hides the SDK ball; destroying the game's activity takes it away.
        android.view.ViewGroup content = game.activity.findViewById(android.R.id.content);
        // As in the account tests, the ball is the content view's last child.
        android.view.View ball = content.getChildAt(content.getChildCount() - 1);
        game.controller.pause();
        assertEquals(android.view.View.GONE, ball.getVisibility());
        game.controller.resume();
        assertEquals(android.view.View.VISIBLE, ball.getVisibility());
        // Destroying the activity detaches the ball from its parent.
        game.controller.pause().stop().destroy();
        assertNull(ball.getParent());
        // The server is stopped and a fresh harness is assigned so that tearDown closes a live
        // activity and server rather than the ones already destroyed here.
        game.server.stop();
        game = new GameHarness();
    }
}
