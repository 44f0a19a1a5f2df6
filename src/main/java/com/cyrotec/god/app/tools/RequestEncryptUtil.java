/*
 * Builds the encrypted pair of parameters that requests carry. Both public methods go through
 * encrypt, which draws a new random key on each call, so no two requests share an AES key. The
 * array form returns the two Base64 strings as they are, and the other form puts them into loopj
 * RequestParams under the names hdata and hcrypt.
 */
package com.cyrotec.god.app.tools;

import android.util.Base64;

import com.loopj.android.http.RequestParams;

import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求参数加密：参数(Map或bean)转成json，用随机的AES密钥加密，密钥再用服务器的RSA公钥加密<br>
 * hdata = Base64(AES/ECB/PKCS5Padding(json))，hcrypt = Base64(RSA/ECB/OAEPWithSHA-1AndMGF1Padding(密钥))
 */
public class RequestEncryptUtil {

    /**
     * One shared SecureRandom, used only to draw the per-request AES key.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    // 服务器的RSA公钥(X.509)
    private static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAqxLzTShURVnk03HhIIouG0CYPJHL6amulwJHHCcnix1+3tGLg6IN"
            + "MO4owZ9+eVoDzc84TRWzE03YtON2Mmda5vfxZjYdhSWriedaA0ngd9hZKwnG0baNSUJQdfy85R+meE0C55y165fJTRPIUnh+"
            + "T19JYFggagU9Xvgc+QybTTWFEmRICBIHIoRr0ovX2z9G99qLK0X8qXS9kP/ae7bIPZE6BqqnnrxkmgrZnLd0iZkZESFkUule"
            + "wWY5OHe8OWWu+a1PJInlCL2wCDtR1nlImR3a8IwiIqaY1eK4pBn9AMhI+pz6VJDTSEoBuKme9psJ1M2PNqc3MZeFrOffAI0t"
            + "KwIDAQAB";

    /**
     * @return [hdata, hcrypt]
     */
    public static String[] encryptToStringArray(Map<String, Object> map) {
        return encrypt(map);
    }

    /**
     * @param obj Map或bean
     * @return 含hdata、hcrypt两个参数
     */
    public static RequestParams encryptToRequestParams(Object obj) {
        // Index 0 is the encrypted JSON and index 1 is the encrypted key, matching the order
        // encrypt returns.
        String[] arr = encrypt(obj);
        RequestParams params = new RequestParams();
        params.put("hdata", arr[0]);
        params.put("hcrypt", arr[1]);
        return params;
    }

    private static String[] encrypt(Object obj) {
        try {
            // Sixteen random bytes give an AES-128 key.
            byte[] key = new byte[16];
            RANDOM.nextBytes(key);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            // The JSON is encoded as UTF-8 before encryption, so the receiver must decode the
            // plaintext as UTF-8.
            byte[] data = cipher.doFinal(JsonUtils.getInstance().toJson(obj).getBytes("UTF-8"));
            Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
            // The public key is parsed from Base64 on every call.
            rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT))));
            // NO_WRAP keeps each value on one line with no inserted newlines.
            return new String[]{Base64.encodeToString(data, Base64.NO_WRAP), Base64.encodeToString(rsa.doFinal(key), Base64.NO_WRAP)};
        } catch (Exception e) {
            // Any cipher, key or encoding failure becomes an unchecked IllegalStateException that
            // keeps the cause, so callers declare no checked exceptions.
            throw new IllegalStateException("encrypt failed", e);
        }
    }
}
