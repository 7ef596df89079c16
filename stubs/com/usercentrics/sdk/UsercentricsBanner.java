package com.usercentrics.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Stand-in for the Usercentrics banner: a plain dialog with accept and deny. The answer is stored
 * for every configured service and handed to the callback.
 */
public class UsercentricsBanner {
    private final Context context;
    private AlertDialog dialog;

    /**
     * The settings are ignored here, while Usercentrics styles its banner from them.
     */
    public UsercentricsBanner(Context context, BannerSettings settings) {
        this.context = context;
    }

    public void showFirstLayer(Function1<UsercentricsConsentUserResponse, Unit> callback) {
        // Only accept and deny are offered, while the Usercentrics first layer also leads to
        // detailed settings.
        dialog = new AlertDialog.Builder(context)
                .setTitle("Privacy settings")
                .setMessage("We use services for analytics and notifications. Do you agree?")
                .setCancelable(false)
                .setPositiveButton("Accept all", (d, w) -> answer(UsercentricsUserInteraction.ACCEPT_ALL, true, callback))
                .setNegativeButton("Deny all", (d, w) -> answer(UsercentricsUserInteraction.DENY_ALL, false, callback))
                .show();
    }

    private void answer(UsercentricsUserInteraction interaction, boolean status, Function1<UsercentricsConsentUserResponse, Unit> callback) {
        SharedPreferences.Editor editor = Usercentrics.prefs().edit().putString("interaction", interaction.name());
        for (String templateId : Usercentrics.services) {
            editor.putBoolean(templateId, status);
        }
        editor.commit();
        callback.invoke(new UsercentricsConsentUserResponse(interaction, Usercentrics.storedConsents()));
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
