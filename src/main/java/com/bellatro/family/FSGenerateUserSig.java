/*
 * Builds an IM login signature from a user id by signing a four-line text with HMAC-SHA256. The
 * signature and the signed fields go into a JSON object, which is deflated and base64-encoded with
 * three characters swapped. All of it runs locally from the constants below. An empty string comes
 * back if the JSON or crypto step fails.
 */
package com.bellatro.family;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.Deflater;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The IM UserSig for a user id, computed on the phone as the IM SDK's documentation describes for
 * testing: HMAC-SHA256 over the id, app id, time and expiry, put in JSON, deflated and
 * base64-url'ed. SDKAPPID and SECRETKEY are placeholders to fill in.
 */
public class FSGenerateUserSig {
    private static final int SDKAPPID = 0;
    private static final String SECRETKEY = "YOUR_SECRETKEY";
    private static final long EXPIRETIME = 604800;

    public static String genTestUserSig(String userId) {
        // Current time in whole seconds; the same value goes into the signed text and the JSON, so
        // the two agree.
        long currTime = System.currentTimeMillis() / 1000;
        // Each field is one line ending in a newline, in this fixed order; changing the order or
        // format changes the HMAC result.
        String content = "TLS.identifier:" + userId + "\n" + "TLS.sdkappid:" + SDKAPPID + "\n"
                + "TLS.time:" + currTime + "\n" + "TLS.expire:" + EXPIRETIME + "\n";
        try {
            Mac hmac = Mac.getInstance("HmacSHA256");
            hmac.init(new SecretKeySpec(SECRETKEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String sig = Base64.encodeToString(hmac.doFinal(content.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);

            JSONObject json = new JSONObject();
            json.put("TLS.ver", "2.0");
            json.put("TLS.identifier", userId);
            json.put("TLS.sdkappid", SDKAPPID);
            json.put("TLS.expire", EXPIRETIME);
            json.put("TLS.time", currTime);
            json.put("TLS.sig", sig);

            Deflater deflater = new Deflater();
            deflater.setInput(json.toString().getBytes(StandardCharsets.UTF_8));
            deflater.finish();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[2048];
            while (!deflater.finished()) {
                // Each deflate call fills up to 2048 bytes and returns how many it wrote; looping
                // until finished collects output of any length.
                out.write(buffer, 0, deflater.deflate(buffer));
            }
            // end releases the deflater's native memory once the output is collected.
            deflater.end();
            String base64 = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
            // Swaps the three base64 characters that differ, e.g. a text ending in "a+b/c=" ends
            // in "a*b-c_".
            return base64.replace('+', '*').replace('/', '-').replace('=', '_');
        } catch (JSONException | java.security.GeneralSecurityException e) {
            return "";
        }
    }
}
