/*
 * Stand-in for Google Play services' client side (play-services-wallet is not served here): a plain
 * payment service that hands wallets back to the activity as activity results (see WalletActivity).
 */
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * The payment service's screen: it returns at once a masked wallet with a fresh Google transaction
 * id, or, for a full wallet request, the full wallet with the request's ids and a payment method
 * token carrying a fresh Braintree nonce.
 */
public class WalletActivity extends Activity {

    static final String EXTRA_GOOGLE_TRANSACTION_ID = "googleTransactionId";
    static final String EXTRA_MERCHANT_TRANSACTION_ID = "merchantTransactionId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String googleTransactionId = getIntent().getStringExtra(EXTRA_GOOGLE_TRANSACTION_ID);
        String merchantTransactionId = getIntent().getStringExtra(EXTRA_MERCHANT_TRANSACTION_ID);
        Intent result = new Intent();
        if (googleTransactionId == null) {
            result.putExtra(WalletConstants.EXTRA_MASKED_WALLET,
                    new MaskedWallet(UUID.randomUUID().toString(), merchantTransactionId));
        } else {
            result.putExtra(WalletConstants.EXTRA_FULL_WALLET, new FullWallet(googleTransactionId,
                    merchantTransactionId, new PaymentMethodToken(cardToken()), new String[] {"Visa 11"}));
        }
        setResult(RESULT_OK, result);
        finish();
    }

    private static String cardToken() {
        try {
            JSONObject card = new JSONObject()
                    .put("nonce", UUID.randomUUID().toString())
                    .put("description", "Android Pay")
                    .put("details", new JSONObject().put("cardType", "Visa").put("lastTwo", "11"));
            return new JSONObject().put("androidPayCards", new JSONArray().put(card)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
