/*
 * Stand-in for Google Play services' client side (play-services-wallet is not served here): a plain
 * payment service that hands wallets back to the activity as activity results (see WalletActivity).
 */
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Wallet {

    public static final Api<WalletOptions> API = new Api<>();

    public static final Payments Payments = new Payments() {
        @Override
        public void loadMaskedWallet(GoogleApiClient client, MaskedWalletRequest request, int requestCode) {
            start(client, new Intent(), requestCode);
        }

        @Override
        public void loadFullWallet(GoogleApiClient client, FullWalletRequest request, int requestCode) {
            start(client, new Intent()
                    .putExtra(WalletActivity.EXTRA_GOOGLE_TRANSACTION_ID, request.getGoogleTransactionId())
                    .putExtra(WalletActivity.EXTRA_MERCHANT_TRANSACTION_ID, request.getMerchantTransactionId()), requestCode);
        }

        private void start(GoogleApiClient client, Intent intent, int requestCode) {
            Activity activity = (Activity) client.getContext();
            activity.startActivityForResult(intent.setClass(activity, WalletActivity.class), requestCode);
        }
    };

    // The environment and the theme change nothing in this service.
    public static final class WalletOptions implements Api.ApiOptions.HasOptions {

        public static final class Builder {
            public Builder setEnvironment(int environment) {
                return this;
            }

            public Builder setTheme(int theme) {
                return this;
            }

            public WalletOptions build() {
                return new WalletOptions();
            }
        }
    }

    private Wallet() {
    }
}
