/*
 * Shows a non-cancelable dialog with a guest account's email and password, then saves a picture of
 * the dialog's root layout as an image named after the current user id. Callers must call
 * setEmailAndPassword before the dialog is first shown, because onCreate runs initView, which
 * copies those fields into the text views. On Android 10 and newer, or when storage permission is
 * already held, the picture is saved at once. Otherwise the permission is requested, and the
 * result picks a tip state: saved closes after three seconds, denied offers a retry, and
 * permanently denied offers only a close.
 */
package com.norvovex.sdk.view;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.norvovex.sdk.R;
import com.norvovex.sdk.data.model.AppInfo;
import com.norvovex.sdk.manager.SdkManager;
import com.norvovex.sdk.manager.UserManager;

import app.support.ImageSaver;

import java.util.List;

public class GuestAlertDialog extends AlertDialog
{
    /**
     * The context passed to the constructor. It is used for resources, the permission request and
     * saving the image.
     */
    private Context mContext;
    private String mEmail;
    private String mPassword;
    /**
     * initView sets both tip views before any save or permission request can run, so
     * setTipTxtAndButton can rely on them.
     */
    private TextView mTipTextView;
    private Button mTipButton;

    public GuestAlertDialog(Context context)
    {
        super(context, R.style.HFSdkDialog);
        mContext = context;
    }

    /**
     * The isShowing guard turns a second close into a no-op. This covers the delayed close firing
     * after a button has already dismissed the dialog.
     */
    private void close()
    {
        if (isShowing()) {
            dismiss();
        }
    }

    private void initView()
    {
        ((TextView) findViewById(R.id.email_txt)).setText(mEmail);
        ((TextView) findViewById(R.id.password_txt)).setText(mPassword);

        // The support row is hidden when support mail is not required. When AppInfo is null, the
        // row keeps whatever text the layout gives it.
        if (!SdkManager.getInstance().isSupportMailRequired()) {
            findViewById(R.id.support_txt).setVisibility(View.GONE);
        } else {
            AppInfo appInfo = SdkManager.getInstance().getAppInfo();
            if (appInfo != null) {
                ((TextView) findViewById(R.id.support_txt)).setText(appInfo.getSupportMail());
            }
        }

        mTipTextView = findViewById(R.id.tip_txt);
        mTipButton = findViewById(R.id.tip_button);

        // On Q and newer, the save runs without checking WRITE_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            // Android 10 and newer
            saveAccountInfo(true);
        } else if (XXPermissions.isGranted(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            // Android 9 or older
            saveAccountInfo(true);
        } else
        {
            // No tip is shown until the permission callback picks a state.
            requestPermission();
        }
    }

    private void requestPermission()
    {
        XXPermissions.with(mContext)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request(new OnPermissionCallback()
                {
                    @Override
                    public void onGranted(List<String> permissions, boolean all)
                    {
                        // A grant counts as success if every requested permission was granted or
                        // the list names storage. Any other grant falls back to the retry state 0.
                        if (all || permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        {
                            saveAccountInfo(true);
                        } else
                        {
                            setTipTxtAndButton(0);
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never)
                    {
                        // A permanent denial gets state -1, whose button only closes the dialog. A
                        // plain denial that names storage gets state 0 with a retry button. Any
                        // other denial leaves the tip unchanged.
                        if (never) // never ask again
                        {
                            setTipTxtAndButton(-1);
                        } else if (permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        {
                            // reject
                            setTipTxtAndButton(0);
                        }
                    }
                });
    }

    private void saveAccountInfo(final boolean showTip)
    {
        // Posting to the root view runs the capture after the view is laid out, so getWidth and
        // getHeight can report real sizes.
        findViewById(R.id.guestpopup_root).post(new Runnable()
        {
            @Override
            public void run() {

                LinearLayout linearLayout = findViewById(R.id.guestpopup_root);

                int width = linearLayout.getWidth();
                int height = linearLayout.getHeight();

                // If the layout still measures 0, the screen size is used. On a 1080x2340 screen
                // this gives a 1080x2340 bitmap, and area outside the drawn layout stays
                // transparent.
                if (width <= 0 || height <= 0)
                {
                    // get screen size
                    DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
                    width = metrics.widthPixels;
                    height = metrics.heightPixels;
                }

                // ARGB_8888 uses four bytes per pixel, so 1080x2340 needs about 10 MB.
                Bitmap linearLayoutBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(linearLayoutBitmap);
                linearLayout.draw(canvas);

                // The file name is the current user id plus ".jpg", so a second save for the same
                // user reuses the same name.
                ImageSaver.saveImage(mContext, linearLayoutBitmap, UserManager.getInstance().getCurrentUserId() + ".jpg");

                if (showTip)
                {
                    setTipTxtAndButton(1);
                }
            }
        });
    }

    private void setButtonBg(Button btn, int resid)
    {
        btn.setBackground(mContext.getDrawable(resid));
    }

    /**
     * States: -1 means permanently denied, 0 means denied and can retry, 1 means saved. Any other
     * value changes nothing.
     */
    private void setTipTxtAndButton(int state)
    {
        switch (state)
        {
            case -1:
                mTipTextView.setVisibility(View.VISIBLE);
                mTipButton.setVisibility(View.VISIBLE);
                mTipTextView.setText(R.string.hf_txt_tip_save_screenshots);
                setTipTxtColor(mTipTextView, R.color.hf_color_loginout);
                mTipButton.setText(R.string.hf_btn_confim_and_save);
                setButtonBg(mTipButton, R.drawable.hf_selector_signin);
                // setOnClickListener replaces the previous listener, so the button always acts for
                // the latest state.
                mTipButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        close();
                    }
                });
                break;
            case 0:
                mTipTextView.setVisibility(View.VISIBLE);
                mTipButton.setVisibility(View.VISIBLE);
                mTipTextView.setText(R.string.hf_txt_need_store_permission);
                setTipTxtColor(mTipTextView, R.color.hf_color_signin);
                mTipButton.setText(R.string.hf_btn_save);
                setButtonBg(mTipButton, R.drawable.hf_selector_signup);
                // A retry runs the same request again. If it is granted, the image is saved and
                // the tip moves to state 1.
                mTipButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestPermission();
                    }
                });
                break;
            case 1:
                mTipTextView.setVisibility(View.VISIBLE);
                mTipButton.setVisibility(View.GONE);
                mTipTextView.setText(R.string.hf_txt_account_save_tip);
                setTipTxtColor(mTipTextView, R.color.hf_color_playgame);
                // The dialog closes 3000 ms later through SdkManager's postDelayed. The button is
                // hidden in this state, so there is no manual close.
                SdkManager.getInstance().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        close();
                    }
                }, 3000L);
                break;
            default:
                break;
        }
    }

    private void setTipTxtColor(TextView txtv, int resid)
    {
        // Context.getColor exists only from API 23. Older releases use Resources.getColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            txtv.setTextColor(mContext.getColor(resid));
        } else {
            txtv.setTextColor(mContext.getResources().getColor(resid));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The content must be set before initView, because initView looks up views in this layout.
        setContentView(R.layout.hf_layout_guestalert);
        // The dialog cannot be cancelled, so the back key and outside touches do not dismiss it.
        // Only close() does.
        setCancelable(false);

        initView();
    }

    public void setEmailAndPassword(final String email, final String password)
    {
        mEmail = email;
        mPassword = password;
    }
}
