package com.zenralix.pslocker;

/**
 * Base64 utils.
 */
public final class Base64Codec {
    //
    // An array of 64 characters used in base64 encoding.
    //
    private static final char[] ENCODE_TABLE = new char[64];

    static {
        //
        // Character set consists of uppercase/lowercase letters in English, numbers, plus and slash.
        //
        int index = 0;
        for (char c = 'A'; c <= 'Z'; c++) {
            ENCODE_TABLE[index++] = c;
        }
        for (char c = 'a'; c <= 'z'; c++) {
            ENCODE_TABLE[index++] = c;
        }
        for (char c = '0'; c <= '9'; c++) {
            ENCODE_TABLE[index++] = c;
        }
        ENCODE_TABLE[index++] = '+';
        ENCODE_TABLE[index] = '/';
    }

    //
    // This array provides a mapping for any character from the base64 character set to
    // an integer index into that set.
    //
    private static final byte[] DECODE_TABLE = new byte[128];

    static {
        // -1 marks characters outside the alphabet, which decode rejects.
        for (int cIndex = 0; cIndex < DECODE_TABLE.length; cIndex++) {
            DECODE_TABLE[cIndex] = -1;
        }
        for (int i = 0; i < ENCODE_TABLE.length; i++) {
            // Indexed by char value; every alphabet character is below 128, so all of them fit.
            DECODE_TABLE[ENCODE_TABLE[i]] = (byte) i;
        }
    }

    /**
     * Converts each of the bytes in the array to base64.
     * 
     * @param bytes the bytes to convert to base 64
     * @return the base 64 representation of the bytes
     */
    public static String encode(byte[] bytes) {
        // Always padded to a multiple of four: 5 bytes give 7 characters and one '='.
        return new String(encodeBytes(bytes, 0, bytes.length));
    }

    /**
     * Converts binary data to a string of separate characters, each character representing 6 bits  of the binary data.
     * <pre>
     *
     *          01 2345 6789 ABCD EF01 2345 6789 ABCD EF01 2345 =
     *          ^   ^    ^    ^    ^
     *          |   |    |    |    Character 4
     *          |   |    |    Character 3
     *          |   |    Character 2
     *          |   Character 1
     *          MSB
     * </pre>
     * 
     */
    private static char[] encodeBytes(byte[] bytes, int index, int length) {
        //
        // Number of characters needed to encode the array
        //
        int encodedBytesLength = (length * 4 + 2) / 3;

        //
        // Number of four character groups, including the last group, which may require padding.
        //
        int numberOfGroups = (length + 2) / 3;

        // For 4 bytes this gives 2 groups and 8 slots; (16 + 2) / 3 = 6 of them hold characters
        // and 2 hold '='.
        char[] result = new char[numberOfGroups * 4];

        int lastBytesIndex = index + length;
        int resIndex = 0;
        while (index < lastBytesIndex) {
            // Get three octets  (0 to 255) as 24 bits as three integers
            int octet0 = bytes[index++] & 0xFF;
            // Missing octets count as 0, so the last group splits the same way, and the padding
            // replaces their characters.
            int octet1 = index < lastBytesIndex ? bytes[index++] & 0xFF : 0;
            int octet2 = index < lastBytesIndex ? bytes[index++] & 0xFF : 0;

            // Convert to four integers representing 6 bits
            int encoded0 = octet0 >>> 2; // 2 - 7
            int encoded1 = ((octet0 & 0x3) << 4) | (octet1 >>> 4); // 0 - 3, 4 - 7
            int encoded2 = ((octet1 & 0xF) << 2) | (octet2 >>> 6); // 0 - 5, 6 - 7
            int encoded3 = octet2 & 0x3F;  // 0 - 7

            result[resIndex++] = ENCODE_TABLE[encoded0];
            result[resIndex++] = ENCODE_TABLE[encoded1];
            // A slot at or past the unpadded length gets '=': one leftover byte gives "==", and
            // two give "=".
            result[resIndex] = resIndex < encodedBytesLength ? ENCODE_TABLE[encoded2] : '=';
            resIndex++;
            result[resIndex] = resIndex < encodedBytesLength ? ENCODE_TABLE[encoded3] : '=';
            resIndex++;
        }
        return result;
    }

    /**
     * Converts base 64 to binary data.
     *<pre>
     *         01 2345 6789 ABCD EF = =
     *         ^  ^    ^    ^    ^
     *         |  |    |    |    |
     *         |  |    |    |    Character 4
     *         |  |    |    Character 3
     *         |  |    Character 2
     *         |  Character 1
     *         MSB
     * </pre>
     *
     * @param data base 64 characters to converted to binary
     * @return the binary data
     */
    public static byte[] decode(String data) {
        //
        // Convert to character array
        //
        char[] encodedBytes = data.toCharArray();

        //
        // Number of encoded characters
        //
        int binaryDataLength = encodedBytes.length;

        // Length of base 64 data should be evenly divisible by 4
        if (binaryDataLength % 4 != 0) {
            // Unpadded input is rejected even when its length could be decoded.
            throw new IllegalArgumentException("Length of Base64 encoded input string is not a multiple of 4.");
        }

        //
        // Remove any padding '=' characters at the end of the string and save the length of the string.
        // This length may be different then the length of the string passed into the method.
        //
        while (binaryDataLength > 0 && encodedBytes[binaryDataLength + 0 - 1] == '=') {
            binaryDataLength--;
        }

        //
        // Allocate a byte array large enough to hold the decoded base 64 string. The decoded data
        // should take 3/4 of the space of the encoded data. However, we are going to leave off at
        // most to padding characters so it may be smaller.
        //
        byte[] binaryData = new byte[binaryDataLength * 3 / 4];

        //
        // Write position in the binary data
        //
        int binaryDataIndex = 0;

        //
        // Save the index of the last encoded byte in the character array
        //
        int lastIndex = binaryDataLength + 0;

        // Every trailing '=' is stripped: "QQ==" leaves 2 characters and gives 2 * 3 / 4 = 1 byte,
        // and "====" gives an empty array.
        int encodedIndex = 0;
        while (encodedIndex < lastIndex) {
            char encodedChar1 = encodedBytes[encodedIndex++];
            // A lone character before the padding, as in "Q===", reads an '=' here and is rejected
            // as illegal.
            char encodedChar2 = encodedBytes[encodedIndex++];
            // A missing character reads as 'A', which is 0, so the tail decodes with zero bits.
            char encodedChar3 = encodedIndex < lastIndex ? encodedBytes[encodedIndex++] : 'A';
            char encodedChar4 = encodedIndex < lastIndex ? encodedBytes[encodedIndex++] : 'A';

            // Characters above 127 would index past DECODE_TABLE, so they are rejected first.
            if (encodedChar1 > 127 || encodedChar2 > 127 || encodedChar3 > 127 || encodedChar4 > 127) {
                throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
            }

            byte decodedChar1 = DECODE_TABLE[encodedChar1];
            byte decodedChar2 = DECODE_TABLE[encodedChar2];
            byte decodedChar3 = DECODE_TABLE[encodedChar3];
            byte decodedChar4 = DECODE_TABLE[encodedChar4];

            if (!(decodedChar1 >= 0 && decodedChar2 >= 0 && decodedChar3 >= 0 && decodedChar4 >= 0)) {
                throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
            }

            // Convert from four integers representing 6 bits to three octets  (0 to 255) as 24 bits as
            // three integers
            int octet0 = decodedChar1 << 2 | (decodedChar2 >>> 4);
            int octet1 = ((decodedChar2 & 0xf) << 4 | (decodedChar3 >>> 2));
            int octet2 = ((decodedChar3 & 0x3) << 6 | decodedChar4);

            binaryData[binaryDataIndex++] = (byte) octet0;
            // These checks drop the bytes that the padding stood for; "QUI=" keeps 2 of the 3.
            if (binaryDataIndex < binaryData.length) {
                binaryData[binaryDataIndex++] = (byte) octet1;
            }
            if (binaryDataIndex < binaryData.length) {
                binaryData[binaryDataIndex++] = (byte) octet2;
            }
        }

        return binaryData;
    }
}
