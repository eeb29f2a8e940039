/*
 * Request body that starts onboarding for one user id.
 */
package cordova.plugin.logiclinkplugin.liveness.http.dto;

public class OnboardingStartRequest {

    private final String userId;

    public OnboardingStartRequest(String userId) {
        this.userId = userId;
    }
}
