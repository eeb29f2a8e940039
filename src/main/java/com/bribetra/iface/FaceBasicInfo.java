/*
 * Immutable holder for the two eye positions and the score that Face.getBasicInfo reads from the
 * native library; the raw x and y values are paired into FloatPoints once, at construction.
 */
package com.bribetra.iface;

import com.bribetra.commons.geom.FloatPoint;

/**
 * Basic info about face
 */
public class FaceBasicInfo {
    private final FloatPoint rightEye;
    private final FloatPoint leftEye;
    private final float score;

    /**
     * Package-private, so instances are only created by code in this package, such as
     * Face.getBasicInfo.
     */
    FaceBasicInfo(float rightEyeX, float rightEyeY, float leftEyeX, float leftEyeY, float score) {
        this.rightEye = new FloatPoint(rightEyeX, rightEyeY);
        this.leftEye = new FloatPoint(leftEyeX, leftEyeY);
        this.score = score;
    }

    public FloatPoint getRightEye() {
        return rightEye;
    }

    public FloatPoint getLeftEye() {
        return leftEye;
    }

    public float getScore() {
        return score;
    }
}
