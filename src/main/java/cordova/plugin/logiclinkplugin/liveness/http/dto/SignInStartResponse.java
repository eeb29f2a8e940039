/*
 * Server answer to a sign-in start, carrying only a token string.
 */
package cordova.plugin.logiclinkplugin.liveness.http.dto;

public class SignInStartResponse {

    private String token;

    public String getToken() {
        return token;
    }
}
