/*
 * Finds faces in a FaceImage's bitmap through the shared face handler and wraps each result as a
 * DetectedFace. The allowed face size range comes from the bitmap width times the image's size
 * ratios, and each bound is then raised to the engine's minimum valid size before detection runs.
 * All faces from one call share the single RgbImage converted in that call.
 */
package com.bribetra.android.dot.facedetection;

import com.bribetra.android.commons.Logger2;
import com.bribetra.android.dot.handler.FaceHandlerProvider;
import com.bribetra.android.dot.face.DetectedFace;
import com.bribetra.android.dot.face.FaceImage;
import com.bribetra.android.dot.utils.Utils;
import com.bribetra.commons.bitmap.BitmapConverter;
import com.bribetra.commons.image.RgbImage;
import com.bribetra.iface.Face;
import com.bribetra.iface.IFace;
import com.bribetra.iface.enums.GlobalParameter;

import java.util.ArrayList;
import java.util.List;

public class FaceDetector {

    private final String TAG = Utils.dotTag(FaceDetector.class);

    /**
     * Read from the IFace global parameters once per detector instance; Integer.parseInt throws
     * NumberFormatException if the parameter is not a decimal integer.
     */
    private final int minValidFaceSize = Integer.parseInt(IFace.getInstance().getParam(GlobalParameter.MIN_VALID_FACE_SIZE));

    /**
     * Detects faces in the bitmap of the given image.
     *
     * @param maxFaces  maximum count of detected faces
     */
    public List<DetectedFace> detectFaces(FaceImage faceImage, int maxFaces) {

        int minFaceSize;
        int maxFaceSize;
        {
            // Ratios are fractions of the bitmap width and the cast truncates, so width 640 with
            // ratio 0.05 gives 32.
            minFaceSize = (int) (faceImage.getBitmap().getWidth() * faceImage.getMinFaceSizeRatio());

            maxFaceSize = (int) (faceImage.getBitmap().getWidth() * faceImage.getMaxFaceSizeRatio());

            // Both bounds are clamped independently against the same minimum; with a minimum of
            // 40, a computed maxFaceSize of 32 also becomes 40, so the range collapses to that
            // single size.
            if (minFaceSize < minValidFaceSize) {
                Logger2.warn(TAG, "minFaceSize must be higher or equal to " + minValidFaceSize + ", adjusting to " + minValidFaceSize);
                minFaceSize = minValidFaceSize;
            }

            if (maxFaceSize < minValidFaceSize) {
                Logger2.warn(TAG, "maxFaceSize must be higher or equal to " + minValidFaceSize + ", adjusting to " + minValidFaceSize);
                maxFaceSize = minValidFaceSize;
            }
        }

        RgbImage rgbImage = BitmapConverter.fromBitmap(faceImage.getBitmap());

        Face[] detectedFaces = FaceHandlerProvider
                .getFaceHandler()
                .detectFaces(rgbImage, minFaceSize, maxFaceSize, maxFaces);

        List<DetectedFace> detectedFaceList = new ArrayList<>();
        for (Face face : detectedFaces) {
            // Each wrapper keeps the same rgbImage, so the conversion happens once however many
            // faces are found.
            detectedFaceList.add(new DetectedFace(rgbImage, face));
        }

        return detectedFaceList;
    }


}
