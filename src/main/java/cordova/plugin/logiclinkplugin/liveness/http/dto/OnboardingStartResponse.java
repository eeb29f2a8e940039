/*
 * Server answer to the onboarding start, carrying the session token.
 */
package cordova.plugin.logiclinkplugin.liveness.http.dto;

public class OnboardingStartResponse {

    private String token;

    public String getToken() {
        return token;
    }
}
