package com.usercentrics.sdk;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for Usercentrics' ready status: whether consent must still be collected, where the
 * player is (from the device's country) and the stored consents.
 */
public class UsercentricsReadyStatus {
    private static final List<String> EU = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR",
            "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE");
    private final boolean shouldCollectConsent;
    private final List<UsercentricsServiceConsent> consents;

    UsercentricsReadyStatus(boolean shouldCollectConsent, List<UsercentricsServiceConsent> consents) {
        this.shouldCollectConsent = shouldCollectConsent;
        this.consents = consents;
    }

    public boolean getShouldCollectConsent() {
        return shouldCollectConsent;
    }

    public List<UsercentricsServiceConsent> getConsents() {
        return consents;
    }

    public Location getLocation() {
        // The country comes from the device locale here, while Usercentrics detects the location
        // on its side.
        return new Location(Locale.getDefault().getCountry());
    }

    public static class Location {
        private final String countryCode;

        Location(String countryCode) {
            this.countryCode = countryCode;
        }

        public boolean isInEU() {
            return EU.contains(countryCode);
        }
    }
}
