package com.onesignal;

import android.content.Context;

import com.onesignal.notifications.NotificationsManager;
import com.onesignal.user.subscriptions.PushSubscription;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the OneSignal SDK: notifications, the push subscription, the user's tags and
 * external id, and the privacy consent. Nothing is sent anywhere.
 */
public final class OneSignal {
    private static final NotificationsManager notifications = new NotificationsManager();
    private static User user = new User();
    private static boolean consentGiven;

    /**
     * Takes no app id, unlike OneSignal's initWithContext, and only passes the context on to
     * notifications.
     */
    public static void initWithContext(Context context) {
        notifications.attach(context);
    }

    public static NotificationsManager getNotifications() {
        return notifications;
    }

    public static User getUser() {
        return user;
    }

    public static void login(String externalId) {
        user.externalId = externalId;
    }

    public static void logout() {
        // Keeps the same user object and clears it, while OneSignal switches to a new anonymous
        // user.
        user.externalId = null;
        user.tags.clear();
    }

    public static void setConsentGiven(boolean given) {
        consentGiven = given;
    }

    public static boolean getConsentGiven() {
        return consentGiven;
    }

    public static final class User {
        private final PushSubscription pushSubscription = new PushSubscription();
        private final Map<String, String> tags = new HashMap<>();
        private String externalId;

        public PushSubscription getPushSubscription() {
            return pushSubscription;
        }

        public void addTag(String key, String value) {
            tags.put(key, value);
        }

        public void removeTag(String key) {
            tags.remove(key);
        }

        public Map<String, String> getTags() {
            return new HashMap<>(tags);
        }

        public String getExternalId() {
            return externalId;
        }
    }
}
