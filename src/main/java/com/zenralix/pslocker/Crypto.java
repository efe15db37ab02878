/*
 * Passes the payload through AesCipher.encrypt, then deflates that output, so an empty result
 * becomes null.
 */
package com.zenralix.pslocker;

import java.io.IOException;

public final class Crypto {
    public static byte[] encodePayload(byte[] payload) throws IOException {
        new AesCipher();
        return DeflateUtils.deflate(AesCipher.encrypt(payload));
    }
}
