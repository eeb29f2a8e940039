/*
 * Request body with the raw bytes of the document's front and back images, read from their Uris.
 */
package cordova.plugin.logiclinkplugin.liveness.http.dto;

public class OnboardingUploadDocumentImagesRequest {

    private final byte[] frontImage;
    private final byte[] backImage;

    public OnboardingUploadDocumentImagesRequest(byte[] frontImage, byte[] backImage) {
        this.frontImage = frontImage;
        this.backImage = backImage;
    }
}
