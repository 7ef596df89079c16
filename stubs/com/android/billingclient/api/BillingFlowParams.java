/*
 * Builders store the account id, profile id and product list unchanged in package fields, which
 * the billing stub reads directly when a flow is launched.
 */
package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Play Billing's purchase flow parameters.
 */
public final class BillingFlowParams {
    final String accountId;
    final String profileId;
    final List<ProductDetailsParams> products;

    private BillingFlowParams(Builder builder) {
        this.accountId = builder.accountId;
        this.profileId = builder.profileId;
        this.products = builder.products;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String accountId;
        private String profileId;
        private List<ProductDetailsParams> products;

        public Builder setObfuscatedAccountId(String accountId) {
            this.accountId = accountId;
            return this;
        }

        public Builder setObfuscatedProfileId(String profileId) {
            this.profileId = profileId;
            return this;
        }

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> products) {
            this.products = products;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(this);
        }
    }

    public static final class ProductDetailsParams {
        final ProductDetails details;

        private ProductDetailsParams(ProductDetails details) {
            this.details = details;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private ProductDetails details;

            public Builder setProductDetails(ProductDetails details) {
                this.details = details;
                return this;
            }

            public ProductDetailsParams build() {
                return new ProductDetailsParams(details);
            }
        }
    }
}
