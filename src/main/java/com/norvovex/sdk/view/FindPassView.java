/*
 * Handles the first half of password recovery: sending a verification code to an email and
 * confirming it. The send button validates the email, starts a 60-second countdown on itself and
 * requests a code. The confirm button passes the email and code to EmailCodeConfirmer. Only that
 * request's success callback acts, opening ResetPassView with the email and a reset token. The
 * back image returns to SignInView, and onDestroy cancels any running countdown.
 */
package com.norvovex.sdk.view;

import account.EmailCodeConfirmer;
import account.SendVerifyCode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import app.support.AppActions;

import com.hjq.toast.Toaster;
import com.norvovex.sdk.HFSdkListener;
import com.norvovex.sdk.R;
import com.norvovex.sdk.data.model.UserInfo;
import com.norvovex.sdk.manager.SdkManager;

import app.support.StringUtils;

public class FindPassView extends Activity
{
  private Button sendButton;
  private TextView confirmText;
  private TextView emailText;
  /**
   * Holds the latest countdown so onDestroy can cancel it; each send replaces it with a new timer.
   */
  private CountDownTimer sendTimer;

  private void initViews()
  {
    this.emailText = findViewById(R.id.email_txt);
    this.confirmText = findViewById(R.id.code_txt);
    this.sendButton = findViewById(R.id.send_button);
    this.sendButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // An empty or invalid address returns before the timer starts, so the button stays usable
        // for another try.
        if (StringUtils.isEmpty(FindPassView.this.emailText.getText().toString()))
        {
          Toaster.show(R.string.hf_txt_email_is_empty);
          return;
        }
        if (!StringUtils.isEmail(FindPassView.this.emailText.getText().toString()))
        {
          Toaster.show(R.string.hf_txt_email_error);
          return;
        }
        // Disable the send button for 60 seconds and show the remaining time
        FindPassView.this.sendTimer = new CountDownTimer(60000L, 1000L)
        {
          @Override
          public void onFinish()
          {
            // Re-enables the button and drops the seconds suffix from its label.
            FindPassView.this.sendButton.setEnabled(true);
            FindPassView.this.sendButton.setText(FindPassView.this.getString(R.string.hf_btn_send));
          }

          @Override
          public void onTick(long millisUntilFinished)
          {
            // Disabling happens on every tick, including the first one, which fires as the timer
            // starts.
            FindPassView.this.sendButton.setEnabled(false);
            // Integer division gives whole seconds left. For example, 42500 ms remaining shows the
            // send label followed by (42).
            FindPassView.this.sendButton.setText(FindPassView.this.getString(R.string.hf_btn_send) + "(" + millisUntilFinished / 1000L + ")");
          }
        }
        .start();
        // The countdown starts before the request and runs whatever its result, until it ends or
        // the screen is destroyed. Each click after it ends starts a new timer.
        new SendVerifyCode(FindPassView.this).sendVerifyCode(FindPassView.this.emailText.getText().toString());
      }
    });
    findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // Only the code is checked for emptiness; the email field is not re-validated here.
        if (StringUtils.isEmpty(FindPassView.this.confirmText.getText().toString()))
        {
          Toaster.show(R.string.hf_txt_enter_verify_code);
          return;
        }
        final String email = FindPassView.this.emailText.getText().toString();
        HFSdkListener.ILoginListener listener = new HFSdkListener.ILoginListener()
        {
          // Left empty, so an error or failed confirmation gets no response from this screen.
          @Override
          public void loginError()
          {
          }

          @Override
          public void loginFail(UserInfo userInfo)
          {
          }

          @Override
          public void loginSuccess(UserInfo userInfo)
          {
            Intent intent = new Intent(FindPassView.this, ResetPassView.class);
            // The email is the one confirm was tapped with, whatever the field holds now.
            // ResetPassView receives it under "mail" and the token under "refreshtoken".
            intent.putExtra("mail", email);
            // The reset token is read from the user info that the confirmation success carries.
            intent.putExtra("refreshtoken", userInfo.getResetPwdToken());
            FindPassView.this.startActivity(intent);
            FindPassView.this.finish();
          }
        };
        // Uses the captured email together with the code as it reads at tap time.
        new EmailCodeConfirmer(FindPassView.this, listener).confirm(email, FindPassView.this.confirmText.getText().toString());
      }
    });
    findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // Back always leads to SignInView, whatever the login state.
        Intent intent = new Intent(FindPassView.this, SignInView.class);
        FindPassView.this.startActivity(intent);
        FindPassView.this.finish();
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
          AppActions.sendFeedback(FindPassView.this);
        }
      });
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // FEATURE_NO_TITLE must be requested before setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.hf_layout_findpass);
    initViews();
  }

  @Override
  protected void onDestroy()
  {
    // Null until the first send. Cancelling stops onTick and onFinish from touching the button
    // after the activity is gone.
    if (this.sendTimer != null)
      this.sendTimer.cancel();
    super.onDestroy();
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
