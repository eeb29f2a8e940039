/*
 * Sets up the app process. On creation it registers the application with ActivityHolder, creates
 * the WL instance, gives the logger its context, starts analytics with network and lifecycle
 * device events, and parses config.xml. hasSplashScreen then checks the parsed plugin entries.
 */
package com.ibm;

import android.app.Application;

import com.talratia.taz.app.ActivityHolder;
import com.worklight.androidgap.api.WL;
import com.worklight.common.Logger;
import com.worklight.common.WLAnalytics;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.PluginEntry;

public class MFPApplication extends Application {

    private ConfigXmlParser configParser;

	@Override
	public void onCreate() {
		super.onCreate();
        ActivityHolder.keep(this);
                WL.createInstance(this);
                Logger.setContext(this);

        WLAnalytics.init(this);
        WLAnalytics.addDeviceEventListener(WLAnalytics.DeviceEvent.NETWORK);
        WLAnalytics.addDeviceEventListener(WLAnalytics.DeviceEvent.LIFECYCLE);

        // Load the plugin entries from config.xml
        configParser = new ConfigXmlParser();
        configParser.parse(this);
	}

        // Boolean as to whether we have a SplashScreen plugin present.
	public Boolean hasSplashScreen ()
	{
            // Reads the configParser set in onCreate, so it works only after the application is
            // created. It returns true at the first entry whose class is the Cordova SplashScreen
            // plugin.
            for ( PluginEntry entry : configParser.getPluginEntries() )
            {
                if (entry.pluginClass.equals("org.apache.cordova.splashscreen.SplashScreen") ) {
                    return true;
                }
            }

            return false;
	}


}
