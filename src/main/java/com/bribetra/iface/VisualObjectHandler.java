/*
 * Drives face tracking. It creates the native object handler from a FaceHandler, and each
 * trackObjects call passes one frame with its timestamp and the handles of the VisualObject slots
 * to fill. The VisualObjects then read their results through this handler's handle and reach its
 * FaceHandler through getFaceHandler.
 */
package com.bribetra.iface;

import com.bribetra.commons.image.RgbImage;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

/**
 * Tracks faces over camera frames in the slots of its VisualObjects.
 */
public class VisualObjectHandler extends IFaceHandler {

    /**
     * Kept so that VisualObject.getFace can create Face entities on the same FaceHandler the
     * tracker was built with.
     */
    private final FaceHandler faceHandler;

    public VisualObjectHandler(FaceHandler faceHandler) throws IFaceException {
        super(create(faceHandler));
        this.faceHandler = faceHandler;
    }

    /**
     * The native handler is built from the FaceHandler's handle, and a failure throws before the
     * super constructor finishes.
     */
    private static Pointer create(FaceHandler faceHandler) {
        PointerByReference pointer = new PointerByReference();
        check(getIFaceLib().IFACE_CreateObjectHandler(pointer, faceHandler.entityNative));
        return pointer.getValue();
    }

    FaceHandler getFaceHandler() {
        return faceHandler;
    }

    /**
     * Slot handles are passed in array order, with the array length as the count. The image's
     * pixels, width and height go in unchanged.
     */
    public void trackObjects(RgbImage image, long timestamp, VisualObject[] objects) throws IFaceException {
        check(getIFaceLib().IFACE_TrackObjects(entityNative, image.pixelData, image.width, image.height, timestamp, objects.length, getPointers(objects)));
    }

    /**
     * Passes the dot position with a timestamp, and a non-OK code throws.
     */
    public void setLivenessDotPosition(int x, int y, long timestamp) throws IFaceException {
        check(getIFaceLib().IFACE_SetLivenessDotPosition(entityNative, x, y, timestamp));
    }
}
