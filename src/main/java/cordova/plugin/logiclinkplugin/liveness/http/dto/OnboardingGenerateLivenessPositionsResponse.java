/*
 * Server answer whose segment configurations OnboardingViewModel stores for the liveness check
 * step.
 */
package cordova.plugin.logiclinkplugin.liveness.http.dto;

import com.bribetra.android.dot.livenesscheck.model.SegmentConfiguration;

import java.util.List;

public class OnboardingGenerateLivenessPositionsResponse {

    private List<SegmentConfiguration> segments;

    public List<SegmentConfiguration> getSegments() {
        return segments;
    }
}
