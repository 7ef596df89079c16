package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.install.model.UpdateAvailability;

/**
 * Stand-in for Play Core's app-update service and the store behind it. The store offers no update
 * unless a test sets {@link #storeVersionCode} above the installed version. Starting the flow opens
 * the store's update screen for a result and marks the update as in progress.
 */
public final class AppUpdateManagerFactory {
    public static final String ACTION_UPDATE = "com.google.android.play.core.UPDATE";
    /** The version the store offers; 0 means none. */
    public static int storeVersionCode;
    private static boolean inProgress;

    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager() {
            @Override
            public Task<AppUpdateInfo> getAppUpdateInfo() {
                if (inProgress) {
                    return Tasks.forResult(new AppUpdateInfo(UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS));
                }
                return Tasks.forResult(new AppUpdateInfo(storeVersionCode > installedVersion(context)
                        ? UpdateAvailability.UPDATE_AVAILABLE : UpdateAvailability.UPDATE_NOT_AVAILABLE));
            }

            @Override
            public boolean startUpdateFlowForResult(AppUpdateInfo info, Activity activity, AppUpdateOptions options, int requestCode) {
                if (info.updateAvailability() == UpdateAvailability.UPDATE_NOT_AVAILABLE) {
                    return false;
                }
                inProgress = true;
                activity.startActivityForResult(new Intent(ACTION_UPDATE).putExtra("versionCode", storeVersionCode), requestCode);
                return true;
            }
        };
    }

    /** The store's answer after the flow: the update is no longer in progress. */
    public static void finishUpdate() {
        inProgress = false;
    }

    private static long installedVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
