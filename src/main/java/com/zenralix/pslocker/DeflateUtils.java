/*
 * Compresses and restores byte arrays with the zlib stream format of java.util.zip, so inflate
 * reverses deflate. Both return null, not an empty array, for null or empty input.
 */
package com.zenralix.pslocker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public final class DeflateUtils {
    public static byte[] deflate(byte[] data) throws IOException {
        byte[] bytes = null;
        if (!(data == null || data.length == 0)) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            DeflaterOutputStream deflaterOutputStream = new DeflaterOutputStream(outputStream);
            deflaterOutputStream.write(data);
            outputStream.close();
            // Closing the deflater finishes the compressed stream and writes its last bytes into
            // the buffer, so toByteArray must come after this close.
            deflaterOutputStream.close();
            bytes = outputStream.toByteArray();
        }
        return bytes;
    }

    public static byte[] inflate(byte[] data) throws IOException {
        byte[] bytes = null;
        if (!(data == null || data.length == 0)) {
            InflaterInputStream inflaterInputStream = new InflaterInputStream(new ByteArrayInputStream(data));
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // Reads in 1 KB chunks until read reports the end of the data. Corrupt input makes
            // read throw IOException, which reaches the caller.
            while (true) {
                int len = inflaterInputStream.read(buffer);
                if (len <= 0) {
                    break;
                }
                outputStream.write(buffer, 0, len);
            }
            inflaterInputStream.close();
            outputStream.close();
            bytes = outputStream.toByteArray();
        }
        return bytes;
    }
}
