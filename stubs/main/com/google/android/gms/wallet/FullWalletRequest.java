/*
 * Stand-in for Google Play services' client side (play-services-wallet is not served here): a plain
 * payment service that hands wallets back to the activity as activity results (see WalletActivity).
 */
package com.google.android.gms.wallet;

public final class FullWalletRequest {

    String googleTransactionId;
    String merchantTransactionId;
    Cart cart;

    public static Builder newBuilder() {
        return new FullWalletRequest().new Builder();
    }

    public String getGoogleTransactionId() {
        return googleTransactionId;
    }

    public String getMerchantTransactionId() {
        return merchantTransactionId;
    }

    public final class Builder {
        public Builder setGoogleTransactionId(String googleTransactionId) {
            FullWalletRequest.this.googleTransactionId = googleTransactionId;
            return this;
        }

        public Builder setMerchantTransactionId(String merchantTransactionId) {
            FullWalletRequest.this.merchantTransactionId = merchantTransactionId;
            return this;
        }

        public Builder setCart(Cart cart) {
            FullWalletRequest.this.cart = cart;
            return this;
        }

        public FullWalletRequest build() {
            return FullWalletRequest.this;
        }
    }
}
