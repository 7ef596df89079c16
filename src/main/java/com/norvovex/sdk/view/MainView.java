/*
 * Entry screen with sign in, sign up and guest quick start. All three act only when the terms
 * checkbox is checked. If a current user id exists, the checkbox is disabled and a back arrow
 * leads to AccountView. refreshButtons turns the checkbox state and a per-app guest limit into
 * enabled flags. A clickable span in the terms text, placed by per-language character offsets,
 * opens PolicyView. Each navigation starts the next activity and finishes this one, so the back
 * stack does not keep this screen.
 */
package com.norvovex.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.hjq.toast.Toaster;
import com.norvovex.sdk.R;
import com.norvovex.sdk.manager.SdkManager;
import com.norvovex.sdk.manager.UserManager;
import com.norvovex.sdk.manager.LoginManager;

import app.support.AppActions;
import app.support.DeviceInfo;
import app.support.StringUtils;

public class MainView extends Activity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, which Android enforces.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.hf_layout_main);
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super keeps the back key from the default Activity
        // handling, so it does not close this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initViews() {
        // A non-empty user id means someone is already logged in. The checkbox is disabled so its
        // checked state stays as the layout sets it, and the back arrow returns to AccountView.
        if (!StringUtils.isEmpty(UserManager.getInstance().getCurrentUserId())) {
            findViewById(R.id.check_btn).setEnabled(false);
            findViewById(R.id.back_img).setVisibility(View.VISIBLE);
            findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MainView.this, AccountView.class);
                    MainView.this.startActivity(intent);
                    MainView.this.finish();
                }
            });
        } else {
            findViewById(R.id.check_btn).setEnabled(true);
            findViewById(R.id.back_img).setVisibility(View.GONE);
        }

        findViewById(R.id.check_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshButtons();
            }
        });

        // This first refresh also runs isTermsChecked, so opening the screen with the box
        // unchecked shows the terms toast.
        refreshButtons();

        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each button checks the terms again on click and shows the toast if they are
                // unchecked.
                if (isTermsChecked()) {
                    Intent intent = new Intent(MainView.this, SignInView.class);
                    MainView.this.startActivity(intent);
                    MainView.this.finish();
                }
            }
        });
        findViewById(R.id.signup_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isTermsChecked()) {
                    Intent intent = new Intent(MainView.this, SignupView.class);
                    MainView.this.startActivity(intent);
                    MainView.this.finish();
                }
            }
        });
        findViewById(R.id.quickstart_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isTermsChecked()) {
                    LoginManager.getInstance().guestLogin(MainView.this, true);
                }
            }
        });

        if (!SdkManager.getInstance().isSupportMailRequired()) {
            findViewById(R.id.support_txt).setVisibility(View.GONE);
        } else {
            findViewById(R.id.support_txt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppActions.sendFeedback(MainView.this);
                }
            });
        }

        // Range of the clickable terms link inside the localized text
        String language = DeviceInfo.getLanguage();
        // startPos and endPos bound the clickable span, with endPos exclusive. Every branch below
        // overwrites both starting values. The color starts as hf_color_signup and only German
        // switches it to dark gray.
        int startPos = 8;
        int endPos = 0;
        int color = getResources().getColor(R.color.hf_color_signup);

        // Matching is by language prefix. For example, "fr" gives a span over characters 21 to 57.
        if (language.startsWith("fr")) {
            startPos = 21;
            endPos = 58;
        } else if (language.startsWith("de")) {
            startPos = 13;
            endPos = 62;
            color = getResources().getColor(R.color.hf_color_darkgray);
        } else if (language.startsWith("pt")) {
            startPos = 21;
            endPos = 39;
        } else if (language.startsWith("ru")) {
            startPos = 27;
            endPos = 48;
        } else if (language.startsWith("in")) {
            startPos = 33;
            endPos = 54;
        } else if (language.startsWith("zh")) {
            startPos = 8;
            endPos = 17;
        } else if (language.startsWith("ko")) {
            startPos = 3;
            endPos = 23;
        } else if (language.startsWith("ja")) {
            startPos = 0;
            endPos = 15;
        } else if (language.startsWith("es")) {
            startPos = 22;
            endPos = 42;
        } else if (language.startsWith("vi")) {
            startPos = 29;
            endPos = 53;
        } else if (language.startsWith("th")) {
            startPos = 19;
            endPos = 41;
        } else if (language.startsWith("it")) {
            startPos = 21;
            endPos = 43;
        } else {
            // Languages not listed use 25..43.
            startPos = 25;
            endPos = 43;
        }

        TextView termsTextView = findViewById(R.id.check_txt);

        String termsAndPolicy = getString(R.string.hf_txt_terms_and_policy);
        // If the localized text is shorter than endPos, the span ends at the text's end and turns
        // dark gray. For example, a 40-character text with the default range becomes 25..40.
        if (endPos > termsAndPolicy.length()) {
            endPos = termsAndPolicy.length();
            color = getResources().getColor(R.color.hf_color_darkgray);
        }
        // If clamping leaves start past end, the span starts at 0. For example, a 20-character
        // text with the default range becomes 0..20, so the whole text is the link.
        if (startPos > endPos) {
            startPos = 0;
            color = getResources().getColor(R.color.hf_color_darkgray);
        }

        SpannableString sp = new SpannableString(termsAndPolicy);
        // A final copy is needed so the anonymous span can capture the color.
        final int finalColor = color;
        final ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainView.this, PolicyView.class);
                MainView.this.startActivity(intent);
                MainView.this.finish();
            }

            @Override
            public void updateDrawState(TextPaint drawState) {
                super.updateDrawState(drawState);
                drawState.setColor(finalColor);
                // The link keeps the chosen color and has no underline.
                drawState.setUnderlineText(false);
            }
        };
        sp.setSpan(clickableSpan, startPos, endPos, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // A transparent highlight hides the background flash when the link is tapped.
        termsTextView.setHighlightColor(getResources().getColor(android.R.color.transparent));
        termsTextView.setText(sp);
        // LinkMovementMethod is what makes a ClickableSpan respond to taps.
        termsTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Zero existing guests always allow quick start. Otherwise the count must stay below the app's
     * limit: with a limit of 3, counts 1 and 2 pass and 3 fails.
     */
    private boolean isGuestAllowed() {
        int guestCount =  UserManager.getInstance().getGuestCount();
        if (guestCount == 0) {
            return true;
        }
        return guestCount < SdkManager.getInstance().getAppInfo().getEnableMultiGuestAccount();
    }

    /**
     * A false result also shows a toast, so every caller causes that side effect.
     */
    private boolean isTermsChecked() {
        if (!((CheckBox)findViewById(R.id.check_btn)).isChecked()) {
            Toaster.show(R.string.hf_txt_terms_and_policy_tip);
            return false;
        }
        return true;
    }

    /**
     * The limit notice shows when guests are not allowed. Quick start is enabled only when the
     * terms are checked and guests are allowed, while sign in and sign up need only the terms.
     */
    private void refreshButtons() {
        boolean bQuickVisiable = isGuestAllowed();

        View limitTextView = findViewById(R.id.guest_limited);
        if (bQuickVisiable) {
            limitTextView.setVisibility(View.GONE);
        } else {
            limitTextView.setVisibility(View.VISIBLE);
        }

        if (isTermsChecked()) {
            findViewById(R.id.login_button).setEnabled(true);
            findViewById(R.id.signup_button).setEnabled(true);
            if (bQuickVisiable) {
                findViewById(R.id.quickstart_button).setEnabled(true);
            }
            else {
                findViewById(R.id.quickstart_button).setEnabled(false);
            }
        } else {
            findViewById(R.id.login_button).setEnabled(false);
            findViewById(R.id.signup_button).setEnabled(false);
            findViewById(R.id.quickstart_button).setEnabled(false);
        }
    }
}
