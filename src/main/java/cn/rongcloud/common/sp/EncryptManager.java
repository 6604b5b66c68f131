/*
 * Encrypts and decrypts strings with AES using a key tied to the device, and exchanges ciphertext
 * as single-line Base64 text. The one instance builds its key in the constructor: it reads a
 * device identifier, appends a fixed suffix, hashes the result with SHA-256 and keeps the first 16
 * hex characters. encrypt and decrypt both use that key with the same cipher settings, and on
 * failure they return null instead of throwing.
 */
package cn.rongcloud.common.sp;

import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import cn.rongcloud.common.application.MultiDexApp;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncryptManager {

    private static final String TAG = "EncryptManager";

    private String key;

    private static class EncryptManagerHelper {
        private static volatile EncryptManager INSTANCE = new EncryptManager();
    }

    private EncryptManager() {
        // Concatenation keeps the hashed text non-empty even when the identifier is null, so SHA
        // yields 64 hex characters. The first 16 characters become 16 ASCII bytes, an AES-128 key.
        // Text encrypted here decrypts only where the same identifier is read.
        key = SHA(getDeviceSerialNumber() + "#$ERDTS$D%F^Gojikbh").substring(0, 16);
    }

    public static EncryptManager getInstance() {
        return EncryptManagerHelper.INSTANCE;
    }

    private String getDeviceSerialNumber() {
        String serial = "";
        try {
            Field field = Build.class.getField("SERIAL");
            serial = (String) field.get(null);
        } catch (Exception e) {
            serial = Settings.Secure.getString(MultiDexApp.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        } finally {
            // The catch covers a field read that throws; this branch covers a read that succeeded
            // but gave null or empty, so in either case ANDROID_ID is used.
            if (TextUtils.isEmpty(serial)) {
                serial = Settings.Secure.getString(MultiDexApp.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        }
        return serial;
    }

    private String SHA(final String strText) {
        if (strText == null || strText.length() <= 0) {
            return null;
        }
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(strText.getBytes());
            byte[] digestBytes = messageDigest.digest();
            StringBuffer result = new StringBuffer();
            for (int index = 0; index < digestBytes.length; index++) {
                // Masking with 0xFF stops sign extension, and the padding keeps two digits per
                // byte: byte -1 gives "ff", and byte 10 gives "a", padded to "0a". So 32 bytes
                // give 64 characters.
                String shaHex = Integer.toHexString(digestBytes[index] & 0xFF);
                if (shaHex.length() == 1) {
                    result.append('0');
                }
                result.append(shaHex);
            }
            return result.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String encrypt(String plaintext) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The key string's bytes form the AES key; ECB with PKCS5 padding takes no IV, so
            // decrypt needs only the same key.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"));
            return Base64.encodeToString(cipher.doFinal(plaintext.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String decrypt(String ciphertext) {
        try {
            byte[] ciphertextBytes = Base64.decode(ciphertext, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"));
            // Decoding with the platform default charset mirrors getBytes in encrypt; malformed
            // Base64, a different key or bad padding end in the catch and return null.
            return new String(cipher.doFinal(ciphertextBytes));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
