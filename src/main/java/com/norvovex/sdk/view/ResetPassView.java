/*
 * Lets the user set a new password after recovery. The "mail" and "refreshtoken" intent extras are
 * read in onCreate and kept for the submit click. The new password is validated, then passed with
 * the mail and token to ResetPassword, and LoginManager's login listener receives the outcome. The
 * back arrow returns to FindPassView, and the hardware back key is ignored.
 */
package com.norvovex.sdk.view;

import account.ResetPassword;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.hjq.toast.Toaster;
import com.norvovex.sdk.R;
import com.norvovex.sdk.manager.LoginManager;
import com.norvovex.sdk.manager.SdkManager;

import app.support.AppActions;
import app.support.StringUtils;

public class ResetPassView extends Activity
{
    /**
     * Both fields come from intent extras, so they are null when the extra is absent.
     */
    private String mail;
    private String refreshToken;

    private TextView newPasswordText;
    private TextView confirmPasswordText;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.hf_layout_resetpass);

        mail = getIntent().getStringExtra("mail");
        refreshToken = getIntent().getStringExtra("refreshtoken");

        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initViews()
    {
        newPasswordText = findViewById(R.id.new_pwd_txt);
        // The default typeface is set before masking with PasswordTransformationMethod, which
        // keeps the regular font rather than a password-style one.
        newPasswordText.setTypeface(Typeface.DEFAULT);
        newPasswordText.setTransformationMethod(new PasswordTransformationMethod());

        confirmPasswordText = findViewById(R.id.confirm_new_pwd_txt);
        confirmPasswordText.setTypeface(Typeface.DEFAULT);
        confirmPasswordText.setTransformationMethod(new PasswordTransformationMethod());

        findViewById(R.id.ret_pwd_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Validate input, then reset the password
                if (StringUtils.isEmpty(newPasswordText.getText().toString())) {
                    Toaster.show(R.string.hf_txt_new_password_is_empty);
                } else if (!newPasswordText.getText().toString().matches("^([A-Za-z]|[0-9]){6,20}$")) {
                    Toaster.show(R.string.hf_txt_password_tip);
                } else if (StringUtils.isEmpty(confirmPasswordText.getText().toString())) {
                    Toaster.show(R.string.hf_txt_confirm_password_is_empty);
                } else if (!newPasswordText.getText().toString().equals(confirmPasswordText.getText().toString())) {
                    Toaster.show(R.string.hf_txt_password_not_same_tip);
                } else {
                    // The mail and token are sent as read from the intent, with no check here.
                    ResetPassword resetPassword = new ResetPassword(ResetPassView.this, LoginManager.getInstance().getLoginListener());
                    resetPassword.resetPassword(mail, refreshToken, newPasswordText.getText().toString());
                }
            }
        });

        // The support link is hidden unless support mail is required. When shown, it opens the
        // feedback action.
        if (!SdkManager.getInstance().isSupportMailRequired()) {
            findViewById(R.id.support_txt).setVisibility(View.GONE);
        } else {
            findViewById(R.id.support_txt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppActions.sendFeedback(ResetPassView.this);
                }
            });
        }

        // The back arrow starts FindPassView and finishes this screen.
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ResetPassView.this, FindPassView.class);
                ResetPassView.this.startActivity(intent);
                ResetPassView.this.finish();
            }
        });
    }
}
