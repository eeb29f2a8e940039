/*
 * Provides static helpers that read an InputStream to its end into a byte array and close a
 * Closeable while ignoring failure.
 */
package com.bribetra.android.dot.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads whole streams and closes them quietly.
 */
public final class Streams {

    private Streams() {
    }

    public static byte[] read(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // The stream is copied in chunks of up to 4096 bytes. The buffer size affects speed only,
        // not the result.
        byte[] buffer = new byte[4096];
        int count;
        // read returns -1 only at end of stream, so a stream that never ends blocks here. The
        // stream is left open; the caller closes it, for example with close below.
        while ((count = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, count);
        }
        return outputStream.toByteArray();
    }

    /**
     * A null argument is ignored, and an IOException from close is swallowed, so this never throws
     * a checked exception.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // nothing to do: the stream is done with
        }
    }
}
