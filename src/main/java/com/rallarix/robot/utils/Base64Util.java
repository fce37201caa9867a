/*
 * Converts a byte array to standard Base64 text with a 64-character table filled once in the
 * static initializer, which runs before encode can be called. Each full group of three bytes
 * becomes four table characters. A trailing group of one or two bytes becomes four characters that
 * end in '=' padding.
 */
package com.rallarix.robot.utils;

public final class Base64Util {
    /**
     * Maps each 6-bit value 0..63 to its output character: A-Z, then a-z, then 0-9, then '+' and
     * '/'.
     */
    private static final char[] encodeTable = new char[64];

    /**
     * Maps each 7-bit ASCII code to its 6-bit Base64 value, or to -1 for characters outside the
     * alphabet.
     */
    private static final byte[] decodeTable = new byte[128];

    /**
     * Encodes a byte array using the Base64 algorithm.
     *
     * @param data the data to encode.
     * @return the Base64-encoded string.
     */
    public static String encode(byte[] data) {
        if (data == null) {
            return null;
        }

        byte first, second, third;
        int numEncoded = 0;
        // The length is counted in bits, so mod can only be 0, 8 or 16. For example, 4 bytes give
        // 32 bits: one full triplet and mod 8, so arraySize is 8 characters.
        int len = data.length * 8;
        if (len == 0) {
            return "";
        }
        int mod = len % 24;
        int numTriplets = len / 24;
        int arraySize;
        if (mod != 0) {
            arraySize = (numTriplets + 1) * 4;
        } else {
            arraySize = numTriplets * 4;
        }

        char[] encodedData = new char[arraySize];

        int pos = 0;
        byte c1, c2, c3, c4;

        for (int i = 0; i < numTriplets; i++) {
            first = data[pos++];
            second = data[pos++];
            third = data[pos++];

            c1 = (byte) (second & 0xf);
            c2 = (byte) (first & 3);
            // Java bytes are signed, so shifting a negative byte copies its sign bit into the top
            // bits, and the XOR with 0xc0 clears them. For example, 0x80 (-128) >> 2 is -32, and
            // the XOR leaves 32, the same as unsigned 0x80 >> 2.
            c3 = ((first & -128) == 0) ? (byte) (first >> 2)
                    : (byte) ((first >> 2) ^ 0xc0);
            c4 = ((second & -128) == 0) ? (byte) (second >> 4)
                    : (byte) ((second >> 4) ^ 0xf0);
            byte c5 = ((third & -128) == 0) ? (byte) (third >> 6)
                    : (byte) ((third >> 6) ^ 0xfc);

            // Example "Man" (0x4D 0x61 0x6E): 19 gives 'T', (1 << 4) | 6 = 22 gives 'W', (1 << 2)
            // | 1 = 5 gives 'F', and 0x2E = 46 gives 'u', so the output is "TWFu".
            encodedData[numEncoded++] = encodeTable[c3];
            encodedData[numEncoded++] = encodeTable[c4 | (c2 << 4)];
            encodedData[numEncoded++] = encodeTable[(c1 << 2) | c5];
            encodedData[numEncoded++] = encodeTable[third & 0x3f];
        }

        if (mod == 8) {
            //one byte left
            first = data[pos++];
            c2 = (byte) (first & 3);
            c3 = ((first & -128) == 0) ? (byte) (first >> 2)
                    : (byte) ((first >> 2) ^ 0xc0);
            encodedData[numEncoded++] = encodeTable[c3];
            // The lone byte's low 2 bits fill the top of the second 6-bit group, and the rest of
            // that group is zero.
            encodedData[numEncoded++] = encodeTable[c2 << 4];
            encodedData[numEncoded++] = '=';
            encodedData[numEncoded++] = '=';
        } else if (mod == 16) {
            // Two bytes left
            first = data[pos++];
            second = data[pos++];
            c1 = (byte) (second & 0xf);
            c2 = (byte) (first & 3);
            c3 = ((first & -128) == 0) ? (byte) (first >> 2)
                    : (byte) ((first >> 2) ^ 0xc0);
            c4 = ((second & -128) == 0) ? (byte) (second >> 4)
                    : (byte) ((second >> 4) ^ 0xf0);
            encodedData[numEncoded++] = encodeTable[c3];
            encodedData[numEncoded++] = encodeTable[c4 | (c2 << 4)];
            encodedData[numEncoded++] = encodeTable[c1 << 2];
            encodedData[numEncoded++] = '=';
        }

        return new String(encodedData);
    }
    /*
	 * Initializer for static tables
	 */
    static {
        int i, j;
        // Every ASCII slot starts at -1, so only alphabet characters get a real value.
        for (i = 0; i < 128; i++) {
            decodeTable[i] = -1;
        }

        for (i = 'Z'; i >= 'A'; i--) {
            decodeTable[i] = (byte) (i - 'A');
        }

        for (i = 'z'; i >= 'a'; i--) {
            decodeTable[i] = (byte) (i - 'a' + 26);
        }

        for (i = '9'; i >= '0'; i--) {
            decodeTable[i] = (byte) (i - '0' + 52);
        }

        decodeTable['+'] = 62;
        decodeTable['/'] = 63;

        for (i = 0; i <= 25; i++) {
            encodeTable[i] = (char) ('A' + i);
        }

        for (i = 0, j = 26; i <= 25; i++, j++) {
            encodeTable[j] = (char) ('a' + i);
        }

        for (i = 0, j = 52; i <= 9; i++, j++) {
            encodeTable[j] = (char) ('0' + i);
        }

        encodeTable[62] = '+';
        encodeTable[63] = '/';
    }

}
