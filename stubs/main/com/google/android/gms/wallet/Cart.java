/*
 * Stand-in for Google Play services' client side (play-services-wallet is not served here): a plain
 * payment service that hands wallets back to the activity as activity results (see WalletActivity).
 */
package com.google.android.gms.wallet;

import java.util.ArrayList;
import java.util.List;

public final class Cart {

    String currencyCode;
    String totalPrice;
    final List<LineItem> lineItems = new ArrayList<>();

    public static Builder newBuilder() {
        return new Cart().new Builder();
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public final class Builder {
        public Builder setCurrencyCode(String currencyCode) {
            Cart.this.currencyCode = currencyCode;
            return this;
        }

        public Builder setTotalPrice(String totalPrice) {
            Cart.this.totalPrice = totalPrice;
            return this;
        }

        public Builder addLineItem(LineItem lineItem) {
            lineItems.add(lineItem);
            return this;
        }

        public Cart build() {
            return Cart.this;
        }
    }
}
