package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing callback of the same name.
 */
public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, java.util.List<Purchase> purchases);
}
