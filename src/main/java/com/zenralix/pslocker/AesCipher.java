package com.zenralix.pslocker;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The AesBlockCipher cipher under the names EncryptedProtobufRequest and Crypto use, plus a static
 * encrypt/decrypt pair with the built-in key.
 */
public final class AesCipher extends AesBlockCipher {
    /** The built-in key (a placeholder value). */
    private static final String BUILT_IN_KEY = "YOUR_AES_KEY_HERE";

    public String message = "";

    /** The key is the text's first 16 characters, one byte each, zero-padded when shorter. */
    public static byte[] keyFromString(String key) {
        // Longer keys are cut to 16 bytes, and a 10-character key gets six zero bytes.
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
        // Bytes go to ISO-8859-1 text and back, so every byte value 0..255 survives.
        return aes.encrypt(toText(data));
    }

    /** The inverse of {@link #encrypt(byte[])}; the space padding stays on. */
    public static byte[] decrypt(byte[] data) {
        AesCipher aes = new AesCipher();
        aes.setKey(keyFromString(BUILT_IN_KEY));
        // Bytes after the last whole block are dropped: 35 bytes give 32.
        byte[] out = new byte[data.length / 16 * 16];
        for (int i = 0; i < out.length; i += 16) {
            // Each block is decrypted by EncryptedProtobufRequest with this instance's round keys.
            System.arraycopy(EncryptedProtobufRequest.decrypt(aes, Arrays.copyOfRange(data, i, i + 16)), 0, out, i, 16);
        }
        return out;
    }
}
