/*
 * Binds an email and password to the current account. The bind button checks that the email is
 * present and well formed, that a password is entered and that it matches its confirmation. The
 * first failed check shows a toast and stops. When all pass, the email and password go to
 * EmailBinder with the listener LoginManager stored. The back image returns to AccountView when
 * signed in or to MainView otherwise, and the back key is swallowed.
 */
package com.norvovex.sdk.view;

import account.EmailBinder;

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

public class ConnectView extends Activity
{
  private TextView confirmPwdText;
  private TextView emailText;
  private TextView newPwdText;

  private void initViews()
  {
    // Only the two password fields are masked; the email stays readable.
    this.emailText = findViewById(R.id.email_txt);
    this.newPwdText = findViewById(R.id.new_pwd_txt);
    this.confirmPwdText = findViewById(R.id.confirm_new_pwd_txt);
    this.newPwdText.setTypeface(Typeface.DEFAULT);
    this.newPwdText.setTransformationMethod(new PasswordTransformationMethod());
    this.confirmPwdText.setTypeface(Typeface.DEFAULT);
    this.confirmPwdText.setTransformationMethod(new PasswordTransformationMethod());
    findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // Chosen at tap time from SdkManager's login state.
        Intent intent = SdkManager.getInstance().isLoggedIn()
            ? new Intent(ConnectView.this, AccountView.class)
            : new Intent(ConnectView.this, MainView.class);
        ConnectView.this.startActivity(intent);
        ConnectView.this.finish();
      }
    });
    // When support mail is off, the link is hidden and gets no click listener.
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
          AppActions.sendFeedback(ConnectView.this);
        }
      });
    }
    findViewById(R.id.bind_button).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // Empty text is caught first so it gets its own toast before the format check.
        if (StringUtils.isEmpty(ConnectView.this.emailText.getText().toString()))
        {
          Toaster.show(R.string.hf_txt_email_is_empty);
          return;
        }
        // The format rule is whatever StringUtils.isEmail accepts.
        if (!StringUtils.isEmail(ConnectView.this.emailText.getText().toString()))
        {
          Toaster.show(R.string.hf_txt_email_error);
          return;
        }
        // No length or character rule is applied to the password on this screen, only presence and
        // a match.
        if (StringUtils.isEmpty(ConnectView.this.newPwdText.getText().toString()))
        {
          Toaster.show(R.string.hf_txt_passwrod_is_empty);
          return;
        }
        // The confirmation must match exactly, case included.
        if (!ConnectView.this.newPwdText.getText().toString().equals(ConnectView.this.confirmPwdText.getText().toString()))
        {
          Toaster.show(R.string.hf_txt_password_not_same_tip);
          return;
        }
        if (StringUtils.isEmpty(ConnectView.this.confirmPwdText.getText().toString()))
        {
          Toaster.show(R.string.hf_txt_confirm_password_is_empty);
          return;
        }
        // The screen stays open. What follows depends on EmailBinder and on the stored listener,
        // which is null if LoginManager.login never stored one.
        new EmailBinder(ConnectView.this, LoginManager.getInstance().getLoginListener()).bindEmail(ConnectView.this.emailText.getText().toString(), ConnectView.this.newPwdText.getText().toString());
      }
    });
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // FEATURE_NO_TITLE must be requested before setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.hf_layout_accountconnect);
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
