package com.ibm;

import android.provider.Settings;

/**
 * Robolectric runs this in place of MFPApplication (its Test&lt;Name&gt; rule). A device always has an
 * ANDROID_ID, which MobileFirst's client keys its stored settings with, and Android's runtime sets
 * the http.agent property that the client reads; Robolectric's device has neither, so this gives
 * them before the app's own onCreate runs unchanged.
 */
public class TestMFPApplication extends MFPApplication {

    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        if (System.getProperty("http.agent") == null) {
            System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15; Robolectric)");
        }
        super.onCreate();
    }
}
