/*
 * Collects the old password, the new one and its confirmation, checks them locally and hands them
 * to ChangePassword with the listener kept by LoginManager. The checks run in a fixed order, and
 * each failure shows one toast and stops, so only the first problem is reported. Success and
 * server errors are left to ChangePassword and that listener. The back image returns to
 * AccountView when signed in or to MainView otherwise.
 */
package com.norvovex.sdk.view;

import account.ChangePassword;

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

public class ChangePassView extends Activity
{
  private TextView confirmPwdText;
  private TextView newPwdText;
  private TextView oldPwdText;

  private void initViews()
  {
    this.oldPwdText = findViewById(R.id.old_pwd_txt);
    // All three fields get the default typeface and dot masking.
    Typeface typeface = Typeface.DEFAULT;
    this.oldPwdText.setTypeface(typeface);
    this.oldPwdText.setTransformationMethod(new PasswordTransformationMethod());
    this.newPwdText = findViewById(R.id.new_pwd_txt);
    this.newPwdText.setTypeface(typeface);
    this.newPwdText.setTransformationMethod(new PasswordTransformationMethod());
    this.confirmPwdText = findViewById(R.id.confirm_new_pwd_txt);
    this.confirmPwdText.setTypeface(typeface);
    this.confirmPwdText.setTransformationMethod(new PasswordTransformationMethod());
    findViewById(R.id.ret_pwd_button).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // Only emptiness is checked for the old password; it is not matched against the pattern
        // below.
        if (StringUtils.isEmpty(ChangePassView.this.oldPwdText.getText().toString()))
        {
          Toaster.show(R.string.hf_txt_old_password_is_empty);
          return;
        }
        if (StringUtils.isEmpty(ChangePassView.this.newPwdText.getText().toString()))
        {
          Toaster.show(R.string.hf_txt_new_password_is_empty);
          return;
        }
        // Requires 6 to 20 ASCII letters or digits. For example, abc123 passes, while abc12 (five
        // characters) and abc 123 (a space) fail.
        if (!ChangePassView.this.newPwdText.getText().toString().matches("^([A-Za-z]|[0-9]){6,20}$"))
        {
          Toaster.show(R.string.hf_txt_password_tip);
          return;
        }
        // An exact comparison, so case and any spaces must match.
        if (!ChangePassView.this.newPwdText.getText().toString().equals(ChangePassView.this.confirmPwdText.getText().toString()))
        {
          Toaster.show(R.string.hf_txt_password_not_same_tip);
          return;
        }
        if (StringUtils.isEmpty(ChangePassView.this.confirmPwdText.getText().toString()))
        {
          Toaster.show(R.string.hf_txt_confirm_password_is_empty);
          return;
        }
        // The listener is the one LoginManager.login stored, or null if it never stored one. The
        // screen stays open after this call.
        new ChangePassword(ChangePassView.this, LoginManager.getInstance().getLoginListener()).changePassword(ChangePassView.this.oldPwdText.getText().toString(), ChangePassView.this.newPwdText.getText().toString());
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
          AppActions.sendFeedback(ChangePassView.this);
        }
      });
    }
    findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // Login state is checked when the image is tapped, not when the screen opens.
        Intent intent = SdkManager.getInstance().isLoggedIn()
            ? new Intent(ChangePassView.this, AccountView.class)
            : new Intent(ChangePassView.this, MainView.class);
        ChangePassView.this.startActivity(intent);
        ChangePassView.this.finish();
      }
    });
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // FEATURE_NO_TITLE must be requested before setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // Full screen hides the status bar for this screen only.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.hf_layout_changepass);
    initViews();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Swallowing the back key leaves the back image as the only way off this screen.
    if (keyCode == KeyEvent.KEYCODE_BACK)
      return false;
    return super.onKeyDown(keyCode, event);
  }
}
