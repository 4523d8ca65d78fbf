/*
 * Loads or creates the RSA key pair that adblib uses to authenticate with an adb daemon, stored as
 * two files in a given folder. A caller can try loadKeyPair and fall back to generateKeyPair when
 * it returns null. Both methods report failure as null instead of throwing.
 */
package common.wear.app.core;

import android.util.Base64;

import com.tananaev.adblib.AdbBase64;
import com.tananaev.adblib.AdbCrypto;

import java.io.File;

/**
 * The RSA key pair this app shows to an adb daemon, kept as adbkey and adbkey.pub in a folder
 * (the app's files directory).
 */
public final class AdbKeys {
    /**
     * adblib needs a Base64 encoder supplied by the caller; NO_WRAP keeps each encoded value on
     * one line with no line breaks.
     */
    public static final AdbBase64 BASE64 = data -> Base64.encodeToString(data, Base64.NO_WRAP);

    private AdbKeys() {
    }

    /** The stored key pair, or null when none is stored or it cannot be read. */
    public static AdbCrypto loadKeyPair(File dir) {
        File privateKey = new File(dir, "adbkey");
        File publicKey = new File(dir, "adbkey.pub");
        // Both files must exist; a lone private or public key file counts as no key pair at all.
        if (!privateKey.isFile() || !publicKey.isFile()) return null;
        try {
            return AdbCrypto.loadAdbKeyPair(BASE64, privateKey, publicKey);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Generates a new key pair and stores it in dir; null if that fails. */
    public static AdbCrypto generateKeyPair(File dir) {
        try {
            AdbCrypto crypto = AdbCrypto.generateAdbKeyPair(BASE64);
            // saveAdbKeyPair writes both files. If saving throws, the pair generated just above is
            // dropped and null is returned.
            crypto.saveAdbKeyPair(new File(dir, "adbkey"), new File(dir, "adbkey.pub"));
            return crypto;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
