/*
 * Robolectric tests of the update check, the Cocos cache cleanup, account switching, request
 * signing and several helpers. Each test creates a GameHarness, sometimes setting stub values such
 * as the store's version or remote config first. It then drives the activity or game.call, runs
 * the main looper with idle or await, and checks launched activities, dialogs, preferences or
 * server answers. tearDown closes only the harness game holds last, so a test that replaces it
 * closes the earlier one itself.
 */
package com.norvovex.pixelsaga.gp;

import static com.norvovex.pixelsaga.gp.GameHarness.await;
import static com.norvovex.pixelsaga.gp.GameHarness.lastCall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.TextView;

import app.support.DeviceInfo;
import app.support.DisplayUtil;
import app.support.HttpUtil;
import app.support.PayloadCodec;
import app.support.SignHelper;

import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.norvovex.sdk.R;
import com.norvovex.sdk.utils.JsonUtil;
import com.norvovex.sdk.utils.SPUtil;
import com.norvovex.sdk.view.SignupView;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdatesAndRulesTest {
    private GameHarness game;

    @After
    public void tearDown() {
        game.close();
    }

    /**
     * Takes the next activity started for a result, or null when none is pending; taking it means
     * a later call sees only a newer launch.
     */
    private android.content.Intent nextForResult() {
        android.content.Intent intent = shadowOf(game.activity).peekNextStartedActivityForResult() == null
                ? null : shadowOf(game.activity).getNextStartedActivityForResult().intent;
        return intent;
    }

    @Test
    public void forcedUpdateRelaunchesOnceThenAsksAndFallsBackToAnErrorWithoutAStore() throws Exception {
        // Set in the configurer so the store offers version 2 and remote config forces the update
        // before the activity starts.
        game = new GameHarness(s -> {
            AppUpdateManagerFactory.storeVersionCode = 2;
            FirebaseRemoteConfig.serverValues.put("force_update", "true");
        });
        // Gaining window focus starts the update check.
        game.activity.onWindowFocusChanged(true);
        GameHarness.idle();
        assertEquals(1, SPUtil.getInt(game.activity, "game_vercode", 0));
        android.content.Intent update = nextForResult();
        assertEquals(AppUpdateManagerFactory.ACTION_UPDATE, update.getAction());

        // After the first update is cancelled, the update is launched once more.
        AppUpdateManagerFactory.finishUpdate();
        shadowOf(game.activity).receiveResult(update, Activity.RESULT_CANCELED, null);
        GameHarness.idle();
        update = nextForResult();
        assertEquals(AppUpdateManagerFactory.ACTION_UPDATE, update.getAction());

        // A second cancel launches nothing further; the update_tips dialog appears instead, and
        // its neutral button ends in the open_play_store_fail message.
        AppUpdateManagerFactory.finishUpdate();
        shadowOf(game.activity).receiveResult(update, Activity.RESULT_CANCELED, null);
        GameHarness.idle();
        assertNull(nextForResult());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.activity.getString(R.string.update_tips), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        GameHarness.idle();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.activity.getString(R.string.open_play_store_fail), shadowOf(error).getMessage().toString());
    }

    @Test
    public void noUpdateWithoutAnOfferOrWhenUpdatesAreSwitchedOff() throws Exception {
        // With check_update off nothing launches, even though the store offers version 2; the
        // second harness, with default config, also launches nothing.
        game = new GameHarness(s -> FirebaseRemoteConfig.serverValues.put("check_update", "false"));
        AppUpdateManagerFactory.storeVersionCode = 2;
        game.activity.onWindowFocusChanged(true);
        GameHarness.idle();
        assertNull(nextForResult());
        game.close();
        game = new GameHarness();
        game.activity.onWindowFocusChanged(true);
        GameHarness.idle();
        assertNull(nextForResult());
    }

    @Test
    public void cocosCacheIsCleanedOncePerNewerVersion() throws Exception {
        game = new GameHarness();
        // The cleanup must remove the whole files/assets directory, not only this file.
        File assets = new File(game.activity.getFilesDir(), "assets/hot/main.lua");
        assertTrue(assets.getParentFile().mkdirs() && assets.createNewFile());
        SharedPreferences cocos = game.activity.getSharedPreferences("Cocos2dxPrefsFile", 0);
        // Only local_version may be removed from the Cocos preferences; player must survive.
        cocos.edit().putString("local_version", "1.2").putString("player", "kept").commit();

        game.call("cleanCocosCache", "");
        assertFalse(assets.exists());
        assertFalse(new File(game.activity.getFilesDir(), "assets").exists());
        assertFalse(cocos.contains("local_version"));
        assertEquals("kept", cocos.getString("player", null));
        // The cleanup records a non-empty clean_game_cache_1 entry.
        assertFalse(SPUtil.getString(game.activity, "clean_game_cache_1", "").isEmpty());

        // Once per version: a second call leaves the files alone.
        assertTrue(assets.getParentFile().mkdirs() && assets.createNewFile());
        game.call("cleanCocosCache", "");
        assertTrue(assets.exists());
    }

    @Test
    public void anotherAccountLoggingInIsReportedAsASwitch() throws Exception {
        game = new GameHarness();
        // Login results read "callGameLoginResult <code> <data>"; the comparison below takes the
        // first '#'-field of the data.
        String first = game.login();
        assertTrue(first.startsWith("callGameLoginResult 1 "));
        // A second account signs up through its own SignupView while the first session is active.
        SignupView signup = Robolectric.buildActivity(SignupView.class).setup().get();
        ((TextView) signup.findViewById(R.id.email_txt)).setText("second@mail.example");
        ((TextView) signup.findViewById(R.id.new_pwd_txt)).setText("abc123");
        ((TextView) signup.findViewById(R.id.confirm_new_pwd_txt)).setText("abc123");
        signup.findViewById(R.id.signup_button).performClick();
        assertTrue(await(() -> lastCall("callGameSwitchedAccount") != null));
        String switched = lastCall("callGameSwitchedAccount");
        assertTrue(switched, switched.startsWith("callGameSwitchedAccount 2 "));
        assertFalse(switched.split(" ")[2].split("#")[0].equals(first.split(" ")[2].split("#")[0]));
    }

    @Test
    public void requestsAreSignedAndTheServerRefusesATamperedOne() throws Exception {
        game = new GameHarness();
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("b", "2");
        params.put("a", "1");
        // buildSignedBody wraps the whole map into one PayloadCodec-encoded data field, which also
        // carries the sign.
        FormBody body = (FormBody) HttpUtil.buildSignedBody(params);
        assertEquals("data", body.name(0));
        JSONObject json = new JSONObject(PayloadCodec.decode(body.value(0)));
        // The expected sign joins the values in key order (1 before 2, though b was put first),
        // then the device language and the literal YOUR_SIGN_KEY, and hashes the result with
        // SignHelper.sign.
        assertEquals(SignHelper.sign("12" + DeviceInfo.getLanguage() + "YOUR_SIGN_KEY"), json.getString("sign"));

        String url = "https://127.0.0.1:" + game.server.getPort() + "/v1/user/init";
        OkHttpClient client = new OkHttpClient();
        params.put("appid", "x");
        // Any sign left in the map is removed before each rebuild so it cannot feed into the next
        // signature.
        params.remove("sign");
        JSONObject good = post(client, url, HttpUtil.buildSignedBody(params));
        assertEquals(0, good.getInt("errorCode"));
        params.remove("sign");
        FormBody signed = (FormBody) HttpUtil.buildSignedBody(params);
        // appid is changed after signing and the body re-encoded, so the sign no longer matches
        // and the server answers errorCode 1.
        JSONObject tampered = new JSONObject(PayloadCodec.decode(signed.value(0))).put("appid", "y");
        JSONObject refused = post(client, url, new FormBody.Builder().add("data", PayloadCodec.encode(tampered.toString())).build());
        assertEquals(1, refused.getInt("errorCode"));
    }

    /**
     * Responses come back PayloadCodec-encoded like the requests; try-with-resources closes each
     * response.
     */
    private static JSONObject post(OkHttpClient client, String url, okhttp3.RequestBody body) throws Exception {
        try (Response response = client.newCall(new Request.Builder().url(url).post(body).build()).execute()) {
            return new JSONObject(PayloadCodec.decode(response.body().string()));
        }
    }

    @Test
    public void helpersTheCodeOffers() throws Exception {
        game = new GameHarness();
        Map<String, Object> query = new LinkedHashMap<>();
        query.put("a", "1");
        query.put("b", "x y");
        // Values are not URL-encoded: the space in "x y" stays as it is.
        assertEquals("a=1&b=x y", HttpUtil.buildQueryString(query));
        assertEquals("", HttpUtil.buildQueryString(new LinkedHashMap<>()));
        assertNull(JsonUtil.fromJson("{not json"));
        assertNull(JsonUtil.fromJson("[1,", com.norvovex.sdk.data.model.UserInfo.class));
        assertEquals(42L, JsonUtil.fromJson("{\"tokenExpire\":42}", com.norvovex.sdk.data.model.UserInfo.class).getTokenExpire());
        game.activity.getResources().getDisplayMetrics().density = 1.5f;
        // 3 dp at density 1.5 is 4.5 px, which rounds to 5.
        assertEquals(5, DisplayUtil.dpToPx(game.activity, 3));
        assertEquals("[]", okio.NioSystemFileSystemExternalSyntheticApiModelOutline6.newStringJoiner(",", "[", "]").toString());
        // The message joins the file and the reason with ": ", leaving out the null middle
        // argument.
        assertEquals("f: r", okhttp3.HeadersBuilderExternalSyntheticApiModelOutline0.newNoSuchFileException("f", null, "r").getMessage());
        android.net.Uri uri = android.net.Uri.parse("content://media/x");
        assertEquals(uri, androidx.tracing.ApiModelFactories.newTriggerContentUri(uri, 1).getUri());
    }
}
