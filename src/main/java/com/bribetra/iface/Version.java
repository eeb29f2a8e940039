/*
 * Holds an engine version as major and minor numbers. toString gives a value such as 3.2.
 */
package com.bribetra.iface;

public class Version {

    public final int major;
    public final int minor;

    public Version(int major, int minor) {
        this.major = major;
        this.minor = minor;
    }

    @Override
    public String toString() {
        return major + "." + minor;
    }
}
