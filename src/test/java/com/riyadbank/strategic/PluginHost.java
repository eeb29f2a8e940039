/*
 * Starts the launcher activity through Robolectric's full setup and wires Cordova's PluginManager
 * to it, using the plugin entries parsed from config.xml and a proxied CordovaWebView. The proxy
 * appends every PluginResult sent to JavaScript to results, which tests read through last(). The
 * order matters: the activity must exist before the parser, the CordovaInterfaceImpl and the
 * manager, and init() runs before any exec.
 */
package com.riyadbank.strategic;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.robolectric.Robolectric;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The launcher activity with Cordova's PluginManager built from config.xml, as the JS bridge
 * reaches the plugins; the web view only records the results sent to JavaScript.
 */
public class PluginHost {

    /**
     * Filled only by the proxy's sendPluginResult branch, oldest result first.
     */
    public final List<PluginResult> results = new ArrayList<>();
    public final MainActivity activity;
    public final CordovaInterfaceImpl cordova;
    public final PluginManager pluginManager;

    public PluginHost() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A dynamic proxy implements only the few CordovaWebView calls that the plugins make; it
        // needs no real WebView.
        CordovaWebView webView = (CordovaWebView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CordovaWebView.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "sendPluginResult": results.add((PluginResult) args[0]); return null;
                        case "getContext": return activity;
                        case "getPreferences": return new CordovaPreferences();
                        // A proxy returning null for a primitive boolean would fail on unboxing,
                        // so boolean methods answer false and all others answer null.
                        default: return method.getReturnType() == boolean.class ? false : null;
                    }
                });
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(activity);
        cordova = new CordovaInterfaceImpl(activity);
        pluginManager = new PluginManager(webView, cordova, parser.getPluginEntries());
        // Loads the plugins before any test calls exec.
        pluginManager.init();
    }

    /**
     * Throws IndexOutOfBoundsException when no result has been sent yet.
     */
    public PluginResult last() {
        return results.get(results.size() - 1);
    }
}
