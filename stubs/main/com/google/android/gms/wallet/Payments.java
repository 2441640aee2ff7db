/*
 * Stand-in for Google Play services' client side (play-services-wallet is not served here): a plain
 * payment service that hands wallets back to the activity as activity results (see WalletActivity).
 */
package com.google.android.gms.wallet;

import com.google.android.gms.common.api.GoogleApiClient;

public interface Payments {

    void loadMaskedWallet(GoogleApiClient client, MaskedWalletRequest request, int requestCode);

    void loadFullWallet(GoogleApiClient client, FullWalletRequest request, int requestCode);
}
