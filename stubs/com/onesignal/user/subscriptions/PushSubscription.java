package com.onesignal.user.subscriptions;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for OneSignal's push subscription: its id and token are made when it first opts in,
 * and observers hear of every change.
 */
public final class PushSubscription {
    private final List<IPushSubscriptionObserver> observers = new ArrayList<>();
    private String id;
    private String token;
    private boolean optedIn;

    public void addObserver(IPushSubscriptionObserver observer) {
        observers.add(observer);
    }

    public void removeObserver(IPushSubscriptionObserver observer) {
        observers.remove(observer);
    }

    public void optIn() {
        // The id and token are made here on the first opt-in; in OneSignal the backend assigns the
        // id and the push service supplies the token.
        if (id == null) {
            id = UUID.randomUUID().toString();
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                hex.append(String.format("%02x", b));
            }
            token = hex.toString();
        }
        setOptedIn(true);
    }

    public void optOut() {
        setOptedIn(false);
    }

    private void setOptedIn(boolean value) {
        if (optedIn == value) {
            return;
        }
        optedIn = value;
        PushSubscriptionChangedState state = new PushSubscriptionChangedState(id, token, optedIn);
        for (IPushSubscriptionObserver observer : new ArrayList<>(observers)) {
            observer.onPushSubscriptionChange(state);
        }
    }

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public boolean getOptedIn() {
        return optedIn;
    }
}
