/*
 * Request body holding face image bytes for a sign-in.
 */
package cordova.plugin.logiclinkplugin.liveness.http.dto;

public class SignInUploadFaceImageRequest {

    private final byte[] image;

    public SignInUploadFaceImageRequest(byte[] image) {
        this.image = image;
    }
}
