/*
 * Stand-in for Google Play services' client side (play-services-wallet is not served here): a plain
 * payment service that hands wallets back to the activity as activity results (see WalletActivity).
 */
package com.google.android.gms.common;

public final class ConnectionResult {

    private final int errorCode;
    private final String errorMessage;

    public ConnectionResult(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
