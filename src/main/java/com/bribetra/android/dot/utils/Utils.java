/*
 * Small static helpers for building log tags with a fixed prefix, checking the API level,
 * resolving a theme attribute to a resource id, saving a bitmap as JPEG and converting dimensions
 * to pixels.
 */
package com.bribetra.android.dot.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;

import androidx.annotation.AttrRes;

import com.bribetra.android.commons.Logger2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class Utils {
    private static final String TAG = dotTag(Utils.class);

    public static String dotTag(Class c) {
        // Utils.class gives "DOT:Utils", because getSimpleName leaves out the package.
        return "DOT:" + c.getSimpleName();
    }

    public static boolean isAnimationSupported() {
        return Build.VERSION.SDK_INT >= 23;
    }

    public static int resolveColorAttrResourceId(Context context, @AttrRes int colorAttrId) {
        TypedValue typedValue = new TypedValue();
        // With resolveRefs true, attribute references are followed. resourceId stays 0 when the
        // attribute holds a literal color rather than a resource, or when the theme lacks it.
        context.getTheme().resolveAttribute(colorAttrId, typedValue, true);
        return typedValue.resourceId;
    }

    public static void saveBitmapAsJpeg(final Bitmap bitmap, final Uri uri) {
        // Only the path part of the Uri is used, so the target must be a local file path.
        File output = new File(uri.getPath());
        // The stream is closed on failure too.
        try (OutputStream out = new FileOutputStream(output)) {
            // 90 is the JPEG quality on a 0 to 100 scale; any failure while opening, compressing
            // or flushing is logged instead of thrown.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();

        } catch (Exception e) {
            Logger2.warn(TAG, "Unable to save bitmap.", e);
        }
    }

    public static float toPixels(Context context, int dimension, int unit) {
        // Converts a value in the given TypedValue unit using the display metrics, for example 16
        // dp at density 2.0 gives 32.0 pixels.
        return TypedValue.applyDimension(
            unit,
            dimension,
            context.getResources().getDisplayMetrics()
        );
    }

}
