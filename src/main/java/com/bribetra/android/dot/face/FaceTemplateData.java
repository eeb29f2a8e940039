/*
 * Pairs raw template bytes with a "major.minor" version string. Only code in this package can
 * construct one, as DetectedFace.createTemplate does.
 */
package com.bribetra.android.dot.face;

public class FaceTemplateData {

    private byte[] template;
    private String version;

    FaceTemplateData(byte[] template, String version) {
        this.template = template;
        this.version = version;
    }

    public byte[] getTemplate() {
        return template;
    }

    public String getVersion() {
        return version;
    }
}
