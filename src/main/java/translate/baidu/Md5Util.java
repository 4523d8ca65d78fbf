/*
 * Computes the MD5 digest of a string's UTF-8 bytes and returns it as lowercase hex: md5 hashes
 * the bytes, and toHex writes each byte as two characters, high nibble first.
 */
package translate.baidu;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    public static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static String toHex(byte[] bytes) {
        char[] chars = new char[2 * bytes.length];
        int index = 0;
        for (byte b : bytes) {
            // The mask is needed because the byte widens to a sign-extended int: for 0xAB (-85), b
            // >>> 4 gives 0x0FFFFFFA, masked to 0xA, giving 'a'; b & 0xf gives 0xB, giving 'b'.
            chars[index++] = HEX_DIGITS[b >>> 4 & 0xf];
            chars[index++] = HEX_DIGITS[b & 0xf];
        }
        return new String(chars);
    }

    public static String md5(String s) {
        if (s == null) {
            return null;
        }
        try {
            MessageDigest messageDigest =
                    MessageDigest.getInstance("MD5");
            messageDigest.update(s.getBytes(
                    StandardCharsets.UTF_8));
            byte[] digest = messageDigest.digest();
            return toHex(digest);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
