/*
 * Keeps one process-wide FaceHandler, created lazily under the class lock and set to fast
 * detection, fast template extraction and a detection confidence threshold. Dot.init creates it
 * with the caller's threshold and Dot.closeAsync releases it. A get after a release builds a fresh
 * handler.
 */
package com.bribetra.android.dot.handler;

import com.bribetra.android.commons.Logger2;
import com.bribetra.android.dot.utils.Utils;
import com.bribetra.iface.FaceHandler;
import com.bribetra.iface.enums.FaceTemplateExtractionSpeedAccuracyMode;
import com.bribetra.iface.enums.FacedetSpeedAccuracyMode;
import com.bribetra.iface.enums.Parameter;

public class FaceHandlerProvider {

    private static final String TAG = Utils.dotTag(FaceHandlerProvider.class);

    private static FaceHandler handler;

    public static synchronized FaceHandler getFaceHandler() {
        return getOrCreateFaceHandler(null);

    }

    public static synchronized FaceHandler getOrCreateFaceHandler(final Float faceDetectionConfidenceThreshold) {
        if (handler == null) {
            // The threshold counts only when the handler is first built: a later call with another
            // value gets the existing handler unchanged. A null threshold, as from getFaceHandler,
            // becomes 600f and is passed on as the string "600.0".
            String param = String.valueOf(faceDetectionConfidenceThreshold != null ? faceDetectionConfidenceThreshold : 600f);
            handler = new FaceHandler();
            handler.setParam(Parameter.FACEDET_SPEED_ACCURACY_MODE,
                    FacedetSpeedAccuracyMode.FAST.toString());
            handler.setParam(Parameter.FACETMPLEXT_SPEED_ACCURACY_MODE,
                    FaceTemplateExtractionSpeedAccuracyMode.FAST.toString());
            handler.setParam(Parameter.FACEDET_CONFIDENCE_THRESHOLD,
                    param
            );
            Logger2.debug(TAG, "Face detection confidence threshold: " +
                    handler.getParam(Parameter.FACEDET_CONFIDENCE_THRESHOLD));
        }

        return handler;
    }

    public static synchronized void releaseFaceHandler() {
        handler.close();

        handler = null;
    }

}
