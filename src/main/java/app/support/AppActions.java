/*
 * Opens outside apps for the SDK: a URL through whatever activity handles ACTION_VIEW, the app's
 * own store listing with a web fallback, and a prefilled support email. Each method builds an
 * intent and starts it from the given context. sendFeedback takes the user id from UserManager and
 * the support address from SdkManager, and builds the mailto intent with MailIntentBuilder.
 */
package app.support;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.norvovex.sdk.R;
import com.norvovex.sdk.manager.SdkManager;
import com.norvovex.sdk.manager.UserManager;

/**
 * 外部应用程序的相关操作类
 */
public abstract class AppActions {

  /**
   * 用浏览器打开指定网址
   */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // startActivity throws ActivityNotFoundException when nothing resolves the URI; openUrl
        // lets it propagate so callers can react.
        context.startActivity(intent);
    }

  /**
   * 打开应用程序商店指定页面，若无则在网页中打开
   */
    public static void openStorePage(Context ctx) {
        String packName = ctx.getPackageName();
        try {
            openUrl(ctx, "market://details?id=" + packName);
        } catch (ActivityNotFoundException anfe) {
            openUrl(ctx, "https://play.google.com/store/apps/details?id=" + packName);
        }
    }

  /**
   * 发送反馈邮件
   */
    public static void sendFeedback(Context ctx) {
        UserManager userManager = UserManager.getInstance();

        String uid = userManager.getCurrentUserId();
        String body = "";
        // The UID line is added only for a non-null, non-empty id.
        if (uid != null && !uid.equals("")) {
            body = body + ctx.getString(R.string.hf_txt_uid) + uid + "\r\n";
        }
        body = body + DeviceInfo.getSystemInfo(ctx) + "\r\n\r\n";
        // Any exception from here on, including addRecipient rejecting the support address or no
        // mail app being present, ends the method without sending.
        try {
            String supportMail = SdkManager.getInstance().getAppInfo().getSupportMail();
            Intent emailIntent = MailIntentBuilder.create(ctx).addRecipient(supportMail)
                .setBody(body).build();
            ctx.startActivity(emailIntent);
        } catch (Exception e) {
        }
    }
}
