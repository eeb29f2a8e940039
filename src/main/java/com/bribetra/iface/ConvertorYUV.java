package com.bribetra.iface;

import android.graphics.YuvImage;

import com.bribetra.commons.image.RgbImage;
import com.sun.jna.ptr.IntByReference;

/**
 * The YUV image converter
 */
public class ConvertorYUV {

    /**
     * Created on first use and only ever set inside getInstance. The method lock stops two
     * concurrent first calls from creating two converters.
     */
    private static ConvertorYUV instance = null;

    /**
     * Private, so getInstance is the only way to obtain a converter.
     */
    private ConvertorYUV() {
        super();
    }

    /**
     * Retrieves instance of <code>ConvertorYUV</code>
     *
     * @return instance of <code>ConvertorYUV</code>
     */
    public synchronized static ConvertorYUV getInstance() {
        if (instance == null)
            instance = new ConvertorYUV();
        return instance;
    }

    /**
     * Convert YUV image to BGR
     *
     * @param image      input image in YUV
     * @param cameraOrientation back orientation of camera
     * @param mirror     true is mirror
     * @return converted BGR image
     */
    public RgbImage toBgrNV21(YuvImage image, int cameraOrientation, boolean mirror) {
        return toBgrNV21(image.getYuvData(), image.getWidth(), image.getHeight(), cameraOrientation, mirror);
    }

    /**
     * Convert YUV image to BGR
     *
     * @param yuv           input image in YUV
     * @param imageWidth   width
     * @param imageHeight  height
     * @param cameraOrientation back orientation of camera
     * @param mirror        true is mirror
     * @return converted BGR image
     */
    public RgbImage toBgrNV21(byte[] yuv, int imageWidth, int imageHeight, int cameraOrientation, boolean mirror) {
        IntByReference w = new IntByReference();
        IntByReference h = new IntByReference();
        // Three bytes per pixel, sized from the input dimensions. For example, a 640 x 480 frame
        // needs 921600 bytes, and the product is the same if width and height trade places.
        byte[] output = new byte[imageWidth * imageHeight * 3];
        IFaceException.check(IFace.getIFaceLib().IFACE_ConvertYUV2BGR_NV21(yuv, imageWidth, imageHeight, cameraOrientation, mirror ? 1 : 0, output, w, h));
        // Width and height come from the values the native call wrote back, not from the input
        // arguments.
        return new RgbImage(w.getValue(), h.getValue(), output);
    }
}
