package com.bribetra.android.dot.facecapture.tracking;

import com.bribetra.android.dot.dto.Photo;
import com.bribetra.commons.geom.IntPoint;
import com.bribetra.iface.Face;
import com.bribetra.iface.FaceFeature;
import com.bribetra.iface.enums.FaceAttributeId;
import com.bribetra.iface.enums.FaceFeatureId;

import java.text.MessageFormat;

/**
 * A detected face from video stream. It wraps the base detection information and extends it about
 * some additional landmark constants used in the capture process.
 */
public class DetectedFace2 {

    // raw tracked face with basic info
    private final Face face;

    // photo of the tracked face
    private final Photo photo;

    // number of pixels between eyes
    private int eyeDistance;

    // coordinates of left eye
    private final IntPoint leftEye;

    // coordinates of right eye
    private final IntPoint rightEye;

    // coordinates of nose tip
    private final IntPoint noseTip;

    // coordinates of left mouth corner
    private final IntPoint mouthLeftCorner;

    // coordinates of right mouth corner
    private final IntPoint mouthRightCorner;

    // center of the tracked face
    private final IntPoint center;

    /**
     * Creates new instance.
     *
     * @param face raw tracked face with basic info
     * @param photo source photo representing the tracked face
     * @param eyeDistance number of pixels between eyes
     * @param leftEye coordinates of left eye
     * @param rightEye coordinates of right eye
     * @param noseTip coordinates of nose tip
     * @param mouthLeftCorner coordinates of left mouth corner
     * @param mouthRightCorner coordinates of right mouth corner
     */
    private DetectedFace2(Face face,
                          Photo photo,
                          int eyeDistance,
                          IntPoint leftEye,
                          IntPoint rightEye,
                          IntPoint noseTip,
                          IntPoint mouthLeftCorner,
                          IntPoint mouthRightCorner) {
        this.face = face;
        this.photo = photo;
        this.eyeDistance = eyeDistance;
        this.leftEye = leftEye;
        this.rightEye = rightEye;
        this.noseTip = noseTip;
        this.mouthLeftCorner = mouthLeftCorner;
        this.mouthRightCorner = mouthRightCorner;
        // computeCenter reads eyeDistance through getEyeDistance(), so eyeDistance must be
        // assigned before this line. Otherwise the vertical shift would be 0.
        this.center = computeCenter(leftEye, rightEye);
    }

    /**
     * Creates new instance from a tracked face and a source photo.
     *
     * @param face tracked face with basic info
     * @param photo source photo representing the tracked face
     * @return new tracked face
     */
    public static DetectedFace2 create(Face face, Photo photo) {
        // The returned array follows the order requested: 0 nose tip, 1 left mouth corner, 2 right
        // mouth corner. The indices used below depend on this order.
        final FaceFeature[] features = face.getFeatures(FaceFeatureId.NOSE_TIP,
                                                        FaceFeatureId.MOUTH_LEFT_CORNER,
                                                        FaceFeatureId.MOUTH_RIGHT_CORNER);
        // The cast drops the fractional part, so an attribute of 41.9 becomes 41.
        final int eyeDistance = (int) face.getAttribute(FaceAttributeId.EYE_DISTANCE);

        return new DetectedFace2(face,
                                 photo,
                                 eyeDistance,
                                 face.getBasicInfo().getLeftEye().toIntPoint(),
                                 face.getBasicInfo().getRightEye().toIntPoint(),
                                 features[0].getPos().toIntPoint(),
                                 features[1].getPos().toIntPoint(),
                                 features[2].getPos().toIntPoint());
    }

    /**
     * Computes center point of a detected face. The center is defined midway between eyes shifted
     * by one quarter of the inter-eye distance along the y axis.
     *
     * @param le coordinates of left eye
     * @param re coordinates of right eye
     * @return face center
     */
    private IntPoint computeCenter(IntPoint le, IntPoint re) {
        // All integer arithmetic, so every division truncates. Example: eyes (100,200) and
        // (141,211) with eyeDistance 41 give x = 241/2 = 120 and y = 411/2 + 41/4 = 205 + 10 =
        // 215.
        return new IntPoint((le.getX() + re.getX()) / 2, ((le.getY() + re.getY()) / 2 + getEyeDistance() / 4));
    }

    /**
     * Raw tracked face with basic info.
     *
     * @return raw tracked face with basic info
     */
    public Face getFace() {
        return face;
    }

    /**
     * Photo of the tracked face.
     *
     * @return photo of the tracked face
     */
    public Photo getPhoto() {
        return photo;
    }

    /**
     * Center of the tracked face.
     *
     * @return center of the tracked face
     */
    public IntPoint getCenter() {
        return center;
    }

    /**
     * Distance between eyes in pixels.
     *
     * @return distance between eyes in pixels
     */
    public int getEyeDistance() {
        return eyeDistance;
    }

    @Override
    public String toString() {
        // MessageFormat treats bare braces as argument markers, so the literal braces are quoted
        // with apostrophes. Eyes, center and eye distance are not printed.
        return MessageFormat.format(
                "DetectedFace'{'face={0}, noseTip={1}, mouthLeftCorner={2}, mouthRightCorner={3}, photo={4}'}'",
                face,
                noseTip,
                mouthLeftCorner,
                mouthRightCorner,
                photo);
    }
}
