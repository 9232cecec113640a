/*
 * Stream helpers: copy moves every byte from input to output through a 1 KB buffer and returns the
 * count. readToByteArray drains a stream into memory through copy, and writeBytes writes and
 * flushes an array. The caller's streams are left open.
 */
package com.taldaza.autocar.service;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

    public static byte[] readToByteArray(InputStream stream) throws IOException {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        copy(byteArrayOutputStream, stream);
        final byte[] data = byteArrayOutputStream.toByteArray();
        byteArrayOutputStream.close();
        return data;
    }

    public static int writeBytes(OutputStream stream, byte[] bytes) throws IOException {
        stream.write(bytes);
        stream.flush();
        return bytes.length;
    }

    public static int copy(OutputStream output, InputStream input) throws IOException {
        final byte[] buffer = new byte[1024];
        int bytesRead, bytesTotal = 0;
        // Loops until read returns -1; e.g. 2500 bytes read in full chunks are written as 1024,
        // 1024 and 452, and copy returns 2500.
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
            bytesTotal += bytesRead;
        }
        output.flush();
        return bytesTotal;
    }

}
