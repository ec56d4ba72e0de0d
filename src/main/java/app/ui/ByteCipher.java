/*
 * Reversible byte cipher that adds the key's characters to the data bytes, cycling through the
 * key, and subtracts them again to undo it. Both directions change the caller's array in place and
 * return that same array, and encrypt and decrypt use DEFAULT_KEY. Each key character is cast to
 * byte, so only its low 8 bits take part. Decryption restores the input only when it uses the same
 * key that was used to encrypt it.
 */
package app.ui;

import app.core.Log;

public class ByteCipher {
    /**
     * Shared by encrypt and decrypt, so changing it makes previously encrypted data undecodable
     * with these two methods.
     */
    public static String DEFAULT_KEY = "YOUR_KEY_HERE";

    // Adds the key characters to the data bytes in place, repeating the key
    public static byte[] encryptWithKey(String key, byte[] data) {
        int keyLen = key.length();
        // Key bytes are built once so the loop below only indexes an array.
        byte[] keyBytes = new byte[keyLen];
        for (int i = 0; i < keyLen; i++) {
            keyBytes[i] = (byte) key.charAt(i);
        }
        int keyIndex = 0;
        int pos = 0;
        // The do-while writes data[0] before checking the length, so data must hold at least one
        // byte. With a three-character key, byte 3 reuses key byte 0.
        do {
            // Addition wraps within a byte, for example 127 plus 'A' (65) gives 192, stored as
            // -64.
            data[pos] = (byte) (data[pos] + keyBytes[keyIndex]);
            pos++;
            keyIndex++;
            if (keyIndex >= keyLen) {
                keyIndex = 0;
            }
        } while (pos < data.length);
        return data;
    }

    public static byte[] encrypt(byte[] data) {
        return encryptWithKey(DEFAULT_KEY, data);
    }

    // Subtracts the key characters from the data bytes in place, repeating the key
    public static byte[] decryptWithKey(String key, byte[] data) {
        // Any exception in the loop is logged and turns into a null return, so callers must check
        // for null.
        try {
            int keyLen = key.length();
            byte[] keyBytes = new byte[keyLen];
            for (int i = 0; i < keyLen; i++) {
                keyBytes[i] = (byte) key.charAt(i);
            }
            int keyIndex = 0;
            int pos = 0;
            do {
                // Undoes the addition with the same wrap-around: -64 minus 65 is -129, which casts
                // back to 127.
                data[pos] = (byte) (data[pos] - keyBytes[keyIndex]);
                pos++;
                keyIndex++;
                if (keyIndex >= keyLen) {
                    keyIndex = 0;
                }
            } while (pos < data.length);
            return data;
        } catch (Exception e) {
            Log.debugLog("加密失败");
            e.printStackTrace();
            return null;
        }

    }

    public static byte[] decrypt(byte[] data) {
        return decryptWithKey(DEFAULT_KEY, data);
    }
}
