package com.bribetra.android.dot.facecapture.tracking;

import com.bribetra.android.dot.dto.Resolution;
import com.bribetra.commons.geom.IntPoint;

/**
 * Helper class with scoring utilities.
 */
public class FaceScores {

    /**
     * Falls from 1 to 0 between a and b and rises from 0 to 1 between b and c.
     */
    private static double triangularScore(double x, double a, double b, double c) {
        // x equal to b falls into the rising branch and scores 0. Example with (-7000, 0, 7000): x
        // = -3500 gives 1 - 0.5 = 0.5, and x = 3500 gives 0.5.
        if (x < b) {
            return 1 - rampScore(x, a, b);
        } else {
            return rampScore(x, b, c);
        }
    }

    /**
      * Linear distribution for scores. Also caps values to [0.0; 1.0].
      */
    private static double rampScore(double x, double a, double b) {
        return clampedRatio(x, a, b, 0D, 1D);
    }

    /**
     * Linear distribution for scores. Also caps values to [minClamp; maxClamp].
     */
    private static double clampedRatio(double x, double a, double b, Double minClamp, Double maxClamp) {
        // a and b may be given in either order. When b is below a, the ratio falls as x rises.
        double t = (x - a) / (b - a);
        if (minClamp != null && t < minClamp) {
            return minClamp;
        }
        if (maxClamp != null && t > maxClamp) {
            return maxClamp;
        }
        return t;
    }

    /**
     * Frontality score. Average of ramp scores of yaw and pitch.
     */
    public static double frontalScore(double yaw, double pitch) {
        // Yaw scores 0 up to 2000 and 1 from 8000 on. Pitch rises linearly across -8000..8000, so
        // pitch 0 contributes 0.5.
        return (rampScore(yaw, 2000, 8000) + rampScore(pitch, -8000, 8000)) / 2.0;
    }

    /**
     * Combined score of roll and the smaller of pitch and yaw.
     */
    public static double combinedScore(double roll, double pitch, double yaw) {
        return (rampScore(roll, -2000, 6000) +
                rampScore(Math.min(pitch, yaw), -10000, 10000)) / 2.0;
    }

    /**
     * Distance to camera score. Difference between maxSize and size relative to half of maxSize,
     * capped to [-1; 1].
     */
    public static double distanceScore(int size, int maxSize) {
        // maxSize / 2 is integer division, done before widening to double. Example with maxSize
        // 200: size 200 gives 0, size 100 gives 1, size 250 gives -0.5, and size 300 or more gives
        // -1.
        return clampedRatio(maxSize - size, 0, maxSize / 2, -1D, 1D);
    }

    /**
     * Distance from image center relative to half of the image width, capped to [0; 1].
     */
    public static double centeringScore(IntPoint pos, Resolution res) {

        IntPoint absolutePos = new IntPoint(res.width / 2, res.height / 2);
        // The distance is truncated to whole pixels. Example at 640x480: a point 160 px from the
        // centre scores 160/320 = 0.5, and points 320 px or more away score 1.
        int dist = (int) pos.distanceTo(absolutePos);

        return rampScore(dist, 0, res.width / 2);
    }

    /**
     * Roll score. Minimized when roll is around 0 deg. Composed of two trapezoids.
     */
    public static double rollScore(double roll0, double roll1) {
        // Each roll scores 0 at exactly 0 and reaches 1 at ±7000 or beyond. The float divisor is
        // widened to double.
        return (triangularScore(roll0, -7000, 0, 7000) + triangularScore(roll1, -7000, 0, 7000)) / 2.0f;
    }

    /**
     * Combines scores into one value. Centering has double weight. Caps the result to [0; 1].
     */
    public static double qualityScore(double headPose, double sharpness, double centering) {
        // The result reaches 1 when headPose + sharpness + 2·centering is at least 3, and is 0 at
        // 0.5 or below. Example: 1, 1, 0.5 gives 3·1.6/4 - 0.2 = 1.0.
        return Math.min(1.0,
                Math.max(0.0, (headPose + sharpness + 2 * centering) * 1.6 / 4.0 - 0.2));
    }

    /**
     * Weighted score of movement and distance to camera.
     */
    public static double poseScore(double distanceMoved, double distanceToCamera) {

        // This expects distanceToCamera in [-1; 1], as distanceScore returns. The weights 7 and 3
        // sum to the divisor 10, so both inputs at 0 give 1.
        double liveness = (1 - Math.abs(distanceToCamera)) * 7;

        double movement = (1 - distanceMoved) * 3;

        return (movement + liveness) / 10;
    }
}
