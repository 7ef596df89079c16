package com.onesignal.user.subscriptions;

/**
 * Stand-in for OneSignal's push subscription observer.
 */
public interface IPushSubscriptionObserver {
    void onPushSubscriptionChange(PushSubscriptionChangedState state);
}
