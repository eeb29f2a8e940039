package com.bribetra.commons.image;

/**
 * Representation of an Raw Image having a RGBA8888 configuration.
 *
 */
public class RgbaImage extends RawImage {

    public RgbaImage(int width, int height, byte[] pixelData) {
        super(width, height, pixelData);
    }

    @Override
    public int getChannels() {
        // Four bytes per pixel in pixelData.
        return 4;
    }

}
