package com.onesignal.notifications;

/**
 * Stand-in for OneSignal's notification permission observer.
 */
public interface IPermissionObserver {
    void onNotificationPermissionChange(boolean permission);
}
