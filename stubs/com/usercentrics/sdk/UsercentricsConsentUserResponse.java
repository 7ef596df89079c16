package com.usercentrics.sdk;

import java.util.List;

/**
 * Stand-in for the player's answer on the banner.
 */
public class UsercentricsConsentUserResponse {
    private final UsercentricsUserInteraction userInteraction;
    /**
     * Usercentrics' response also carries a controller id, which this stub lacks.
     */
    private final List<UsercentricsServiceConsent> consents;

    UsercentricsConsentUserResponse(UsercentricsUserInteraction userInteraction, List<UsercentricsServiceConsent> consents) {
        this.userInteraction = userInteraction;
        this.consents = consents;
    }

    public UsercentricsUserInteraction getUserInteraction() {
        return userInteraction;
    }

    public List<UsercentricsServiceConsent> getConsents() {
        return consents;
    }
}
