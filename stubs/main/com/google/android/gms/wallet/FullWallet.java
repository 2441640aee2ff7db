/*
 * Stand-in for Google Play services' client side (play-services-wallet is not served here): a plain
 * payment service that hands wallets back to the activity as activity results (see WalletActivity).
 */
package com.google.android.gms.wallet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.identity.intents.model.UserAddress;

/**
 * A full wallet of this service carries no e-mail and no addresses.
 */
public final class FullWallet implements Parcelable {

    private final String googleTransactionId;
    private final String merchantTransactionId;
    private final PaymentMethodToken paymentMethodToken;
    private final String[] paymentDescriptions;

    FullWallet(String googleTransactionId, String merchantTransactionId,
               PaymentMethodToken paymentMethodToken, String[] paymentDescriptions) {
        this.googleTransactionId = googleTransactionId;
        this.merchantTransactionId = merchantTransactionId;
        this.paymentMethodToken = paymentMethodToken;
        this.paymentDescriptions = paymentDescriptions;
    }

    public String getGoogleTransactionId() {
        return googleTransactionId;
    }

    public String getMerchantTransactionId() {
        return merchantTransactionId;
    }

    public PaymentMethodToken getPaymentMethodToken() {
        return paymentMethodToken;
    }

    public String[] getPaymentDescriptions() {
        return paymentDescriptions;
    }

    public String getEmail() {
        return null;
    }

    public UserAddress getBuyerBillingAddress() {
        return null;
    }

    public UserAddress getBuyerShippingAddress() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the two ids, the token string and the descriptions are parceled, so a wallet read
        // back from a parcel keeps nothing else, unlike the Play services class, which also
        // parcels the e-mail and the buyer's addresses.
        dest.writeString(googleTransactionId);
        dest.writeString(merchantTransactionId);
        dest.writeString(paymentMethodToken.getToken());
        dest.writeStringArray(paymentDescriptions);
    }

    public static final Creator<FullWallet> CREATOR = new Creator<FullWallet>() {
        @Override
        public FullWallet createFromParcel(Parcel source) {
            return new FullWallet(source.readString(), source.readString(),
                    new PaymentMethodToken(source.readString()), source.createStringArray());
        }

        @Override
        public FullWallet[] newArray(int size) {
            return new FullWallet[size];
        }
    };
}
