package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing callback of the same name.
 */
public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, java.util.List<ProductDetails> productDetailsList);
}
