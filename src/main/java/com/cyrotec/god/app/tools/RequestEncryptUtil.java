package com.cyrotec.god.app.tools;

import android.util.Base64;

import com.loopj.android.http.RequestParams;

import java.security.SecureRandom;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求参数加密：参数(Map或bean)转成json，用随机的AES密钥加密<br>
 * hdata = Base64(AES/ECB/PKCS5Padding(json))，hcrypt = Base64(密钥)
 */
public class RequestEncryptUtil {

    private static final SecureRandom RANDOM = new SecureRandom();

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
        String[] arr = encrypt(obj);
        RequestParams params = new RequestParams();
        params.put("hdata", arr[0]);
        params.put("hcrypt", arr[1]);
        return params;
    }

    private static String[] encrypt(Object obj) {
        try {
            byte[] key = new byte[16];
            RANDOM.nextBytes(key);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            byte[] data = cipher.doFinal(JsonUtils.getInstance().toJson(obj).getBytes("UTF-8"));
            return new String[]{Base64.encodeToString(data, Base64.NO_WRAP), Base64.encodeToString(key, Base64.NO_WRAP)};
        } catch (Exception e) {
            throw new IllegalStateException("encrypt failed", e);
        }
    }
}
