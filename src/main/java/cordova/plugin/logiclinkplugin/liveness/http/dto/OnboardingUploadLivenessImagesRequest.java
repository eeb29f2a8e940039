/*
 * Request body with one JPEG byte array per liveness segment photo, in list order.
 */
package cordova.plugin.logiclinkplugin.liveness.http.dto;

import java.util.List;

public class OnboardingUploadLivenessImagesRequest {

    private final List<byte[]> images;

    public OnboardingUploadLivenessImagesRequest(List<byte[]> images) {
        this.images = images;
    }
}
