package com.norvovex.pixelsaga.gp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.game.core.GameHelper;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.usercentrics.sdk.Usercentrics;

import cn.thinkingdata.analytics.TDAnalytics;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lib.LuaBridge;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import sdkserver.SdkApiServer;

/**
 * Plays the engine's part: the SDK API stand-in server, MainActivity, the calls the game makes
 * and the main looper, idled until the answers arrive. Used by the start and by the tests.
 */
public class GameHarness {
    public final SdkApiServer server;
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;

    public GameHarness() throws Exception {
        this(server -> { });
    }

    /** beforeLaunch runs once the stand-ins are fresh, before MainActivity is created. */
    public GameHarness(java.util.function.Consumer<SdkApiServer> beforeLaunch) throws Exception {
        resetProcess();
        server = new SdkApiServer(0);
        for (String id : server.goods.keySet()) {
            BillingClient.catalogue.put(id, "$" + server.goods.get(id));
        }
        beforeLaunch.accept(server);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /** Forgets what an earlier run in this process left in the singletons and the stand-ins. */
    static void resetProcess() throws Exception {
        for (String name : new String[]{"com.norvovex.sdk.manager.SdkManager", "com.norvovex.sdk.manager.UserManager",
                "com.norvovex.sdk.manager.LoginManager", "com.norvovex.sdk.manager.BillingManager"}) {
            setStatic(Class.forName(name), "instance", null);
        }
        setStatic(MainActivity.class, "initTimes", 0);
        setStatic(MainActivity.class, "UPATE_CANCEL_TIMES", 0);
        setStatic(account.ServerApi.class, "baseUrl", null);
        setStatic(account.ServerApi.class, "hosts", null);
        setStatic(com.onesignal.OneSignal.class, "user", new com.onesignal.OneSignal.User());
        LuaBridge.calls.clear();
        BillingClient.resetStore();
        FirebaseAnalytics.events.clear();
        FirebaseRemoteConfig.serverValues.clear();
        TDAnalytics.events.clear();
        Usercentrics.services.clear();
        AppUpdateManagerFactory.storeVersionCode = 0;
        AppUpdateManagerFactory.finishUpdate();
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The engine's sdkCallFunc with its string argument. */
    public int call(String name, String arg) {
        int result = GameHelper.sdkCallFunc(name, arg, 0, 0f, "");
        idle();
        return result;
    }

    /** Points the SDK at the stand-in server, as the game does with switchPlatIps. */
    public void useStandInServer() {
        call("switchPlatIps", "127.0.0.1:" + server.getPort());
        await(() -> lastCall("callGameInitialize") != null);
    }

    /** Init against the stand-in, then the game's login; returns the result the game got. */
    public String login() {
        useStandInServer();
        call("loginPlatformAccount", "");
        await(() -> lastCall("callGameLoginResult") != null);
        return lastCall("callGameLoginResult");
    }

    /** The next activity the app started, created and shown. */
    public <T extends android.app.Activity> T next(Class<T> type) {
        android.content.Intent intent = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .getNextStartedActivity();
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return screen;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds; false after ten seconds without it. */
    public static boolean await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Idles the main looper for a while, for answers that may or may not come. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        await(() -> System.currentTimeMillis() > end);
    }

    /** The last call of that name the game received ("name code param"), or null. */
    public static String lastCall(String name) {
        for (int i = LuaBridge.calls.size() - 1; i >= 0; i--) {
            if (LuaBridge.calls.get(i).startsWith(name + " ")) {
                return LuaBridge.calls.get(i);
            }
        }
        return null;
    }

    public void close() {
        controller.pause().stop().destroy();
        server.stop();
    }
}
