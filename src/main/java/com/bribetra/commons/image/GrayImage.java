package com.bribetra.commons.image;

/**
 * Representation of a Raw Image having a Gray8 configuration.
 *
 */
public class GrayImage extends RawImage {

    public GrayImage(int width, int height, byte[] pixelData) {
        super(width, height, pixelData);
    }

    @Override
    public int getChannels() {
        // One byte per pixel in pixelData.
        return 1;
    }
}
