/*
 * Request body with the JPEG bytes of the cropped captured face.
 */
package cordova.plugin.logiclinkplugin.liveness.http.dto;

public class OnboardingUploadFaceImageRequest {

    private final byte[] image;

    public OnboardingUploadFaceImageRequest(byte[] image) {
        this.image = image;
    }
}
