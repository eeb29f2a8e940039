package com.bribetra.commons.image;

import java.nio.ByteBuffer;

/**
 * Representation of an Raw Image having a RGB888 configuration.
 *
 */
public class RgbImage extends RawImage {

    /**
     * The constructors leave this null.
     */
    @Deprecated
    public ByteBuffer buffer = null;


    public RgbImage(int width, int height, byte[] pixelData) {
        super(width, height, pixelData);
    }

    @Override
    public int getChannels() {
        // Three bytes per pixel in pixelData.
        return 3;
    }

}
