package com.bribetra.android.dot.dto;

import android.graphics.Bitmap;

import com.bribetra.android.dot.utils.Bitmaps;
import com.bribetra.commons.EnumLookup;
import com.bribetra.commons.bitmap.BitmapConverter;
import com.bribetra.commons.geom.Fraction;
import com.bribetra.iface.ConvertorYUV;

import java.io.Serializable;

/**
 * Image bytes plus the metadata needed to decode them. The byte array is stored and returned as
 * given, so changes by the caller show through.
 */
public class Photo implements Serializable {

    /**
     * ImageFormat is used to denote format of {@link Photo#data}
     */
    public enum ImageFormat implements EnumLookup.IntIdentifiable {
        /**
         * JPEG format
         */
        JPEG(256),
        /**
         * YUV format
         */
        YUV(17);

        /**
         * The codes equal android.graphics.ImageFormat.JPEG and NV21. equalsInt matches on them
         * rather than on the ordinal.
         */
        private int androidImgFormat;

        ImageFormat(int androidImgFormat) {
            this.androidImgFormat = androidImgFormat;
        }


        @Override
        public boolean equalsInt(int value) {
            return value == androidImgFormat;
        }
    }

    private final byte[] data;

    private final Resolution resolution;

    private final int rotation;

    private final ImageFormat format;

    private final Fraction scale;

    /**
     * Photo constructor
     *
     * @param data image data
     * @param resolution resolution of image
     * @param rotation recommended rotation of image (only YUV format is supported)
     * @param format image format
     */
    public Photo(byte[] data, Resolution resolution, int rotation, ImageFormat format) {
        this.data = data;
        this.resolution = resolution;
        this.rotation = rotation;
        this.format = format;
        // Ratio of 1280 to the longer side, e.g. 1920x1080 gives 1280/1920 = 2/3. A null
        // resolution throws NullPointerException here.
        this.scale = new Fraction(1280, Math.max(resolution.width, resolution.height));
    }

    /**
     * Method to calculate actual image width and height based on image rotation
     * @return {@link Resolution} which contains actual image resolution after rotation is applied
     */
    public Resolution calculateTransformedResolution() {
        // Only exactly 90 or 270 swap the sides, e.g. 640x480 at 90 becomes 480x640. Any other
        // value, including -90, keeps the original order.
        int actualWidth = (rotation == 90 || rotation == 270) ? resolution.height : resolution.width;
        int actualHeight = (rotation == 90 || rotation == 270) ? resolution.width : resolution.height;
        return Resolution.create(actualWidth, actualHeight);
    }

    /**
     * Raw image data
     */
    public byte[] getData() {
        return data;
    }

    /**
     * Image format
     * @return the format
     */
    public ImageFormat getFormat() {
        return format;
    }

    /**
     * Image resolution
     * @return the resolution
     */
    public Resolution getResolution() {
        return resolution;
    }

    /**
     * Image rotation. Only applies to YUV format
     * @return the rotation
     */
    public int getRotation() {
        return rotation;
    }

    public Fraction getScale() {
        return scale;
    }

    /**
     * Method to convert {@link Photo} to {@link Bitmap}
     * @return the bitmap
     */
    public Bitmap toBitmap() {

        switch(format) {

            case JPEG:
                // A scale under 0.5 means the longer side exceeds 2560 pixels, and only then is
                // the sized decode used, scaled down so the longer side is 1280.
                return scale.doubleValue() < 0.5D ? Bitmaps.fromJpeg(data, (int) (resolution.width * scale.doubleValue()),
                    (int) (resolution.height * scale.doubleValue()))
                    : Bitmaps.fromJpeg(data);

            case YUV:
                return BitmapConverter.toBitmap(
                        ConvertorYUV.getInstance().toBgrNV21(data, resolution.width, resolution.height, rotation, false));

            default:
                // Reached only if a constant is added without a case. A null format throws
                // NullPointerException at the switch instead.
                throw new RuntimeException("Unsupported format: " + format);
        }
    }

}
