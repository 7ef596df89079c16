/*
 * Full-screen sign-up Activity. The button checks, in order: e-mail present, e-mail form, password
 * present, password rule, and matching confirmation. The first failure shows a toast and stops.
 * Only when every check passes does EmailRegister receive the e-mail and password, together with
 * LoginManager's login listener.
 */
package com.norvovex.sdk.view;

import account.EmailRegister;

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

import app.support.AppActions;

import com.hjq.toast.Toaster;
import com.norvovex.sdk.R;
import com.norvovex.sdk.manager.LoginManager;
import com.norvovex.sdk.manager.SdkManager;

import app.support.StringUtils;

/**
 * Sign-up screen: an e-mail account is registered through EmailRegister, which logs it in.
 */
public class SignupView extends Activity
{
  private TextView confirmPwdText;
  private TextView emailText;
  private TextView pwdText;

  private void initViews()
  {
    this.emailText = findViewById(R.id.email_txt);
    this.pwdText = findViewById(R.id.new_pwd_txt);
    this.confirmPwdText = findViewById(R.id.confirm_new_pwd_txt);
    this.pwdText.setTypeface(Typeface.DEFAULT);
    this.pwdText.setTransformationMethod(new PasswordTransformationMethod());
    // The confirmation field gets the same masking as the password field.
    this.confirmPwdText.setTypeface(Typeface.DEFAULT);
    this.confirmPwdText.setTransformationMethod(new PasswordTransformationMethod());
    findViewById(R.id.signup_button).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // Both values are read once per tap; the confirmation field is read only in the last
        // check.
        String email = SignupView.this.emailText.getText().toString();
        String pwd = SignupView.this.pwdText.getText().toString();
        if (StringUtils.isEmpty(email))
        {
          Toaster.show(R.string.hf_txt_email_is_empty);
          return;
        }
        // Uses the e-mail pattern in StringUtils, so "user@mail", with no dot in the domain, is
        // rejected.
        if (!StringUtils.isEmail(email))
        {
          Toaster.show(R.string.hf_txt_email_error);
          return;
        }
        if (StringUtils.isEmpty(pwd))
        {
          Toaster.show(R.string.hf_txt_passwrod_is_empty);
          return;
        }
        // Allows 6 to 20 ASCII letters or digits and nothing else. "abc123" passes, while "abc12"
        // (five characters) and "abc 123" fail.
        if (!pwd.matches("^([A-Za-z]|[0-9]){6,20}$"))
        {
          Toaster.show(R.string.hf_txt_password_tip);
          return;
        }
        // Compared with equals, so differences in case and trailing spaces count.
        if (!pwd.equals(SignupView.this.confirmPwdText.getText().toString()))
        {
          Toaster.show(R.string.hf_txt_password_not_same_tip);
          return;
        }
        // The confirmation is not sent, only the e-mail and password.
        new EmailRegister(SignupView.this, LoginManager.getInstance().getLoginListener()).loginWithEmail(email, pwd);
      }
    });
    findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // Going back always starts a fresh MainView and finishes this screen, because the back key
        // is swallowed.
        SignupView.this.startActivity(new Intent(SignupView.this, MainView.class));
        SignupView.this.finish();
      }
    });
    // The support link shows only when SdkManager requires support mail, as on the sign-in screen.
    if (!SdkManager.getInstance().isSupportMailRequired())
    {
      findViewById(R.id.support_txt).setVisibility(View.GONE);
    }
    else
    {
      findViewById(R.id.support_txt).setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          AppActions.sendFeedback(SignupView.this);
        }
      });
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.hf_layout_signup);
    initViews();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // KEYCODE_BACK is swallowed, so only the back image leaves this screen.
    if (keyCode == KeyEvent.KEYCODE_BACK)
      return false;
    return super.onKeyDown(keyCode, event);
  }
}
