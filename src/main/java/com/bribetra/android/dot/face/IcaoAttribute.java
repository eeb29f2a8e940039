/*
 * One quality attribute result: whether its dependencies were met, its range status, its score,
 * and an available flag that tells real readings apart from placeholders.
 */
package com.bribetra.android.dot.face;

public class IcaoAttribute {

    private boolean dependenciesFulfilled;
    private IcaoAttributeRangeStatus rangeStatus;
    private float score;
    /**
     * Left false by the constructor, so a reading counts as available only after
     * setAvailable(true), as DetectedFace does.
     */
    private boolean available;

    IcaoAttribute(boolean dependenciesFulfilled, IcaoAttributeRangeStatus rangeStatus, float score) {
        this.dependenciesFulfilled = dependenciesFulfilled;
        this.rangeStatus = rangeStatus;
        this.score = score;
    }

    /**
     * Placeholder for a failed read, with score 0, a null range status and dependencies unmet.
     */
    static IcaoAttribute notAvailableIcaoAttribute() {
        IcaoAttribute icaoAttribute = new IcaoAttribute(false, null, 0f);
        icaoAttribute.setAvailable(false);
        return icaoAttribute;
    }

    public IcaoAttributeRangeStatus getRangeStatus() {
        return rangeStatus;
    }

    public float getScore() {
        return score;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean isDependenciesFulfilled() {
        return dependenciesFulfilled;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

}
