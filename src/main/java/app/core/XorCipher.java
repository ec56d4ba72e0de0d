package app.core;

/**
 * Obscures and restores resource data by adding or subtracting the characters of a key,
 * repeated cyclically over the data. The data array is changed in place.
 */
public class XorCipher {

    /**
     * This shared default key is read on every call, so encrypt and decrypt must see the same
     * value to round-trip.
     */
    public static String key = "KEY_PLACEHOLDER";

    /**
     * Adds the key bytes cyclically to the data.
     *
     * @param key  the key to use
     * @param data the bytes to encode, changed in place
     * @return the encoded data
     */
    public static byte[] xorWithKey(String key, byte[] data) {
        int keySize = key.length();
        byte[] encryptKey = new byte[keySize];
        for (int i = 0; i < keySize; i++) {
            // The cast keeps only the low 8 bits of each char.
            encryptKey[i] = (byte) key.charAt(i);
        }
        int keyAt = 0;
        int i = 0;
        do {
            // Byte addition wraps modulo 256, so subtracting the same key bytes restores the data.
            // Example: 0xF0 + 0x20 stores 0x10.
            data[i] += encryptKey[keyAt++];
            if (keyAt >= keySize) {
                keyAt = 0;
            }
            i++;
        } while (i < data.length);
        return data;
    }

    /**
     * Encodes the data with the default key.
     *
     * @param data the bytes to encode, changed in place
     * @return the encoded data
     */
    public static byte[] encrypt(byte[] data) {
        return xorWithKey(key, data);
    }

    /**
     * Reverse of xorWithKey(String, byte[]): subtracts the key bytes cyclically from the data.
     *
     * @param key  the key to use
     * @param data the bytes to decode, changed in place
     * @return the decoded data, or null on failure
     */
    public static byte[] unxorWithKey(String key, byte[] data) {
        // Any exception during decoding yields null instead of propagating; xorWithKey has no such
        // handling.
        try {
            int keySize = key.length();
            byte[] encryptKey = new byte[keySize];
            for (int i = 0; i < keySize; i++) {
                // We will convert to byte each ASCII character
                encryptKey[i] = (byte) key.charAt(i);
            }
            // Then we will subtract the key from the values
            int keyAt = 0;
            int i = 0;
            do {
                data[i] -= encryptKey[keyAt++];
                if (keyAt >= keySize) {
                    keyAt = 0;
                }
                i++;
            } while (i < data.length);
        } catch (Exception e) {
            Log.debugLog("加密失败");
            e.printStackTrace();
            return null;
        }
        return data;
    }

    public static byte[] decrypt(byte[] data) {
        return unxorWithKey(key, data);
    }
}
