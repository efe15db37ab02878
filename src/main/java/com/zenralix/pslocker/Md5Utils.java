/*
 * Computes MD5 digests of byte arrays or whole files and renders them as uppercase hexadecimal
 * strings of 32 characters. Both entry points catch every Throwable and return null on failure.
 */
package com.zenralix.pslocker;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public final class Md5Utils {
    private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A',
            'B', 'C', 'D', 'E', 'F' };

    /**
     * Null data or any digest error leaves result null.
     */
    public static String md5(final byte[] data) {
        String result = null;
        try {
            final MessageDigest algorithm = MessageDigest.getInstance("MD5");
            algorithm.update(data);
            final byte[] digest = algorithm.digest();
            result = toHex(digest);
        } catch (final Throwable tr) {
        }
        return result;
    }

    /**
     * Get the md5 value of file
     */
    public static String md5(final File file) {
        // Reads the file in 8 KB chunks, stops at the first read that returns 0 or -1, and returns
        // null if the file cannot be opened or read.
        String result = null;
        try {
            final MessageDigest alg = MessageDigest.getInstance("MD5");
            final InputStream stream = new FileInputStream(file);
            final byte[] buffer = new byte[8192];
            int len;
            while ((len = stream.read(buffer)) > 0) {
                alg.update(buffer, 0, len);
            }
            stream.close();
            final byte[] digest = alg.digest();
            result = toHex(digest);
        } catch (final Throwable tr) {
        }
        return result;
    }

    private static String toHex(final byte[] bytes) {
        final int nBytes = bytes.length;
        final StringBuffer result = new StringBuffer(2 * nBytes);
        final int bound = 0 + nBytes;
        for (int i = 0; i < bound; ++i) {
            final byte value = bytes[i];
            // Masking with 0xf0 before the shift avoids sign extension; for example, byte 0xA7
            // (-89) yields 'A' then '7'.
            final char digit1 = HEX_DIGITS[(value & 0xf0) >> 4];
            final char digit2 = HEX_DIGITS[value & 0x0f];
            result.append(digit1);
            result.append(digit2);
        }
        return result.toString();
    }
}
