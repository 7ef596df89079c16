/*
 * Shows the signed-in account's name with buttons to play, bind an email, change the password or
 * log out. Tapping the name row toggles a dropdown popup. Picking an item closes it and re-reads
 * the current user from UserManager; when there is no user, the screen hands off to MainView and
 * closes. The user's bind status decides whether the bind button or the reset-password button is
 * visible. Each button that opens another screen also finishes this one, and the back key is
 * swallowed.
 */
package com.norvovex.sdk.view;

import account.TokenLogin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.support.AppActions;

import popup.AccountPopupWindow;
import popup.PopupHost;

import com.hjq.toast.Toaster;
import com.norvovex.sdk.R;
import com.norvovex.sdk.data.model.UserInfo;
import com.norvovex.sdk.manager.LoginManager;
import com.norvovex.sdk.manager.SdkManager;
import com.norvovex.sdk.manager.UserManager;

public class AccountView extends Activity implements PopupHost.PopupListener {
    /**
     * Dropdown anchored under accountLayout. It is built once in initViews and must exist before
     * setDropdownExpanded runs.
     */
    private AccountPopupWindow popup;
    private RelativeLayout accountLayout;
    private ImageView arrowIcon;
    /**
     * The open or closed state that the arrow icon and the row background mirror.
     */
    private boolean dropdownOpen = false;

    @Override
    public void onMenuItemSelected(int position) {
        // Closes the dropdown before refreshing so the arrow and background are correct. The
        // refresh then reloads the name and buttons, or leaves for MainView if no user is stored.
        setDropdownExpanded(false);
        refreshBindState();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.hf_layout_accountlist);
        initViews();
    }

    private void initViews() {
        this.arrowIcon = findViewById(R.id.arrow_down);
        // When support mail is off, the link is hidden and gets no click listener.
        if (!SdkManager.getInstance().isSupportMailRequired()) {
            findViewById(R.id.support_txt).setVisibility(View.GONE);
        }
        else {
            findViewById(R.id.support_txt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppActions.sendFeedback(AccountView.this);
                }
            });
        }
        findViewById(R.id.play_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes the stored user by token with the listener saved by LoginManager.login.
                // The screen closes straight away without waiting for the result.
                new TokenLogin(AccountView.this, LoginManager.getInstance().getLoginListener()).loginWithToken();
                finish();
            }
        });
        this.accountLayout = findViewById(R.id.account_layout);
        this.accountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles from the last recorded state, not from whether the popup is actually
                // showing.
                boolean dropdownExpanded = !dropdownOpen;
                setDropdownExpanded(dropdownExpanded);
            }
        });
        findViewById(R.id.bind_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountView.this, ConnectView.class);
                AccountView.this.startActivity(intent);
                finish();
            }
        });
        findViewById(R.id.reset_pwd_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests get a toast instead of the password screen. This check uses the user id,
                // while refreshBindState chooses which buttons to show from bind status.
                if (UserManager.getInstance().isGuest(UserManager.getInstance().getCurrentUserId())) {
                    Toaster.show(R.string.hf_txt_guest_user_cannot_change_pwd);
                } else {
                    Intent intent = new Intent(AccountView.this, ChangePassView.class);
                    AccountView.this.startActivity(intent);
                    finish();
                }
            }
        });
        findViewById(R.id.logout_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logging out here only opens MainView and closes this screen; no user data is
                // touched in this handler.
                Intent intent = new Intent(AccountView.this, MainView.class);
                AccountView.this.startActivity(intent);
                finish();
            }
        });
        // The logout button is looked up again as a TextView so its paint can take the underline
        // flag.
        TextView logoutText = findViewById(R.id.logout_button);
        logoutText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Host and listener are attached before the popup can be shown, because item picks come
        // back through onMenuItemSelected.
        PopupHost host = new PopupHost(this);
        this.popup = new AccountPopupWindow(this);
        this.popup.setHost(host);
        this.popup.setListener(this);
        this.popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.popup.setBackgroundDrawable(getDrawable(R.drawable.hf_shape_bg));
        this.popup.update();
        // Fills in the name and buttons for the first draw. It can finish the screen at once if no
        // user is stored.
        refreshBindState();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super keeps the back key from closing this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return false;
        return super.onKeyDown(keyCode, event);
    }

    private void setDropdownExpanded(boolean expanded) {
        this.dropdownOpen = expanded;
        if (this.dropdownOpen) {
            this.arrowIcon.setImageDrawable(getDrawable(R.drawable.hf_icon_up));
            this.accountLayout.setBackgroundResource(R.drawable.hf_shape_bg);
            // The y offset of -2 lifts the popup two pixels so it overlaps the row's bottom edge.
            this.popup.showAsDropDown(this.accountLayout, 0, -2);
        } else {
            this.arrowIcon.setImageDrawable(getDrawable(R.drawable.hf_icon_down));
            this.accountLayout.setBackgroundResource(R.drawable.hf_selector_bg);
        }
    }

    private void refreshBindState() {
        UserInfo currentUser = UserManager.getInstance().getCurrentUser();
        // With no current user there is nothing to show, so the screen opens MainView and stops
        // before reading any fields.
        if (currentUser == null) {
            startActivity(new Intent(this, MainView.class));
            finish();
            return;
        }
        String name = "";
        int bindStatus = currentUser.getBindStatus();
        name = UserManager.getInstance().getCurrentUser().getShowName();
        // A bind status of 0 or 1 shows Bind and hides Reset password; any other value does the
        // reverse. For example, status 2 hides the bind button.
        if (bindStatus != 0 && bindStatus != 1) {
            findViewById(R.id.bind_button).setVisibility(View.GONE);
            findViewById(R.id.reset_pwd_button).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.bind_button).setVisibility(View.VISIBLE);
            findViewById(R.id.reset_pwd_button).setVisibility(View.GONE);
        }
        ((TextView)findViewById(R.id.user_name)).setText(name);
    }
}
