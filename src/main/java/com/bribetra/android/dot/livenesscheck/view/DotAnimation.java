/*
 * Contract for dot views: show the dot centered, run one position step, and report each finished
 * step to a listener.
 */
package com.bribetra.android.dot.livenesscheck.view;

import com.bribetra.android.dot.livenesscheck.liveness.PositionSegment;

public interface DotAnimation {
    void showCenter();

    void showStep(PositionSegment segment);

    void setListener(DotAnimation.Listener listener);

    public interface Listener {
        void onDone();
    }
}
