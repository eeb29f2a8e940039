/*
 * Server answer to a sign-in verification, naming a user by id and username.
 */
package cordova.plugin.logiclinkplugin.liveness.http.dto;

public class SignInVerifyResponse {

    private String userId;
    private String username;

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }
}
