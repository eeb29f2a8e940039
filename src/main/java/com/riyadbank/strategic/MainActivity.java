package com.riyadbank.strategic;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/** The app's launcher: Cordova's activity loading the launch URL of config.xml. */
public class MainActivity extends CordovaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
    }
}
