/*
 * Stand-in for PayPal's login site, which can't be had here: for the browser switch URL that the
 * Braintree library opened, it gives the return URL of a successful login to that request.
 */
package paypal;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.util.Base64;

import com.paypal.android.sdk.onetouch.core.AuthorizationRequest;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class PayPalSite {

    private PayPalSite() {
    }

    public static Uri login(Context device, Uri opened, String code, String email) throws Exception {
        // The real site decrypts the request's GUID and key from payloadEnc with PayPal's private
        // key; this one reads them from the request as the library keeps it on the device.
        byte[] saved = Base64.decode(device.getSharedPreferences("BraintreeApi", Context.MODE_PRIVATE)
                .getString("com.braintreepayments.api.PayPal.REQUEST_KEY", null), Base64.DEFAULT);
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(saved, 0, saved.length);
        parcel.setDataPosition(0);
        AuthorizationRequest request = AuthorizationRequest.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        String guid = (String) field(request, "mMsgGuid");
        byte[] key = (byte[]) field(request, "mEncryptionKey");

        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher aes = Cipher.getInstance("AES/CTR/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"), new IvParameterSpec(iv));
        byte[] secret = aes.doFinal(new JSONObject().put("payment_code", code).put("email", email)
                .toString().getBytes(StandardCharsets.UTF_8));
        Mac hmac = Mac.getInstance("HmacSHA256");
        hmac.init(new SecretKeySpec(key, 16, 16, "HmacSHA256"));
        hmac.update(iv);
        byte[] signature = hmac.doFinal(secret);
        byte[] payloadEnc = ByteBuffer.allocate(signature.length + iv.length + secret.length)
                .put(signature).put(iv).put(secret).array();
        String payload = new JSONObject().put("msg_GUID", guid).put("environment", request.getEnvironment()).toString();

        return Uri.parse(opened.getQueryParameter("x-success")
                + "?payload=" + Uri.encode(base64(payload.getBytes(StandardCharsets.UTF_8)))
                + "&payloadEnc=" + Uri.encode(base64(payloadEnc)));
    }

    private static String base64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    private static Object field(Object object, String name) throws ReflectiveOperationException {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }
}
