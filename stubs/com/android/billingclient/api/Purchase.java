package com.android.billingclient.api;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for a Play purchase: one product, bought in a flow that named the account and profile.
 */
public final class Purchase {
    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    public static final class AccountIdentifiers {
        private final String accountId;
        private final String profileId;

        AccountIdentifiers(String accountId, String profileId) {
            this.accountId = accountId;
            this.profileId = profileId;
        }

        public String getObfuscatedAccountId() {
            return accountId;
        }

        public String getObfuscatedProfileId() {
            return profileId;
        }
    }

    private final String productId;
    private final String purchaseToken = UUID.randomUUID().toString();
    private final AccountIdentifiers identifiers;

    Purchase(String productId, String accountId, String profileId) {
        this.productId = productId;
        this.identifiers = new AccountIdentifiers(accountId, profileId);
    }

    public int getPurchaseState() {
        // Always PURCHASED here; Play Billing can also report PENDING or UNSPECIFIED_STATE.
        return PurchaseState.PURCHASED;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return identifiers;
    }

    public String getOriginalJson() {
        try {
            // Holds only these four fields, while Play's purchase JSON also carries others such as
            // purchase time and state.
            return new JSONObject().put("productId", productId).put("purchaseToken", purchaseToken)
                    .put("obfuscatedAccountId", identifiers.accountId)
                    .put("obfuscatedProfileId", identifiers.profileId).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The store's signature of the original JSON (Base64 of its SHA-256). */
    public String getSignature() {
        try {
            // Just a SHA-256 hash, not the store's RSA signature, so it won't verify against the
            // app's Play public key.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(getOriginalJson().getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
