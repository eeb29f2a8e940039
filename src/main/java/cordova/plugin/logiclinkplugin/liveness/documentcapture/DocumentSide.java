package cordova.plugin.logiclinkplugin.liveness.documentcapture;

/**
 * The side of an identity document that a photo shows.
 */
public enum DocumentSide {
    FRONT,
    BACK
}
