package com.zenralix.pslocker;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The AesCipher2 cipher under the names EncryptedProtobufRequest and Crypto use, plus a static
 * encrypt/decrypt pair with the built-in key.
 */
public final class AesCipher extends AesCipher2 {
    /** The built-in key was blanked with the source; the cleaner's placeholder stands in. */
    private static final String BUILT_IN_KEY = "YOUR_AES_KEY_HERE";

    public String message = "";

    /** The key is the text's first 16 characters, one byte each, zero-padded when shorter. */
    public static byte[] keyFromString(String key) {
        return Arrays.copyOf(toBytes(key), 16);
    }

    public static byte[] toBytes(String text) {
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }

    public static String toText(byte[] bytes) {
        return bytesToString(bytes);
    }

    /** Pads the data with spaces to whole blocks and encrypts it with the built-in key. */
    public static byte[] encrypt(byte[] data) {
        AesCipher aes = new AesCipher();
        aes.setKey(keyFromString(BUILT_IN_KEY));
        return aes.encrypt(toText(data));
    }

    /** The inverse of {@link #encrypt(byte[])}; the space padding stays on. */
    public static byte[] decrypt(byte[] data) {
        AesCipher aes = new AesCipher();
        aes.setKey(keyFromString(BUILT_IN_KEY));
        byte[] out = new byte[data.length / 16 * 16];
        for (int i = 0; i < out.length; i += 16) {
            System.arraycopy(aes.decryptBlock(Arrays.copyOfRange(data, i, i + 16)), 0, out, i, 16);
        }
        return out;
    }

    private byte[] decryptBlock(byte[] input) {
        byte[] state = new byte[16];
        for (int i = 0; i < 16; i++) {
            state[i] = (byte) (input[i] ^ roundKeys[0][i]);
        }
        for (int round = 1; round < rounds; round++) {
            if (round % 2 != 1) {
                state = invMixColumns(invRound(state, roundKeys[round]));
            }
        }
        return invRound(state, roundKeys[rounds]);
    }

    /** Inverse shift rows and S-box, then the round key. */
    private static byte[] invRound(byte[] state, byte[] key) {
        byte[] out = new byte[16];
        for (int i = 0; i < 16; i++) {
            out[i] = (byte) (inverseSBox[state[(i + 16 - shiftOffsets[i % 4] * 4) % 16] & 0xff] ^ key[i]);
        }
        return out;
    }

    private static byte[] invMixColumns(byte[] s) {
        byte[] out = new byte[16];
        int[] m = {0x0e, 0x0b, 0x0d, 0x09};
        for (int c = 0; c < 16; c += 4) {
            for (int r = 0; r < 4; r++) {
                out[c + r] = (byte) (multiply(m[(4 - r) % 4], s[c]) ^ multiply(m[(5 - r) % 4], s[c + 1])
                        ^ multiply(m[(6 - r) % 4], s[c + 2]) ^ multiply(m[(7 - r) % 4], s[c + 3]));
            }
        }
        return out;
    }
}
