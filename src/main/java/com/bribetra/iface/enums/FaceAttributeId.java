package com.bribetra.iface.enums;

import com.bribetra.commons.EnumLookup;

/**
 * Values run from 0 to 31 without gaps and equal the ordinals, so LAST_ITEM's value of 32 is the
 * count of real attributes. A new attribute inserted before LAST_ITEM takes 32, and LAST_ITEM
 * moves to 33 to keep that count.
 */
public enum FaceAttributeId implements EnumLookup.IntIdentifiable {
    /**
     * Sharpness.
     */
    SHARPNESS(0),
    /**
     * Brightness.
     */
    BRIGHTNESS(1),
    /**
     * Contrast.
     */
    CONTRAST(2),
    /**
     * Unique intensity levels.
     */
    UNIQUE_INTENSITY_LEVELS(3),
    /**
     * Shadow.
     */
    SHADOW(4),
    /**
     * Nose shadow.
     */
    NOSE_SHADOW(5),
    /**
     * Specularity.
     */
    SPECULARITY(6),
    /**
     * Eye gaze status.
     */
    EYE_GAZE(7),
    /**
     * Right eye status.
     */
    EYE_STATUS_R(8),
    /**
     * Left eye status.
     */
    EYE_STATUS_L(9),
    /**
     * Glass status.
     */
    GLASS_STATUS(10),
    /**
     * Heavy frame.
     */
    HEAVY_FRAME(11),
    /**
     * Mouth status.
     */
    MOUTH_STATUS(12),
    /**
     * Background uniformity.
     */
    BACKGROUND_UNIFORMITY(13),
    /**
     * Estimated age.
     */
    AGE(14),
    /**
     * Right eye red eye.
     */
    RED_EYE_R(15),
    /**
     * Left eye red eye.
     */
    RED_EYE_L(16),
    /**
     * Roll angle grouped.
     */
    ROLL(17),
    /**
     * Yaw angle grouped.
     */
    YAW(18),
    /**
     * Pitch angle grouped.
     */
    PITCH(19),
    /**
     * Gender.
     */
    GENDER(20),
    /**
     * Segmentation Mask.
     */
    SEGMENTATION_MASK(21),
    /**
     * Crop.
     */
    CROP(22),
    /**
     * Template.
     */
    TEMPLATE(23),
    /**
     * Eye distance.
     */
    EYE_DISTANCE(24),
    /**
     * Detection confidence.
     */
    FACE_CONFIDENCE(25),
    /**
     * Template verification confidence.
     */
    FACE_VERIFICATION_CONFIDENCE(26),
    /**
     * Bounding box area relative to face area: detected_area / reference_face_area.
     */
    FACE_RELATIVE_AREA(27),
    /**
     * Face area relative to image area: detected_area / image_area.
     */
    FACE_RELATIVE_AREA_IN_IMAGE(28),
    /**
     * Roll angle in degrees.
     */
    ROLL_ANGLE(29),
    /**
     * Pitch angle in degrees.
     */
    PITCH_ANGLE(30),
    /**
     * Yaw angle in degrees.
     */
    YAW_ANGLE(31),
    // leave always last
    LAST_ITEM(32);

    private final int cval;

    FaceAttributeId(int cval) {
        this.cval = cval;
    }

    public int getNativeValue() {
        return this.cval;
    }

    /**
     * Matches by the explicit value, so LAST_ITEM answers true for 32 like any other constant.
     */
    @Override
    public boolean equalsInt(int cval) {
        return cval == this.cval;
    }

    /**
     * Compares with the constant name, ignoring case, so "eye_status_r" matches EYE_STATUS_R; null
     * throws NullPointerException.
     */
    public boolean equalsStr(String cval) {
        return cval.equalsIgnoreCase(this.name());
    }
}
