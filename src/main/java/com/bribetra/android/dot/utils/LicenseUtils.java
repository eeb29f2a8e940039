/*
 * Reads a raw resource fully into a byte array and closes the stream whether or not reading
 * succeeds. On IOException it prints the stack trace and returns null, so callers must handle a
 * null result.
 */
package com.bribetra.android.dot.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class LicenseUtils {

    public static byte[] loadRawLicense(final Context context, final int resourceId) {
        final InputStream inputStream = context.getResources().openRawResource(resourceId);
        try {

            return Streams.read(inputStream);

        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            Streams.close(inputStream);
        }

        return null;
    }

}
