/*
 * Starts the application and the launcher activity under Robolectric and prints what came up: the
 * application class, the launch URL, the plugins from config.xml and the splash setting. It then
 * asserts that the runtime application is a direct subclass of MFPApplication and that the
 * launcher is not finishing. It also checks how many plugins are listed and which ones sit at
 * positions 1 and 2.
 */
package com.riyadbank.strategic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ibm.MFPApplication;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.PluginEntry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The app's start: what the README's start command runs, printing what came up. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void applicationAndLauncherStartWithBothPlugins() {
        MFPApplication app = (MFPApplication) RuntimeEnvironment.getApplication();
        // Robolectric's application is the test subclass, so its superclass, not its class, is
        // compared with MFPApplication.
        assertEquals(MFPApplication.class, app.getClass().getSuperclass());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(activity.isFinishing());

        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(activity);
        List<String> plugins = new ArrayList<>();
        for (PluginEntry entry : parser.getPluginEntries()) {
            // Each entry becomes "service -> class", the form the later assertions compare
            // against.
            plugins.add(entry.service + " -> " + entry.pluginClass);
        }
        System.out.println("application: " + app.getClass().getName());
        System.out.println("launcher: " + activity.getClass().getName() + " loading " + parser.getLaunchUrl());
        System.out.println("plugins: " + plugins);
        System.out.println("hasSplashScreen: " + app.hasSplashScreen());

        // The list's text is the failure message, so a wrong count shows every entry; the entry at
        // position 0 is counted but not checked.
        assertEquals(plugins.toString(), 3, plugins.size());
        assertEquals("LogicLinkPlugin -> cordova.plugin.logiclinkplugin.LogicLinkPlugin", plugins.get(1));
        assertEquals("SMSReceive -> com.jaldavex.cordova.sms.SMSReceive", plugins.get(2));
        assertFalse(app.hasSplashScreen());
    }
}
