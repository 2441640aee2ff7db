/*
 * Stand-in for Google Play services' client side (play-services-wallet is not served here): a plain
 * payment service that hands wallets back to the activity as activity results (see WalletActivity).
 */
package com.google.android.gms.identity.intents.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A buyer's address; this service gives none.
 */
public final class UserAddress implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
