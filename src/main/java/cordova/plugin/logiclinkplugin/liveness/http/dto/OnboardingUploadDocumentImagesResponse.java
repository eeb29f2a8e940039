package cordova.plugin.logiclinkplugin.liveness.http.dto;

import java.util.List;

/**
 * The document's fields read by the server, to be reviewed: visual inspection zone and machine
 * readable zone.
 */
public class OnboardingUploadDocumentImagesResponse {

    private List<Field> visualInspectionZone;
    private List<Field> machineReadableZone;

    public List<Field> getVisualInspectionZone() {
        return visualInspectionZone;
    }

    public List<Field> getMachineReadableZone() {
        return machineReadableZone;
    }

    /**
     * One read field: its key, value, confidence (0 to 1) and where it sits on the front image.
     */
    public static class Field {

        private String key;
        private String value;
        private float confidence;
        private Roi roi;

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        public float getConfidence() {
            return confidence;
        }

        public Roi getRoi() {
            return roi;
        }
    }
}
