/*
 * Reads a whole file, named relative to the external storage root, into memory. readExternalFile
 * opens the stream, copyStream drains it into a buffer, and closeQuietly releases it whatever the
 * outcome.
 */
package com.zenralix.pslocker;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ExternalStorageFiles {
    private static void closeQuietly(InputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Copies until read returns -1 and returns the number of bytes moved. readExternalFile ignores
     * that count.
     */
    private static long copyStream(InputStream inputStream, OutputStream outputStream, byte[] buffer) throws IOException {
        long total = 0L;
        while (true) {
            int read = inputStream.read(buffer);
            if (-1 == read) {
                return total;
            }
            outputStream.write(buffer, 0, read);
            total += read;
        }
    }

    /**
     * Returns null when storage is not mounted, the file is missing or reading fails, with the
     * failure only printed. An existing empty file gives an empty array.
     */
    public static byte[] readExternalFile(String path) {
        byte[] data = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            FileInputStream inputStream = null;
            try {
                File file = new File(Environment.getExternalStorageDirectory(), path);
                if (!file.exists()) {
                    return data;
                }
                inputStream = new FileInputStream(file);
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                copyStream(inputStream, outputStream, new byte[4096]);
                data = outputStream.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every exit from the try, including the early return for a missing file,
                // when the stream is still null.
                closeQuietly(inputStream);
            }
        }
        return data;
    }
}
