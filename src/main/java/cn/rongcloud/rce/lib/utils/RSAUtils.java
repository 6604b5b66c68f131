/*
 * Encrypts a string with the RSA public key from FeatureConfigManager and returns Base64 text.
 * With no key configured the input comes back unchanged, and any crypto error gives null.
 */
package cn.rongcloud.rce.lib.utils;

import android.text.TextUtils;
import android.util.Base64;

import cn.rongcloud.common.log.RongLog;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 用应用服务器下发的 RSA 公钥加密密码；未配置公钥时原样返回
 */
public class RSAUtils {

    private static final String TAG = "RSAUtils";

    public static String encrypt(String text) {
        String publicKey = FeatureConfigManager.getInstance().getPublicKey();
        // A null or empty key, or null text, returns the input as is, so callers cannot tell
        // encrypted output from plain text by type alone.
        if (TextUtils.isEmpty(publicKey) || text == null) {
            return text;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.NO_WRAP)));
            // PKCS#1 v1.5 padding caps the plaintext at key size minus 11 bytes, for example 245
            // UTF-8 bytes with a 2048-bit key; longer input fails in doFinal.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            RongLog.e(TAG, "encrypt failed", e);
            // null marks a failure, which is different from returning the input when no key is
            // set.
            return null;
        }
    }
}
