package com.onesignal.notifications;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for OneSignal's notifications: the permission comes from the app's real permission
 * state, and observers hear of each change seen; click listeners hear of opened notifications.
 */
public final class NotificationsManager {
    private final List<IPermissionObserver> permissionObservers = new ArrayList<>();
    private final List<INotificationClickListener> clickListeners = new ArrayList<>();
    private Context context;
    private Boolean lastPermission;

    public void attach(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean getPermission() {
        boolean permission = context != null
                && context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
        // Observers hear of a change only when a later getPermission call reads a value different
        // from the last one, and never on the first call. Unlike OneSignal, nothing watches for
        // the change by itself.
        if (lastPermission != null && lastPermission != permission) {
            for (IPermissionObserver observer : new ArrayList<>(permissionObservers)) {
                observer.onNotificationPermissionChange(permission);
            }
        }
        lastPermission = permission;
        return permission;
    }

    public void addPermissionObserver(IPermissionObserver observer) {
        permissionObservers.add(observer);
    }

    public void removePermissionObserver(IPermissionObserver observer) {
        permissionObservers.remove(observer);
    }

    public void addClickListener(INotificationClickListener listener) {
        clickListeners.add(listener);
    }

    public void removeClickListener(INotificationClickListener listener) {
        clickListeners.remove(listener);
    }

    /** The player opens a notification of the given template. */
    public void open(String templateId, String title) {
        INotificationClickEvent event = new INotificationClickEvent(templateId, title);
        for (INotificationClickListener listener : new ArrayList<>(clickListeners)) {
            listener.onClick(event);
        }
    }
}
