/*
 * Robolectric tests that drive the account screens through GameHarness. Engine calls start each
 * flow, and game.next takes each expected screen from the next started activity. Fields are filled
 * with type and buttons pressed with click. Results are read from toasts, from UserManager and
 * from the callGameLoginResult message the game receives. The first test walks terms, sign-up, a
 * failed sign-in, password recovery and reset; the second binds a guest from the account centre
 * and changes its password.
 */
package com.norvovex.pixelsaga.gp;

import static com.norvovex.pixelsaga.gp.GameHarness.await;
import static com.norvovex.pixelsaga.gp.GameHarness.lastCall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvovex.sdk.R;
import com.norvovex.sdk.manager.UserManager;
import com.norvovex.sdk.view.AccountView;
import com.norvovex.sdk.view.ChangePassView;
import com.norvovex.sdk.view.ConnectView;
import com.norvovex.sdk.view.FindPassView;
import com.norvovex.sdk.view.MainView;
import com.norvovex.sdk.view.PolicyView;
import com.norvovex.sdk.view.ResetPassView;
import com.norvovex.sdk.view.SignInView;
import com.norvovex.sdk.view.SignupView;

import org.cocos2dx.lib.LuaBridge;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    private GameHarness game;

    @After
    public void tearDown() {
        game.close();
    }

    /**
     * The cast means the id must name a TextView or a subclass such as an EditText.
     */
    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /**
     * Idling after the click runs the work the click posted to the main looper before the test
     * checks anything.
     */
    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        GameHarness.idle();
    }

    /**
     * Waits up to ten seconds for a login result, then clears LuaBridge.calls so that the next
     * awaitLogin can only see a newer result.
     */
    private String awaitLogin() {
        assertTrue(await(() -> lastCall("callGameLoginResult") != null));
        String result = lastCall("callGameLoginResult");
        LuaBridge.calls.clear();
        return result;
    }

    @Test
    public void signUpSignInAndResetThePassword() throws Exception {
        // With is_show_list set to 1, login opens MainView instead of logging in a guest; website
        // is the page the policy screen loads.
        game = new GameHarness(s -> {
            s.appInfo.addProperty("is_show_list", 1);
            s.appInfo.addProperty("website", "https://pixelsaga.example/terms");
        });
        game.useStandInServer();
        game.call("loginPlatformAccount", "");
        MainView main = game.next(MainView.class);
        TextView terms = main.findViewById(R.id.check_txt);
        android.text.Spanned text = (android.text.Spanned) terms.getText();
        // The test takes the first clickable span in the terms text, which must cover exactly the
        // policy words.
        android.text.style.ClickableSpan link = text.getSpans(0, text.length(), android.text.style.ClickableSpan.class)[0];
        assertEquals("Terms and Policies", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
        link.onClick(terms);
        PolicyView policy = game.next(PolicyView.class);
        assertEquals("https://pixelsaga.example/terms", shadowOf((WebView) policy.findViewById(R.id.webview_center)).getLastLoadedUrl());
        click(policy, R.id.close_img);
        main = game.next(MainView.class);
        // Login stays disabled and sign-up only shows a toast until the terms box is ticked.
        assertFalse(main.findViewById(R.id.login_button).isEnabled());
        click(main, R.id.signup_button);
        assertEquals("Please agree to the terms and policies first.", ShadowToast.getTextOfLatestToast());
        click(main, R.id.check_btn);
        assertTrue(main.findViewById(R.id.login_button).isEnabled());
        click(main, R.id.signup_button);

        SignupView signup = game.next(SignupView.class);
        type(signup, R.id.email_txt, "hero@mail.example");
        type(signup, R.id.new_pwd_txt, "abc123");
        // A confirmation that differs by one character must be refused before any request is sent.
        type(signup, R.id.confirm_new_pwd_txt, "abc124");
        click(signup, R.id.signup_button);
        assertEquals("The passwords do not match.", ShadowToast.getTextOfLatestToast());
        type(signup, R.id.confirm_new_pwd_txt, "abc123");
        click(signup, R.id.signup_button);
        // The result reads "callGameLoginResult code id#...". For example, "callGameLoginResult 1
        // u7#GooglePlay#..." splits on spaces to "u7#GooglePlay#...", and then on '#' to "u7".
        String userId = awaitLogin().split(" ")[2].split("#")[0];
        assertFalse(UserManager.getInstance().isGuest(userId));

        // SignInView is built directly rather than taken with game.next, since nothing has started
        // it.
        Activity signIn = org.robolectric.Robolectric.buildActivity(SignInView.class).setup().get();
        type(signIn, R.id.email_txt, "hero@mail.example");
        type(signIn, R.id.password_txt, "wrong1");
        click(signIn, R.id.login_button);
        // A wrong password reports code 0 to the game and also shows a toast.
        assertEquals("callGameLoginResult 0 Login fail", awaitLogin());
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());

        click(signIn, R.id.forget_txt);
        FindPassView find = game.next(FindPassView.class);
        type(find, R.id.email_txt, "hero@mail.example");
        click(find, R.id.send_button);
        // The server keeps the code it sent per email, so the test can read it back and type it.
        assertTrue(await(() -> game.server.codes.containsKey("hero@mail.example")));
        type(find, R.id.code_txt, game.server.codes.get("hero@mail.example"));
        click(find, R.id.confirm_button);
        assertTrue(await(() -> find.isFinishing()));

        ResetPassView reset = game.next(ResetPassView.class);
        type(reset, R.id.new_pwd_txt, "xyz789");
        type(reset, R.id.confirm_new_pwd_txt, "xyz789");
        // The base URL is pointed at port 1 on loopback so the reset request fails and reports
        // code 0; after the URL is restored, the same screen succeeds on a second press.
        String api = account.ServerApi.getBaseUrl();
        account.ServerApi.setBaseUrl("https://127.0.0.1:1");
        click(reset, R.id.ret_pwd_button);
        assertEquals("callGameLoginResult 0 Login fail", awaitLogin());
        account.ServerApi.setBaseUrl(api);
        click(reset, R.id.ret_pwd_button);
        assertTrue(await(reset::isFinishing));

        // Signing in with the new password finishes the screen, which proves the reset took
        // effect.
        Activity again = org.robolectric.Robolectric.buildActivity(SignInView.class).setup().get();
        type(again, R.id.email_txt, "hero@mail.example");
        type(again, R.id.password_txt, "xyz789");
        click(again, R.id.login_button);
        assertTrue(await(again::isFinishing));
    }

    @Test
    public void accountCentreBindsTheGuestAndChangesItsPassword() throws Exception {
        game = new GameHarness();
        game.login();
        String guestId = UserManager.getInstance().getCurrentUserId();

        // The SDK ball is on the game's screen after login; the game can hide it.
        ViewGroup content = game.activity.findViewById(android.R.id.content);
        // The ball is taken as the last child of the content view, where the SDK adds it after
        // login.
        View ball = content.getChildAt(content.getChildCount() - 1);
        // "0" hides the ball and "1" shows it again.
        game.call("showAccountAssistant", "0");
        assertEquals(View.GONE, ball.getVisibility());
        game.call("showAccountAssistant", "1");
        assertEquals(View.VISIBLE, ball.getVisibility());
        ball.performClick();

        AccountView account = game.next(AccountView.class);
        assertEquals("Guest " + guestId, ((TextView) account.findViewById(R.id.user_name)).getText().toString());
        click(account, R.id.account_layout);
        // AccountView does not expose its drop-down, so the popup field is read by reflection.
        java.lang.reflect.Field popup = AccountView.class.getDeclaredField("popup");
        popup.setAccessible(true);
        PopupWindow dropDown = (PopupWindow) popup.get(account);
        assertTrue(dropDown.isShowing());
        // The drop-down has one row, because only the guest has been saved.
        assertEquals(1, ((ViewGroup) dropDown.getContentView()).getChildCount());
        click(account, R.id.bind_button);

        ConnectView connect = game.next(ConnectView.class);
        type(connect, R.id.email_txt, "guest@mail.example");
        type(connect, R.id.new_pwd_txt, "abc123");
        type(connect, R.id.confirm_new_pwd_txt, "abc123");
        click(connect, R.id.bind_button);
        assertTrue(await(connect::isFinishing));
        // After binding, the current user carries the email and the same id is no longer a guest.
        assertEquals("guest@mail.example", UserManager.getInstance().getCurrentUser().getEmail());
        assertFalse(UserManager.getInstance().isGuest(guestId));

        game.call("switchingPlatformAccounts", "");
        AccountView bound = game.next(AccountView.class);
        // A bound account gets no bind button when the account centre is reopened.
        assertEquals(View.GONE, bound.findViewById(R.id.bind_button).getVisibility());
        click(bound, R.id.reset_pwd_button);
        ChangePassView change = game.next(ChangePassView.class);
        type(change, R.id.old_pwd_txt, "abc123");
        // "abc" has 3 characters, below the 6 that the toast names.
        type(change, R.id.new_pwd_txt, "abc");
        click(change, R.id.ret_pwd_button);
        assertEquals("A password has 6 to 20 letters or digits.", ShadowToast.getTextOfLatestToast());
        type(change, R.id.new_pwd_txt, "new456");
        type(change, R.id.confirm_new_pwd_txt, "new456");
        click(change, R.id.ret_pwd_button);
        assertTrue(await(change::isFinishing));

        // Logging out returns to the login screen.
        click(bound, R.id.logout_button);
        game.next(MainView.class);
    }
}
