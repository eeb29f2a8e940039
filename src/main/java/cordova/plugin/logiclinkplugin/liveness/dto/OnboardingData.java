package cordova.plugin.logiclinkplugin.liveness.dto;

import java.io.Serializable;

/**
 * The onboarded user as the server holds it once the onboarding is verified.
 */
public class OnboardingData implements Serializable {

    private final String userId;
    private final String username;

    public OnboardingData(String userId, String username) {
        this.userId = userId;
        this.username = username;
    }

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }
}
