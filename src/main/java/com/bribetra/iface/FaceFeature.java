package com.bribetra.iface;

import com.bribetra.commons.geom.FloatPoint;
import com.bribetra.iface.enums.FaceFeatureId;

/**
 * Information about face feature
 */
public class FaceFeature {
    private final FloatPoint pos;
    /**
     * Boxed so it can be null, which getFeatures uses for features reported without a usable
     * score.
     */
    private final Float score;
    private final FaceFeatureId featureID;

    FaceFeature(float posX, float posY, Float score, FaceFeatureId featureID) {
        this.pos = new FloatPoint(posX, posY);
        this.score = score;
        this.featureID = featureID;
    }

    /**
     * ID of the feature
     *
     * @return {@link FaceFeatureId}
     */
    public FaceFeatureId getFeatureID() {
        return featureID;
    }

    /**
     * Position of the feature
     *
     * @return {@link FloatPoint}
     */
    public FloatPoint getPos() {
        return pos;
    }

    /**
     * The "score" is confidence of the feature position, or <code>null</code> if no score is available.
     *
     * @return {@link Float}
     */
    public Float getScore() {
        return score;
    }

    @Override
    public String toString() {
        // A null score prints as "null", but featureID must be non-null or this call throws.
        return "[FeatureID = " + featureID.toString() + "; Pos = " + pos.toString() + "; Score = " + score + "]";
    }

}
