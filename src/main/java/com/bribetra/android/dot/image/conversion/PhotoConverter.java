/*
 * Turns a captured Photo into a BGR RgbImage, choosing the decoder by the photo's format. YUV
 * frames go through the NV21 converter with the photo's rotation, JPEG data is decoded to a Bitmap
 * and then converted, and any other format throws a RuntimeException.
 */
package com.bribetra.android.dot.image.conversion;

import android.graphics.Bitmap;

import com.bribetra.android.dot.dto.Photo;
import com.bribetra.android.dot.utils.Bitmaps;
import com.bribetra.commons.bitmap.BitmapConverter;
import com.bribetra.commons.image.RgbImage;
import com.bribetra.iface.ConvertorYUV;

public class PhotoConverter {

    public static RgbImage toBgrImage(final Photo photo) {
        switch (photo.getFormat()) {
            case YUV: {

                return ConvertorYUV.getInstance().toBgrNV21(photo.getData(),
                        photo.getResolution().width, photo.getResolution().height,
                        photo.getRotation(), false);
            }
            case JPEG: {
                final Bitmap bitmap;
                // Below a scale of 0.5 the JPEG is decoded with a target size of resolution
                // divided by scale: 400x300 at 0.25 asks for 1600x1200. Otherwise it is decoded
                // with no target size.
                if (photo.getScale().doubleValue() < 0.5) {
                    bitmap = Bitmaps.fromJpeg(photo.getData(),
                            (int) (photo.getResolution().width / photo.getScale().doubleValue()),
                            (int) (photo.getResolution().height / photo.getScale().doubleValue()));
                } else {
                    bitmap = Bitmaps.fromJpeg(photo.getData());
                }

                return BitmapConverter.fromBitmap(bitmap);
            }
            default: {
                throw new RuntimeException("Unsupported format: " + photo.getFormat());
            }
        }
    }
}
