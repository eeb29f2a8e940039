package com.bribetra.commons.image;

/**
 * Representation of a Raw Image.
 */
public abstract class RawImage {

    /** Width of the Image**/
    public final int width;

    /** Height of the Image**/
    public final int height;

    /** DPI of the image**/
    public Integer dpiY;

    /** DPI of the image**/
    public Integer dpiX;

    /** pixelData is an 8bit unsigned data*/
    public final byte[] pixelData;

    /**
     * Bytes per pixel of the concrete format.
     */
    public abstract int getChannels();

    public RawImage(int width, int height, byte[] pixelData) {
        this(width, height, pixelData, null, null);
    }

    public RawImage(int width, int height, byte[] pixelData, Integer dpiX, Integer dpiY) {
        super();
        this.width = width;
        this.height = height;
        // The array is stored, not copied, so later writes by the caller show through.
        this.pixelData = pixelData;

        // Checks for one byte per pixel only; channels are not counted, so longer arrays also
        // pass. A null pixelData throws here.
        if (pixelData.length < width * height) {
            throw new IllegalArgumentException("Parameter raw: invalid size: expected " + (width * height) + " but got " + pixelData.length);
        }

        this.dpiX = dpiX;
        this.dpiY = dpiY;
    }


    @Override
    public String toString() {
        return "RawImage{" +
                "width=" + width +
                ", height=" + height +
                ", pixelData.length=" + pixelData.length +
                ", dpiX=" + dpiX +
                ", dpiY=" + dpiY +
                '}';
    }
}
