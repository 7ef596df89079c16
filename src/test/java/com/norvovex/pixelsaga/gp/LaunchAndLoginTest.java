/*
 * Robolectric tests of launch, platform init and login as the game sees them through GameHarness.
 * They cover consent at first and later launch, the back key, memory trims, init with product
 * prices, host retry and switching, guest and token login, and the show-list path to the login
 * screen. Checks read the messages the game receives with lastCall from LuaBridge.calls, each of
 * the form "name code parameter". tearDown closes the harness only when one was built.
 */
package com.norvovex.pixelsaga.gp;

import static com.norvovex.pixelsaga.gp.GameHarness.await;
import static com.norvovex.pixelsaga.gp.GameHarness.lastCall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentCallbacks2;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.TextView;

import com.norvovex.sdk.R;
import com.norvovex.sdk.manager.UserManager;
import com.norvovex.sdk.view.MainView;
import com.onesignal.OneSignal;
import com.usercentrics.sdk.Usercentrics;

import cn.thinkingdata.analytics.TDAnalytics;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.cocos2dx.lib.LuaBridge;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchAndLoginTest {
    private GameHarness game;

    @After
    public void tearDown() {
        if (game != null) {
            game.close();
        }
    }

    @Test
    public void launchAsksConsentOnceAndPassesItOn() throws Exception {
        // The consent services are added before MainActivity is created, so the first launch shows
        // the banner; accepting it reports code 0 with parameter 0 and turns on push consent.
        game = new GameHarness(s -> Usercentrics.services.addAll(Arrays.asList("_SUFlQuxf", "Gx9iMF__f", "ocv9HNX_g")));
        AlertDialog banner = ShadowAlertDialog.getLatestAlertDialog();
        banner.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GameHarness.idle();
        assertEquals("callGameConsent 0 0", lastCall("callGameConsent"));
        assertTrue(OneSignal.getConsentGiven());
        assertEquals("GooglePlay", TDAnalytics.getSuperProperties().getString("channel"));

        // A later launch reuses the stored answer without a banner.
        game.close();
        // A second harness resets the process singletons, yet no new dialog appears and the game
        // is told parameter 2 for a reused answer.
        game = new GameHarness(s -> Usercentrics.services.add("_SUFlQuxf"));
        assertSame(banner, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("callGameConsent 0 2", lastCall("callGameConsent"));

        // The back key on the game's screen reports callGameExit to the game.
        game.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        GameHarness.idle();
        assertEquals("callGameExit 0 Exit Game", lastCall("callGameExit"));
        // RUNNING_LOW sends nothing; only RUNNING_CRITICAL reports, with a parameter that starts
        // with the trim level, 15.
        game.activity.mTrimMemoryCallback.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertNull(lastCall("callGameMemoryRunningLow"));
        game.activity.mTrimMemoryCallback.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        assertTrue(lastCall("callGameMemoryRunningLow").startsWith("callGameMemoryRunningLow 0 15#"));
    }

    @Test
    public void initReportsSuccessAndProductPrices() throws Exception {
        game = new GameHarness();
        game.useStandInServer();
        assertEquals("callGameInitialize 0 1", lastCall("callGameInitialize"));
        assertEquals("callGameSwitchUrl 0 1", lastCall("callGameSwitchUrl"));
        assertTrue(await(() -> lastCall("callGameSkuDetails") != null));
        String skus = lastCall("callGameSkuDetails");
        // The prices are the ones GameHarness copied from the server's goods into
        // BillingClient.catalogue before launch.
        assertTrue(skus, skus.startsWith("callGameSkuDetails 0 ") && skus.contains("gem_1,$0.99") && skus.contains("gem_2,$4.99"));

        // A MainActivity recreated in the same process builds its own callbacks.
        game.controller.recreate();
        // Calls are cleared so the await below can only see the recreated activity's init result.
        LuaBridge.calls.clear();
        game.call("initializePlatform", "");
        assertTrue(await(() -> lastCall("callGameInitialize") != null));
        assertEquals("callGameInitialize 0 1", lastCall("callGameInitialize"));
    }

    @Test
    public void productConfigFailsWhenTheStoreKnowsNoProduct() throws Exception {
        game = new GameHarness();
        // With the catalogue emptied, the store knows none of the server's products and init
        // reports code 1.
        com.android.billingclient.api.BillingClient.catalogue.clear();
        game.useStandInServer();
        assertTrue(await(() -> lastCall("callGameSkuDetails") != null));
        assertEquals("callGameSkuDetails 1 Sku Detail don't exist", lastCall("callGameSkuDetails"));
    }

    @Test
    public void initRetriesThenSwitchesToAHostThatAnswers() throws Exception {
        game = new GameHarness();
        // The base URL fails on port 1, and the only host is the local server. After retrying,
        // init switches to that host, and the base URL becomes https plus the host even though the
        // failed URL used http.
        account.ServerApi.setBaseUrl("http://127.0.0.1:1");
        account.ServerApi.setHosts(new ArrayList<>(Arrays.asList("127.0.0.1:" + game.server.getPort())));
        game.call("initializePlatform", "");
        assertTrue(await(() -> lastCall("callGameInitialize") != null));
        assertEquals("callGameInitialize 0 1", lastCall("callGameInitialize"));
        assertEquals("callGameSwitchUrl 0 1", lastCall("callGameSwitchUrl"));
        assertEquals("https://127.0.0.1:" + game.server.getPort(), account.ServerApi.getBaseUrl());
    }

    @Test
    public void initReportsFailureWhenTheSwitchFindsNoHost() throws Exception {
        game = new GameHarness();
        // When the only host also fails, init reports code 1 with parameter null.
        account.ServerApi.setBaseUrl("https://127.0.0.1:1");
        account.ServerApi.setHosts(new ArrayList<>(Arrays.asList("127.0.0.1:1")));
        game.call("initializePlatform", "");
        assertTrue(await(() -> lastCall("callGameInitialize") != null));
        assertEquals("callGameInitialize 1 null", lastCall("callGameInitialize"));
    }

    @Test
    public void guestLoginShowsAndSavesTheAccountThenTokenLoginKeepsIt() throws Exception {
        game = new GameHarness();
        game.useStandInServer();
        game.call("loginPlatformAccount", "");
        assertTrue(await(() -> lastCall("callGameLoginResult") != null));
        String result = lastCall("callGameLoginResult");
        String userId = UserManager.getInstance().getCurrentUserId();
        // The parameter is the user id followed by '#'-separated fields that end with the channel,
        // the app id and the platform.
        assertTrue(result, result.startsWith("callGameLoginResult 1 " + userId + "#"));
        assertTrue(result.endsWith("#GooglePlay#YOUR_APP_ID#android"));
        assertTrue(UserManager.getInstance().isGuest(userId));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String email = ((TextView) dialog.findViewById(R.id.email_txt)).getText().toString();
        // A guest gets a generated email: a lowercase letter, nine lowercase letters or digits,
        // and a domain built from the app id.
        assertTrue(email, email.matches("[a-z][a-z0-9]{9}@YOUR_APP_ID\\.com"));
        // A picture named after the user id is written to the external pictures directory in the
        // background, so the test waits for it.
        File picture = new File(game.activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), userId + ".jpg");
        assertTrue(await(picture::exists));

        // The stored user logs in again by token, as the same account.
        LuaBridge.calls.clear();
        game.call("loginPlatformAccount", "");
        assertTrue(await(() -> lastCall("callGameLoginResult") != null));
        assertTrue(lastCall("callGameLoginResult").startsWith("callGameLoginResult 1 " + userId + "#"));
    }

    @Test
    public void showListOpensTheLoginScreenInsteadOfAGuest() throws Exception {
        game = new GameHarness();
        // is_show_list is set after launch but before init, so init still fetches it.
        game.server.appInfo.addProperty("is_show_list", 1);
        game.useStandInServer();
        game.call("loginPlatformAccount", "");
        Intent next = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(MainView.class.getName(), next.getComponent().getClassName());
        // No login result is sent, because the user must now act on the login screen.
        assertNull(lastCall("callGameLoginResult"));
    }
}
