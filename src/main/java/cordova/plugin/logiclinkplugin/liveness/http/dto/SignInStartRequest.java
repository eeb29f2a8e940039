/*
 * Request body that starts a sign-in for one user id.
 */
package cordova.plugin.logiclinkplugin.liveness.http.dto;

public class SignInStartRequest {

    private final String userId;

    public SignInStartRequest(String userId) {
        this.userId = userId;
    }
}
