package com.bribetra.iface;

/**
 * A template's version and the oldest engine version that can match it.
 */
public class TemplateInfo {

    private final Version version;
    private final int minVersion;

    public TemplateInfo(Version version, int minVersion) {
        this.version = version;
        this.minVersion = minVersion;
    }

    public Version getVersion() {
        return version;
    }
}
