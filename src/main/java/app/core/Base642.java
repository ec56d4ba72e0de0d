package app.core;

/**
 * A Base64 encoder and decoder using lookup tables.
 */
public final class Base642 {

    private final static byte[] decodeTable; // Base64 decode table

    private final static char[] encodeTable = new char[64]; // Base64 encoding table

    ////////////////////////////////////////////////////////////////////////////////
    // STATIC BLOCK to initialize the encode/decode tables
    ////////////////////////////////////////////////////////////////////////////////

    static {
        // Initialize the decode table
        decodeTable = new byte[128];

        char c;
        int n;

//  octets not used get a placeholder of '-1'
        for (n = 0; n < 0x80; n++) {
            // Every entry starts at -1, so isBase64Char rejects any ASCII character not set below.
            decodeTable[n] = (byte) -1;
        }

// A-Z => 0 to 25
        for (c = 'Z'; c >= 'A'; c--) {
            decodeTable[c] = (byte) (c - 'A');
        }

// a-z => 26 to 51
        for (c = 'z'; c >= 'a'; c--) {
            // 'a' is 97 and 'G' is 71, so 'a' maps to 26 and 'z' to 51.
            decodeTable[c] = (byte) (c - 'G');
        }

        // 0-9 => 52 to 61
        for (c = '9'; c >= '0'; c--) {
            // '0' is 48, so adding 4 maps '0' to 52 and '9' to 61.
            decodeTable[c] = (byte) (c + 4);
        }
        decodeTable['+'] = 62;
        decodeTable['/'] = 63;

// Initialize the encode table
// A-Z =>						0 to 25
        for (c = 0; c <= 25; c++) {
            encodeTable[c] = (char) ('A' + c);
        }
        // a-z => 26 to 51
        for (n = 26, c = 0; n <= 51; n++, c++) {
            encodeTable[n] = (char) ('a' + c);
        }
// 0 - 9 =>			=> 52 to 61
        for (n = 52, c = 0; n <= 61; n++, c++) {
            encodeTable[n] = (char) ('0' + c);
        }

        // Values 62 and 63 are + and / respectively, so
        encodeTable[62] = '+';
        encodeTable[63] = '/';
    }

    /**
     * Decodes a Base64 encoded String
     *
     * @param s The Base64 encoded text; whitespace is ignored
     * @return The decoded bytes, or null if the input is not valid Base64
     */
    public static byte[] decode(String s) {

        if (s == null) {
            return null;
        }
        char[] c = s.toCharArray();
        byte[] buffer;
        // Whitespace is dropped first, so the length checks count only encoding characters.
        int len = stripWhitespace(c);

        // Every 4 characters make one quantum of 3 bytes; any other length is rejected.
        if (len % 4 != 0) {
            return null;    //string length mismatch
        }

        int quantumCount = len / 4;

        if (quantumCount == 0) {
            // Empty or all-whitespace input decodes to an empty array, not null.
            return new byte[0];
        }

        // Sized for full quanta; a padded last quantum gets a shorter copy.
        buffer = new byte[quantumCount * 3];

        int i = 0;
        int ibufcount = 0;
        int obufcount = 0;

        // Decode all quanta but the last one.
        for (; i < quantumCount - 1; i++) {
            // '=' is rejected here, so padding is accepted only in the last quantum.
            char first = c[ibufcount++];
            if (!isBase64Char(first)) {
                return null;
            }
            char second = c[ibufcount++];
            if (!isBase64Char(second)) {
                return null;
            }
            char third = c[ibufcount++];
            if (!isBase64Char(third)) {
                return null;
            }
            char fourth = c[ibufcount++];
            if (!isBase64Char(fourth)) {
                return null;
            }
            byte b1 = decodeTable[first];
            byte b2 = decodeTable[second];
            byte b3 = decodeTable[third];
            byte b4 = decodeTable[fourth];
            // Each char holds 6 bits: b1 and the top 2 bits of b2 form the first byte, the low 4
            // bits of b2 and the top 4 of b3 the second, and the low 2 bits of b3 with b4 the
            // third; the byte casts drop bits shifted past 8.
            buffer[obufcount++] = (byte) (b1 << 2 | b2 >> 4);
            buffer[obufcount++] = (byte) ((b2 & 0x0f) << 4 | b3 >> 2 & 0x0f);
            buffer[obufcount++] = (byte) (b3 << 6 | b4);
        }

        // Decode the last quantum, which may be padded
        char first = c[ibufcount];
        if (!isBase64Char(first)) {
            return null;
        }
        char second = c[ibufcount + 1];
        if (!isBase64Char(second)) {
            return null;
        }
        byte b1 = decodeTable[first];
        byte b2 = decodeTable[second];
        char third = c[ibufcount + 2];
        char fourth = c[ibufcount + 3];

        // With four data chars, the last quantum is full and the buffer is returned as sized.
        if (isBase64Char(third) && isBase64Char(fourth)) {
            byte b3 = decodeTable[third];
            byte b4 = decodeTable[fourth];
            buffer[obufcount] = (byte) (b1 << 2 | b2 >> 4);
            buffer[obufcount + 1] = (byte) ((b2 & 0x0f) << 4 | b3 >> 2 & 0x0f);
            buffer[obufcount + 2] = (byte) (b4 | b3 << 6);
            return buffer;
        }

        if (isPadding(third) && isPadding(fourth)) {
            // With one output byte, the 4 low bits of the second char are unused and must be zero.
            // Example: "QQ==" gives 16 and 16, so the byte is 16 << 2 | 1 = 65.
            if ((b2 & 0x0f) != 0) {
                return null; //non-zero padding leftover bits
            }
            byte[] temp = new byte[obufcount + 1];
            System.arraycopy(buffer, 0, temp, 0, obufcount);
            temp[obufcount] = (byte) (b1 << 2 | b2 >> 4);
            return temp;
        }

        if (isBase64Char(third) && isPadding(fourth)) {
            byte b3 = decodeTable[third];
            // With two output bytes, the 2 low bits of the third char are unused and must be zero.
            if ((b3 & 0x03) != 0) {
                return null; // non-zero leftover padding bits
            }
            byte[] temp = new byte[obufcount + 2];
            System.arraycopy(buffer, 0, temp, 0, obufcount);
            temp[obufcount] = (byte) (b1 << 2 | b2 >> 4);
            temp[obufcount + 1] = (byte) (b3 >> 2 & 0x0f | (b2 & 0x0f) << 4);
            return temp;
        }
        // Any other shape, such as '=' followed by a data char, is invalid.
        return null;
    }

    /**
     * Encode a byte array into a Base64-encoded string.
     *
     * @param raw The byte array to encode
     * @return The Base64-encoded string, or null if the array is null
     */
    public static String encode(byte[] raw) {
        byte left;
        byte middle;
        byte right;

        if (raw == null) {
            return null;
        }

        int bitcount = raw.length * 8;

        if (bitcount == 0) {
            return "";
        }

        int bitsleft = bitcount % 24;
        int quantumCount = bitcount / 24;
        int i = 0;
        int k = 0;

        // One 4-char quantum per 3 bytes, plus one padded quantum for 1 or 2 leftover bytes.
        // Example: 4 bytes give 32 bits, which is one full quantum with 8 bits left, so 8 chars.
        char[] c = new char[4 * (bitsleft != 0 ? quantumCount + 1 : quantumCount)];

        // Encode all full 3-byte quanta
        for (int n = 0; n < quantumCount; n++, k += 4) {
            left = raw[i++];
            middle = raw[i++];
            right = raw[i++];

// Leaving out the dreaded 'unsigned' :
            byte leftmiddle = (byte) (middle & 0xf);
            byte leftleft = (byte) (left & 0x3);
            // Shifting a negative byte copies the sign bit in; the XOR clears those copied bits
            // before the byte cast. Example: (byte) 0x80 >> 2 is -32, and XOR 0xc0 leaves 0x20,
            // which is 32, the same as unsigned 0x80 >> 2.
            byte leftright = (byte) ((left & ~0x7f) == 0 ? left >> 2 : (left >> 2) ^ 0xc0);
            byte middleleft = (byte) ((middle & ~0x7f) == 0 ? middle >> 4 : (middle >> 4) ^ 0xf0);
            byte middleright = (byte) ((right & ~0x7f) == 0 ? right >> 6 : (right >> 6) ^ 0xfc);
            c[k] = encodeTable[leftright];
            c[k + 1] = encodeTable[leftleft << 4 | middleleft];
            c[k + 2] = encodeTable[leftmiddle << 2 | middleright];
            c[k + 3] = encodeTable[right & 0x3f];
        }
        // 8 leftover bits give two chars plus "=="; 16 leftover bits give three chars plus "=".
        if (bitsleft == 8) {
            left = raw[i];

            byte leftleft = (byte) (left & 0x3);
            byte leftright = (byte) ((left & ~0x7f) == 0 ? left >> 2 : (left >> 2) ^ 0xc0);
            c[k] = encodeTable[leftright];
            c[k + 1] = encodeTable[leftleft << 4];
            c[k + 2] = '=';
            c[k + 3] = '=';
        } else if (bitsleft == 16) {
            left = raw[i++];
            middle = raw[i];
            byte leftmiddle = (byte) (middle & 0xf);
            byte leftleft = (byte) (left & 0x3);
            byte leftright = (byte) ((left & ~0x7f) == 0 ? left >> 2 : (left >> 2) ^ 0xc0);
            byte middleleft = (byte) ((middle & ~0x7f) == 0 ? middle >> 4 : (middle >> 4) ^ 0xf0);
            c[k] = encodeTable[leftright];
            c[k + 1] = encodeTable[leftleft << 4 | middleleft];
            c[k + 2] = encodeTable[leftmiddle << 2];
            c[k + 3] = '=';
        }

        return new String(c);
    }

    /**
     * Look-up method to determine if the given character is
     * in the padding set.
     *
     * @param c The test character
     * @return True only if the character is a valid
     * padding set member.
     */
    private static boolean isPadding(char c) {
        return (c == '=');
    }

    /**
     * Determines if the character is whitespace: space, carriage return, line feed or tab.
     *
     * @param c The test character value
     * @return True only if the character is considered to be a whitespace
     * value.
     */
    private static boolean isWhitespace(char c) {
        return (c == ' ' || c == '\r' || c == '\n' || c == '\t');
    }

    /**
     * A look-up method that can determine whether the submitted
     * character data corresponds to a valid Base64 octet.
     *
     * @param c The Base64-encoded character data
     * @return True only if the value falls within the Base64
     * encoding space
     */
    private static boolean isBase64Char(char c) {
        // The range is checked before indexing, since the table covers only ASCII.
        return (c < 0x80 && decodeTable[c] != (byte) -1);
    }

    /**
     * Strips whitespace from the char array in place. All non-whitespace
     * characters are moved to the first 0 - len positions of the array;
     * the array itself is not resized.
     *
     * @param raw The array that is to be cleansed of whitespace
     * @return int The count of non-whitespace characters in the array
     */
    private static int stripWhitespace(char[] raw) {
        int i;
        int len = 0;
        int sz;

        if (raw == null) {
            return len;
        }

        sz = raw.length;

        for (i = 0; i < sz; i++) {
            if (!isWhitespace(raw[i])) {
                // Non-whitespace chars are compacted to the front; entries from len on are left
                // stale and must be ignored.
                raw[len++] = raw[i];
            }
        }
        return len;
    }
}
