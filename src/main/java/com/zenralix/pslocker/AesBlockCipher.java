package com.zenralix.pslocker;

import java.nio.charset.StandardCharsets;

/**
 * The app's AES variant (128-bit key, ECB): the round keys are kept last round first, and only the
 * even middle rounds are applied. PayloadCodec holds the decrypt inlined; {@link #encrypt} is its
 * exact inverse, so a round trip gives the input back. Text is carried one byte per character.
 */
public class AesBlockCipher {
    /**
     * Row r rotates left by r. Columns are 4 bytes, so out[i] reads (i + r*4) % 16; for example,
     * out[1] reads state[5].
     */
    public static final int[] shiftOffsets = {0, 1, 2, 3};
    public static final byte[] sBox = new byte[256];
    public static final byte[] inverseSBox = new byte[256];
    private static final int[] RCON = {0x01, 0x02, 0x04, 0x08, 0x10, 0x20, 0x40, 0x80, 0x1b, 0x36};

    static {
        // The S-box: the multiplicative inverse in GF(2^8) followed by the affine transform.
        for (int i = 0; i < 256; i++) {
            int inv = 0;
            // inv stays 0 for i = 0, which has no inverse, so sBox[0] is the affine constant
            // alone.
            for (int j = 1; j < 256 && i != 0; j++) {
                if ((multiply(i, (byte) j) & 0xff) == 1) {
                    inv = j;
                    break;
                }
            }
            int s = inv;
            for (int k = 1; k <= 4; k++) {
                s ^= ((inv << k) | (inv >>> (8 - k))) & 0xff;
            }
            s ^= 0x63;
            sBox[i] = (byte) s;
            // Filled in the same loop, so inverseSBox undoes sBox for all 256 values.
            inverseSBox[s] = (byte) i;
        }
    }

    /**
     * Holds the last padded text that encrypt read.
     */
    public String buffer = "";
    public byte[][] roundKeys;
    /**
     * setKey sizes the schedule from this, so set it before setKey. Values above 10 would index
     * past RCON's ten entries.
     */
    public int rounds = 10;

    /** The key is the text's characters, one byte each (16 for AES-128). */
    public static byte[] keyFromHex(String hex) {
        // No hex is parsed: each character becomes one byte. setKey reads the first 16 bytes and
        // throws on fewer.
        return hex.getBytes(StandardCharsets.ISO_8859_1);
    }

    public static String bytesToString(byte[] bytes) {
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }

    /** Product in GF(2^8) modulo x^8 + x^4 + x^3 + x + 1. */
    public static byte multiply(int a, byte b) {
        // Masking reads negative bytes as unsigned 0..255.
        int x = a & 0xff;
        int y = b & 0xff;
        int result = 0;
        while (y != 0) {
            if ((y & 1) != 0) {
                result ^= x;
            }
            x <<= 1;
            // Reduces as soon as bit 8 is set; for example, 0x80 * 2 gives 0x100 ^ 0x11b = 0x1b.
            if ((x & 0x100) != 0) {
                x ^= 0x11b;
            }
            y >>>= 1;
        }
        return (byte) result;
    }

    /** Expands the key; roundKeys[0] is the last round's key and roundKeys[rounds] the key itself. */
    public void setKey(byte[] key) {
        byte[] w = new byte[16 * (rounds + 1)];
        System.arraycopy(key, 0, w, 0, 16);
        for (int i = 16; i < w.length; i += 4) {
            byte[] t = {w[i - 4], w[i - 3], w[i - 2], w[i - 1]};
            // At every 16-byte boundary the word is rotated, substituted and XORed with RCON on
            // its first byte; i = 16 uses RCON[0].
            if (i % 16 == 0) {
                t = new byte[]{(byte) (sBox[t[1] & 0xff] ^ RCON[i / 16 - 1]), sBox[t[2] & 0xff], sBox[t[3] & 0xff], sBox[t[0] & 0xff]};
            }
            for (int j = 0; j < 4; j++) {
                w[i + j] = (byte) (w[i - 16 + j] ^ t[j]);
            }
        }
        roundKeys = new byte[rounds + 1][16];
        for (int r = 0; r <= rounds; r++) {
            // Reversed order: with rounds 10, roundKeys[0] takes bytes 160..175 of w, and
            // roundKeys[10] bytes 0..15.
            System.arraycopy(w, 16 * (rounds - r), roundKeys[r], 0, 16);
        }
    }

    /** Pads the text with spaces to whole blocks and encrypts it block by block. */
    public byte[] encrypt(String text) {
        buffer = text;
        // Pads to a multiple of 16: 20 characters become 32, and an empty text gives no bytes.
        while (buffer.length() % 16 != 0) {
            buffer += " ";
        }
        // Characters above 255 do not fit ISO-8859-1 and are replaced, so the round trip holds
        // only for one-byte characters.
        byte[] plain = buffer.getBytes(StandardCharsets.ISO_8859_1);
        byte[] out = new byte[plain.length];
        byte[] block = new byte[16];
        for (int i = 0; i < plain.length; i += 16) {
            System.arraycopy(plain, i, block, 0, 16);
            System.arraycopy(encryptBlock(block), 0, out, i, 16);
        }
        return out;
    }

    /** One block: the inverse of the decrypt's final round, even middle rounds and first key. */
    public byte[] encryptBlock(byte[] input) {
        byte[] state = new byte[16];
        for (int i = 0; i < 16; i++) {
            state[i] = (byte) (input[i] ^ roundKeys[rounds][i]);
        }
        state = shiftRows(substitute(state));
        for (int round = rounds - 1; round >= 1; round--) {
            // Only even rounds are mixed and keyed; with rounds 10 these are 8, 6, 4 and 2.
            if (round % 2 != 1) {
                byte[] mixed = mixColumns(state);
                for (int i = 0; i < 16; i++) {
                    mixed[i] ^= roundKeys[round][i];
                }
                state = shiftRows(substitute(mixed));
            }
        }
        // Ends with roundKeys[0], the last round's key, and without mixColumns.
        for (int i = 0; i < 16; i++) {
            state[i] ^= roundKeys[0][i];
        }
        return state;
    }

    private static byte[] substitute(byte[] state) {
        byte[] out = new byte[16];
        for (int i = 0; i < 16; i++) {
            out[i] = sBox[state[i] & 0xff];
        }
        return out;
    }

    private static byte[] shiftRows(byte[] state) {
        byte[] out = new byte[16];
        for (int i = 0; i < 16; i++) {
            out[i] = state[(i + shiftOffsets[i % 4] * 4) % 16];
        }
        return out;
    }

    private static byte[] mixColumns(byte[] s) {
        byte[] out = new byte[16];
        for (int c = 0; c < 16; c += 4) {
            out[c] = (byte) (multiply(2, s[c]) ^ multiply(3, s[c + 1]) ^ s[c + 2] ^ s[c + 3]);
            out[c + 1] = (byte) (s[c] ^ multiply(2, s[c + 1]) ^ multiply(3, s[c + 2]) ^ s[c + 3]);
            out[c + 2] = (byte) (s[c] ^ s[c + 1] ^ multiply(2, s[c + 2]) ^ multiply(3, s[c + 3]));
            out[c + 3] = (byte) (multiply(3, s[c]) ^ s[c + 1] ^ s[c + 2] ^ multiply(2, s[c + 3]));
        }
        return out;
    }
}
