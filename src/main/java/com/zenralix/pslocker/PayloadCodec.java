/*
 * Packs payloads for transport and unpacks replies. encrypt deflates the bytes, Base64-encodes
 * them and encrypts the text with AesBlockCipher; decrypt undoes the cipher block by block inline,
 * trims and Base64-decodes the text, and inflates it. Both derive the key from a double's IEEE 754
 * bit pattern written as hex, so a payload only decrypts with the exact double it was encrypted
 * with. Each call builds its own cipher, so the two methods share no state.
 */
package com.zenralix.pslocker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public final class PayloadCodec {

    /**
     * 加密，先压缩，再编码，再加密
     */
    public static byte[] encrypt(byte[] input, double encryptKey)
            throws IOException {
        byte[] rawContents;
        AesBlockCipher cipher = new AesBlockCipher();
        // Long.toHexString drops leading zeros. For 1.0 the bits are 0x3FF0000000000000, giving
        // the 16-character string "3ff0000000000000" that is passed to keyFromHex.
        cipher.setKey(AesBlockCipher.keyFromHex(Long.toHexString(Double.doubleToLongBits(encryptKey))));
        //先压缩
        if (input == null || input.length == 0) {
            rawContents = null;
        } else {
            ByteArrayOutputStream compressedOutput = new ByteArrayOutputStream();
            DeflaterOutputStream deflaterOutputStream = new DeflaterOutputStream(compressedOutput);
            deflaterOutputStream.write(input);
            // Closing the deflater stream finishes the compressed data and flushes its tail into
            // compressedOutput, so toByteArray must come after it; closing a ByteArrayOutputStream
            // first has no effect on it.
            compressedOutput.close();
            deflaterOutputStream.close();
            rawContents = compressedOutput.toByteArray();
        }

        //再编码
        String base64edContents = Base64Codec.encode(rawContents);

        //再加密
        return cipher.encrypt(base64edContents);
    }

    public static byte[] decrypt(byte[] input, double encryptKey)
            throws IOException {
        byte[] rawContents;
        AesBlockCipher cipher = new AesBlockCipher();
        cipher.setKey(AesBlockCipher.keyFromHex(Long.toHexString(Double.doubleToLongBits(encryptKey))));

        // 解密
        {
            String decryptedContents;
            // Only whole 16-byte blocks are processed: a 40-byte input gives 2 blocks, and the
            // last 8 bytes of decryptedBytes stay zero.
            int numberOfBlocks = input.length / 16;
            byte[] decryptedBytes = new byte[input.length];
            byte[] cipherBlock = new byte[16];
            for (int blockIndex = 0; blockIndex < numberOfBlocks; blockIndex++) {
                System.arraycopy(input, blockIndex * 16, cipherBlock, 0, 16);
                byte[] plainBlock = new byte[16];
                byte[] variableCopy = new byte[16];
                cipher.buffer = "";
                //
                // Initialize round.
                //
                byte[] key = cipher.roundKeys[0];
                // The first step XORs the block with roundKeys[0] before any substitution.
                for (int i = 0; i < 16; i++) {
                    plainBlock[i] = (byte) (cipherBlock[i] ^ key[i]);
                }

                //
                // Middle rounds.
                //
                for (int round = 1; round < cipher.rounds; round++) {
                    // Only even rounds are applied
                    if (round % 2 != 1) {
                        key = cipher.roundKeys[round];
                        for (int j = 0; j < 16; j++) {
                            // Undoes the row shift by reading byte j from (j + 16 − 4 ×
                            // shiftOffsets[j % 4]) % 16. The added 16 keeps the operand
                            // non-negative: with an offset of 1 and j = 5, the source is (5 + 16 −
                            // 4) % 16 = 1.
                            variableCopy[j] = plainBlock[(j + 16 - AesBlockCipher.shiftOffsets[j % 4] * 4) % 16];
                        }
                        for (int j = 0; j < 16; j++) {
                            // & 0xFF turns the signed byte into an index from 0 to 255; without
                            // it, a byte of 0x80 or more would give a negative index.
                            plainBlock[j] = AesBlockCipher.inverseSBox[variableCopy[j] & 0xFF];
                        }

                        for (int j = 0; j < 16; j++) {
                            variableCopy[j] = (byte) (plainBlock[j] ^ key[j]);
                        }

                        // Mixes each 4-byte column i (bytes 4i to 4i + 3). Every output byte XORs
                        // the four column bytes multiplied by 0x0e, 0x0b, 0x0d and 0x09, with the
                        // multipliers rotated one place per row.
                        for (int i = 0; i < 4; i++) {
                            plainBlock[i * 4] = (byte) (AesBlockCipher.multiply(0x0e, variableCopy[i * 4])
                                    ^ AesBlockCipher.multiply(0x0b, variableCopy[i * 4 + 1])
                                    ^ AesBlockCipher.multiply(0x0d, variableCopy[i * 4 + 2])
                                    ^ AesBlockCipher.multiply(0x09, variableCopy[i * 4 + 3]));

                            plainBlock[i * 4 + 1] = (byte) (AesBlockCipher.multiply(0x09, variableCopy[i * 4])
                                    ^ AesBlockCipher.multiply(0x0e, variableCopy[i * 4 + 1])
                                    ^ AesBlockCipher.multiply(0x0b, variableCopy[i * 4 + 2])
                                    ^ AesBlockCipher.multiply(0x0d, variableCopy[i * 4 + 3]));

                            plainBlock[i * 4 + 2] = (byte) (AesBlockCipher.multiply(0x0d, variableCopy[i * 4])
                                    ^ AesBlockCipher.multiply(0x09, variableCopy[i * 4 + 1])
                                    ^ AesBlockCipher.multiply(0x0e, variableCopy[i * 4 + 2])
                                    ^ AesBlockCipher.multiply(0x0b, variableCopy[i * 4 + 3]));

                            plainBlock[i * 4 + 3] = (byte) (AesBlockCipher.multiply(0x0b, variableCopy[i * 4])
                                    ^ AesBlockCipher.multiply(0x0d, variableCopy[i * 4 + 1])
                                    ^ AesBlockCipher.multiply(0x09, variableCopy[i * 4 + 2])
                                    ^ AesBlockCipher.multiply(0x0e, variableCopy[i * 4 + 3]));
                        }
                    }
                }

                //
                // Final round.
                //
                key = cipher.roundKeys[cipher.rounds];

                // The final step repeats the shift and S-box lookup without column mixing and then
                // XORs with roundKeys[rounds], giving the plaintext block stored at blockIndex ×
                // 16.
                for (int i = 0; i < 16; i++) {
                    variableCopy[i] = plainBlock[(i + 16 - AesBlockCipher.shiftOffsets[i % 4] * 4) % 16];
                }

                for (int i = 0; i < 16; i++) {
                    variableCopy[i] = AesBlockCipher.inverseSBox[variableCopy[i] & 0xFF];
                }

                for (int i = 0; i < 16; i++) {
                    plainBlock[i] = (byte) (variableCopy[i] ^ key[i]);
                }
                for (int i = 0; i < plainBlock.length; i++) {
                    decryptedBytes[blockIndex * 16 + i] = plainBlock[i];
                }
            }
            decryptedContents = AesBlockCipher.bytesToString(decryptedBytes);
            // trim strips leading and trailing characters at or below the space character, which
            // Base64 text never contains, so only filler around the encoded text is removed.
            String base64edContents = decryptedContents.trim();

            // Base64Codec.decode throws IllegalArgumentException when the length is not a multiple
            // of 4 or a character is outside the alphabet; that is not an IOException, so it
            // leaves this method unchanged.
            rawContents = Base64Codec.decode(base64edContents);
        }

        // An empty decoded payload is returned as null instead of being inflated.
        if (rawContents.length == 0) {
            rawContents = null;
        } else {
            InflaterInputStream in = new InflaterInputStream(new ByteArrayInputStream(rawContents));
            ByteArrayOutputStream outstream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // Inflates through a 1,024-byte buffer until read reports no more data, then closes
            // the stream to release the inflater.
            while ((len = in.read(buffer)) > 0) {
                outstream.write(buffer, 0, len);
            }
            in.close();
            outstream.close();
            rawContents = outstream.toByteArray();
        }
        return rawContents;
    }
}
