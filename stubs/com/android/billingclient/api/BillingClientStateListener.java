package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing callback of the same name.
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
