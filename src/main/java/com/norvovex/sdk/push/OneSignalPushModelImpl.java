/*
 * Adapts the OneSignal SDK to the PushModel interface. The constructor registers this object as a
 * permission observer and a push-subscription observer. It also adds a click listener that turns
 * notification clicks into analytics events, and detach removes all three. Push ids and tokens
 * reach the backend through registerPush. That happens on demand through syncPushIfEnabled, and
 * whenever a subscription change arrives in an opted-in state. Permission changes are only logged
 * and tracked.
 */
package com.norvovex.sdk.push;

import account.PushTokenRegistrar;

import android.content.Context;

import push.PushModel;

import com.norvovex.sdk.HFSdkEvents;
import com.onesignal.OneSignal;
import com.onesignal.notifications.INotificationClickEvent;
import com.onesignal.notifications.INotificationClickListener;
import com.onesignal.notifications.IPermissionObserver;
import com.onesignal.user.subscriptions.IPushSubscriptionObserver;
import com.onesignal.user.subscriptions.PushSubscriptionChangedState;

import app.support.Logger;
import app.support.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class OneSignalPushModelImpl implements PushModel, IPermissionObserver, IPushSubscriptionObserver {
    private Context context;
    /**
     * Kept in a field so detach can remove the same instance that was added.
     */
    private INotificationClickListener clickListener;

    public OneSignalPushModelImpl(Context context) {
        this.context = context;
        // Callbacks can start as soon as the constructor runs, so each instance needs a matching
        // detach call to stop them.
        OneSignal.getNotifications().addPermissionObserver(this);
        OneSignal.getUser().getPushSubscription().addObserver(this);
        clickListener = new INotificationClickListener(){
            @Override
            public void onClick(INotificationClickEvent event) {
                Map<String, Object> params = new HashMap<>();
                // Tracks the clicked notification's template id and title under the event name
                // notification_click.
                params.put("template_id", event.getNotification().getTemplateId());
                params.put("title", event.getNotification().getTitle());
                HFSdkEvents.trackEvent(context, "notification_click", params);
            }
        };
        OneSignal.getNotifications().addClickListener(clickListener);
    }

    @Override
    public void login(String loginId) {
        OneSignal.login(loginId);
    }

    @Override
    public void addTag(String key, String value) {
        OneSignal.getUser().addTag(key, value);
    }

    @Override
    public void removeTag(String key) {
        OneSignal.getUser().removeTag(key);
    }

    @Override
    public void optIn() {
        OneSignal.getUser().getPushSubscription().optIn();
    }

    @Override
    public void optOut() {
        OneSignal.getUser().getPushSubscription().optOut();
    }

    @Override
    public void syncPushIfEnabled() {
        // Registers only when the OS permission and the subscription opt-in are both present;
        // otherwise nothing happens, and nothing is unregistered.
        if (this.hasPermission() && this.isOptedIn()) {
            registerPush(getPushId(), getToken());
        }
    }

    @Override
    public void switchUser(String loginId) {
        // Logging out first unbinds the previous user before the subscription is tied to the new
        // id.
        OneSignal.logout();
        OneSignal.login(loginId);

    }
    @Override
    public String getPushId() {
        return OneSignal.getUser().getPushSubscription().getId();
    }

    public String getToken() {
        return OneSignal.getUser().getPushSubscription().getToken();
    }

    @Override
    public boolean hasPermission() {
        return OneSignal.getNotifications().getPermission();
    }

    @Override
    public boolean isOptedIn() {
        return OneSignal.getUser().getPushSubscription().getOptedIn();
    }

    public void registerPush(String pushId, String token) {
        // Skips the backend call until OneSignal has supplied both an id and a token.
        if (StringUtils.isEmpty(pushId) || StringUtils.isEmpty(token)) {
            return;
        }
        PushTokenRegistrar helper = new PushTokenRegistrar(context);
        helper.register(pushId, token);
    }

    @Override
    public void detach() {
        OneSignal.getNotifications().removePermissionObserver(this);
        OneSignal.getUser().getPushSubscription().removeObserver(this);
        OneSignal.getNotifications().removeClickListener(clickListener);
    }

    @Override
    public void onNotificationPermissionChange(boolean hasPermission) {
        Logger.logInfo("onNotificationPermissionChange:" + hasPermission);
        Map<String, Object> params = new HashMap<>();
        // Sent as the strings "true" or "false", not as a boolean.
        params.put("permission", hasPermission ? "true" : "false");
        HFSdkEvents.trackEvent(context, "notification_permission", params);
    }

    @Override
    public void onPushSubscriptionChange(PushSubscriptionChangedState state) {
        // Reads only the current state, so a change to opted-out does nothing here. An opted-in
        // change with no id or token yet is still dropped by registerPush.
        if (state.getCurrent().getOptedIn()) {
            registerPush(state.getCurrent().getId(), state.getCurrent().getToken());
        }
    }
}
