/*
 * Stand-in for Google Play services' client side (play-services-wallet is not served here): a plain
 * payment service that hands wallets back to the activity as activity results (see WalletActivity).
 */
package com.google.android.gms.wallet;

public final class LineItem {

    String currencyCode;
    String description;
    String quantity;
    String unitPrice;
    String totalPrice;

    public static Builder newBuilder() {
        return new LineItem().new Builder();
    }

    public final class Builder {
        public Builder setCurrencyCode(String currencyCode) {
            LineItem.this.currencyCode = currencyCode;
            return this;
        }

        public Builder setDescription(String description) {
            LineItem.this.description = description;
            return this;
        }

        public Builder setQuantity(String quantity) {
            LineItem.this.quantity = quantity;
            return this;
        }

        public Builder setUnitPrice(String unitPrice) {
            LineItem.this.unitPrice = unitPrice;
            return this;
        }

        public Builder setTotalPrice(String totalPrice) {
            LineItem.this.totalPrice = totalPrice;
            return this;
        }

        public LineItem build() {
            return LineItem.this;
        }
    }
}
