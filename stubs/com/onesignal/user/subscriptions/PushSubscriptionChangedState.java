package com.onesignal.user.subscriptions;

/**
 * Stand-in for OneSignal's subscription change: the subscription as it is now.
 */
public final class PushSubscriptionChangedState {
    /**
     * Only the current state is kept, while OneSignal's change state also holds the previous one.
     */
    private final State current;

    PushSubscriptionChangedState(String id, String token, boolean optedIn) {
        this.current = new State(id, token, optedIn);
    }

    public State getCurrent() {
        return current;
    }

    public static final class State {
        private final String id;
        private final String token;
        private final boolean optedIn;

        State(String id, String token, boolean optedIn) {
            this.id = id;
            this.token = token;
            this.optedIn = optedIn;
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
}
