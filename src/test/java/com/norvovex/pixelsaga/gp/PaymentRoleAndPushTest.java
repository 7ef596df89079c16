/*
 * Drives the SDK through GameHarness under Robolectric. Each test builds a harness, logs in,
 * passes '#'-separated role and top-up strings to game.call, then polls with await for what
 * reached the server (roles, orders, push tokens) or the analytics, push and billing stubs.
 * Payment routing follows the server's appInfo, which a test shapes in the harness constructor or
 * changes mid-test with itemIds.
 */
package com.norvovex.pixelsaga.gp;

import static com.norvovex.pixelsaga.gp.GameHarness.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.game.core.GameHelper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonArray;
import com.norvovex.sdk.R;
import com.norvovex.sdk.manager.UserManager;
import com.norvovex.sdk.view.OpView;
import com.norvovex.sdk.view.WebView;
import com.onesignal.OneSignal;

import cn.thinkingdata.analytics.TDAnalytics;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdkserver.SdkApiServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentRoleAndPushTest {
    /**
     * Role record as submitPlatformData takes it: the assertions below read report type 3 in the
     * first field, role id r1 in the third, name Hero in the fourth and level 12 in the seventh.
     */
    private static final String ROLE = "3#1#r1#Hero#S1#x#12#x#0";
    /**
     * Top-up record: o1 comes back as the order's cpOrderId, gem_1 as its goodsId and as the web
     * URL's productId, and 0.99 as payAmount.
     */
    private static final String TOPUP = "o1#r1#1#gem_1#0.99#USD#ext";
    private GameHarness game;

    /**
     * Runs after every test, failed ones included, so each test must assign game before anything
     * in it can fail.
     */
    @After
    public void tearDown() {
        game.close();
    }

    /**
     * Gson's add replaces an existing member, so calling this again during a test swaps the item
     * id list rather than extending it.
     */
    private static void itemIds(SdkApiServer server, int... ids) {
        JsonArray array = new JsonArray();
        for (int id : ids) {
            array.add(id);
        }
        server.appInfo.add("itemids", array);
    }

    /**
     * Waits until the server holds exactly one order; tests clear the map before a second top-up
     * so that this one order is the new one.
     */
    private SdkApiServer.Order onlyOrder() {
        assertTrue(await(() -> game.server.orders.size() == 1));
        return game.server.orders.values().iterator().next();
    }

    @Test
    public void enteringTheGameReportsTheRoleAndTagsPush() throws Exception {
        game = new GameHarness();
        // Granted for the push side of role reporting; the push test below shows the gameserver
        // tag absent once this permission is denied.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        game.login();
        game.call("submitPlatformData", ROLE);
        String userId = UserManager.getInstance().getCurrentUserId();
        assertTrue(await(() -> game.server.roles.containsKey(userId)));
        assertEquals("r1", game.server.roles.get(userId).get("roleId").getAsString());
        assertEquals("Hero", game.server.roles.get(userId).get("roleName").getAsString());
        assertEquals("12", game.server.roles.get(userId).get("level").getAsString());
        assertEquals("r1_rc_1", TDAnalytics.getSuperProperties().getString("chr_id"));
        // The level arrives as the string "12" but is kept as an integer super property.
        assertEquals(12, TDAnalytics.getSuperProperties().getInt("chr_level"));
        assertEquals("1", OneSignal.getUser().getTags().get("gameserver"));
        assertTrue(FirebaseAnalytics.events.stream().anyMatch(e -> e.startsWith("enter_game ")));

        // Type 4 is a level-up event; a type outside 2-4 only updates the super properties.
        game.call("submitPlatformData", "4#1#r1#Hero#S1#x#13#x#1");
        assertTrue(FirebaseAnalytics.events.stream().anyMatch(e -> e.startsWith("level_up ")));
        // Cleared so the empty check below sees only what the type 1 report produces.
        FirebaseAnalytics.events.clear();
        game.call("submitPlatformData", "1#1#r1#Hero#S1#x#14#x#1");
        assertEquals(14, TDAnalytics.getSuperProperties().getInt("chr_level"));
        assertTrue(FirebaseAnalytics.events.isEmpty());
    }

    @Test
    public void storePurchaseIsConfirmedWithTheServerAndConsumed() throws Exception {
        game = new GameHarness();
        game.login();
        game.call("submitPlatformData", ROLE);

        // The store answers unpaid: the flow is cancelled and the order stays open.
        game.call("topup", TOPUP);
        SdkApiServer.Order order = onlyOrder();
        assertEquals("gem_1", order.goodsId);
        assertEquals("o1", order.cpOrderId);
        // Gives the store's cancelled answer time to arrive; the order must still be unpaid
        // afterwards.
        GameHarness.settle(500);
        assertFalse(order.paid);

        game.server.orders.clear();
        // Makes the billing stub's next launchBillingFlow deliver a purchase instead of a cancel.
        BillingClient.completeNextPurchase();
        game.call("topup", TOPUP);
        SdkApiServer.Order paid = onlyOrder();
        assertTrue(await(() -> paid.paid));
        // A second client sees the same static store as the game's own client, so an empty
        // purchase list means the game consumed the purchase after the server marked it paid.
        BillingClient probe = BillingClient.newBuilder(game.activity).setListener((r, p) -> { }).build();
        assertTrue(await(() -> {
            // Stays -1 until the callback runs during idle, so the poll cannot pass before the
            // answer arrives.
            final int[] owned = {-1};
            probe.queryPurchasesAsync(null, (r, list) -> owned[0] = list.size());
            GameHarness.idle();
            return owned[0] == 0;
        }));
    }

    @Test
    public void ordersForOtherItemsGoToTheWeb() throws Exception {
        game = new GameHarness(s -> itemIds(s, 17));
        game.login();
        game.call("submitPlatformData", ROLE);
        game.call("topup", TOPUP);
        onlyOrder();
        Application app = RuntimeEnvironment.getApplication();
        // With item id 17 configured, the payment opens an ACTION_VIEW intent for the server's
        // order page, carrying the item id and the top-up's product id and amount as query
        // parameters.
        assertTrue(await(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        String url = browser.getData().toString();
        assertTrue(url, url.startsWith("https://127.0.0.1:" + game.server.getPort() + "/v1/order/reqserverorder?"));
        assertTrue(url, url.contains("itemid=17") && url.contains("productId=gem_1") && url.contains("payAmount=0.99"));

        game.server.orders.clear();
        // Item id 5 turns the same top-up into the SDK's own WebView, whose data extra holds the
        // order query.
        itemIds(game.server, 5);
        game.call("topup", TOPUP);
        onlyOrder();
        assertTrue(await(() -> shadowOf(app).peekNextStartedActivity() != null));
        WebView web = game.next(WebView.class);
        assertTrue(web.getIntent().getStringExtra("data").contains("itemid=5"));
        web.findViewById(R.id.close_img).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void inGameFlagRoutesPaymentThroughTheChooser() throws Exception {
        game = new GameHarness(s -> {
            itemIds(s, 18, 17);
            s.appInfo.addProperty("flag", 1);
        });
        game.login();
        game.call("submitPlatformData", ROLE);
        game.call("setGameFlag", "1");
        game.call("topup", TOPUP);
        OpView chooser = game.next(OpView.class);
        // The chooser's buttons use the item ids as view ids, so 17 picks the web item, and no
        // order is created on that path.
        chooser.findViewById(17).performClick();
        Intent browser = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(browser.getData().toString().contains("itemid=17"));
        assertTrue(game.server.orders.isEmpty());

        // Without the flag the configured 18 goes straight to an order.
        game.call("setGameFlag", "0");
        game.call("topup", TOPUP);
        onlyOrder();
    }

    @Test
    public void pushRegistersItsTokenAndReportsClicksAndPermission() throws Exception {
        game = new GameHarness();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        game.login();
        assertNull(GameHelper.callFunc("getPushId", "", 0, 0f, ""));
        // In the background the subscription opts in and its token reaches the server.
        game.controller.pause();
        assertTrue(await(() -> !game.server.pushTokens.isEmpty()));
        String pushId = game.server.pushTokens.keySet().iterator().next();
        assertEquals(pushId, GameHelper.callFunc("getPushId", "", 0, 0f, ""));

        // Simulates a click on a notification with a template id and title, both of which must
        // appear in the notification_click event.
        OneSignal.getNotifications().open("tpl-7", "Daily reward");
        assertTrue(FirebaseAnalytics.events.stream().anyMatch(e -> e.startsWith("notification_click template_id=tpl-7 title=Daily reward")));
        // Denying the permission makes getPushId return an empty string rather than null, reports
        // permission=false and removes the gameserver tag.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertEquals("", GameHelper.callFunc("getPushId", "", 0, 0f, ""));
        assertTrue(FirebaseAnalytics.events.stream().anyMatch(e -> e.startsWith("notification_permission permission=false")));
        assertNull(OneSignal.getUser().getTags().get("gameserver"));
    }
}
