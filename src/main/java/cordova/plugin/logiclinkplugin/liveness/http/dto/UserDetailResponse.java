/*
 * Server answer with a user's id and username, which OnboardingViewModel turns into
 * OnboardingData.
 */
package cordova.plugin.logiclinkplugin.liveness.http.dto;

public class UserDetailResponse {

    private String userId;
    private String username;

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }
}
