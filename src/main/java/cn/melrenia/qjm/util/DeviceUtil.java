package cn.melrenia.qjm.util;

import android.provider.Settings;

import cn.melrenia.qjm.AppContext;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * What the service is told of the device, and the digest the login sends instead of a password.
 */
public class DeviceUtil {

    /** The MD5 digest of the text, as 32 lower-case hex digits. */
    public static String encrypt(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // Signum 1 and zero-padding keep leading zero bytes, so a digest that starts 0x0f
            // still gives 32 digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            // Java requires MD5 and UTF-8 on every platform, so this is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    public static String getDeviceId() {
        return Settings.Secure.getString(AppContext.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
