/*
 * Full-screen e-mail sign-in Activity without a title. The login button stops with a toast when
 * the e-mail or password field is empty; otherwise it passes both strings to a new EmailLogin, and
 * the result goes to LoginManager's listener, not to this screen. The forgot-password and back
 * links start FindPassView or MainView and finish this Activity.
 */
package com.norvovex.sdk.view;

import account.EmailLogin;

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
 * E-mail sign-in screen. It checks the fields locally before calling EmailLogin with the listener
 * stored in LoginManager.
 */
public class SignInView extends Activity
{
  private TextView emailText;
  private TextView pwdText;

  private void initViews()
  {
    this.emailText = findViewById(R.id.email_txt);
    this.pwdText = findViewById(R.id.password_txt);
    // The password field uses the default typeface, and PasswordTransformationMethod masks the
    // typed characters.
    this.pwdText.setTypeface(Typeface.DEFAULT);
    this.pwdText.setTransformationMethod(new PasswordTransformationMethod());
    findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // Only emptiness is checked here, not the address form, so any non-empty text reaches
        // EmailLogin.
        if (StringUtils.isEmpty(SignInView.this.emailText.getText().toString()))
        {
          Toaster.show(R.string.hf_txt_email_is_empty);
          return;
        }
        if (StringUtils.isEmpty(SignInView.this.pwdText.getText().toString()))
        {
          Toaster.show(R.string.hf_txt_passwrod_is_empty);
          return;
        }
        // Each tap creates a new EmailLogin. This screen does not finish itself after starting the
        // request.
        new EmailLogin(SignInView.this, LoginManager.getInstance().getLoginListener()).login(SignInView.this.emailText.getText().toString(), SignInView.this.pwdText.getText().toString());
      }
    });
    findViewById(R.id.forget_txt).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // finish after startActivity replaces this screen rather than stacking it. This matters
        // because the back key is swallowed.
        SignInView.this.startActivity(new Intent(SignInView.this, FindPassView.class));
        SignInView.this.finish();
      }
    });
    findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        SignInView.this.startActivity(new Intent(SignInView.this, MainView.class));
        SignInView.this.finish();
      }
    });
    // When the flag is off, the support link is hidden and gets no click listener.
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
          AppActions.sendFeedback(SignInView.this);
        }
      });
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // requestWindowFeature must come before setContentView, or the framework throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.hf_layout_signin);
    initViews();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // KEYCODE_BACK is swallowed, so only the back image leaves this screen.
    if (keyCode == KeyEvent.KEYCODE_BACK)
      return false;
    // Keys other than back get the default handling.
    return super.onKeyDown(keyCode, event);
  }
}
