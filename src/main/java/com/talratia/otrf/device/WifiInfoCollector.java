/*
 * Reads details of the current Wi-Fi connection and the device's network interfaces: the matching
 * scan result and its capability string, the first non-loopback IPv4 address, the SSID, the BSSID
 * and the wireless interface's MAC address. Two lookups, for the scan result and the SSID, find
 * the connected network by matching the connection's BSSID against the WifiManager scan results.
 * The SSID and BSSID are read only when ACCESS_WIFI_STATE passes and fine or coarse location is
 * granted. Failures log a ResourceKey message and return "" or null instead of throwing.
 */
package com.talratia.otrf.device;

import android.Manifest;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.talratia.otrf.util.Logger2;
import com.talratia.otrf.util.PermissionChecker;
import com.talratia.otrf.util.PermissionStateChecker;
import com.talratia.otrf.strings.ResourceKey;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * Provides methods for getting network info
 *
 */
public final class WifiInfoCollector extends BaseHelper {

    /**
     * Returns the scan result whose BSSID equals the connected one. It returns null when the
     * manager, the connection info, the BSSID, the scan list or a match is missing. Unlike
     * getSsid, it checks no permissions.
     */
    private static ScanResult getConnectedScanResult(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            Logger2.log(ResourceKey.wifi_manager_not_found.getValue());
            return null;
        }
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        if (connectionInfo == null) {
            Logger2.log(ResourceKey.wifi_no_information.getValue());
            return null;
        }
        String bssid = connectionInfo.getBSSID();
        if (bssid == null) {
            Logger2.log(ResourceKey.wifi_no_network.getValue());
            return null;
        }

        if (wifiManager.getScanResults() == null) {
            Logger2.log(ResourceKey.wifi_no_network.getValue());
            return null;
        }
        // A linear search; the first matching BSSID wins.
        for (ScanResult scanResult : wifiManager.getScanResults()) {
            if (bssid.equals(scanResult.BSSID)) {
                return scanResult;
            }
        }
        Logger2.log(ResourceKey.wifi_disconnected.getValue());
        return null;
    }

    /**
     * Expects a non-null scan result. getConnectedScanResult can return null, so callers must
     * check its result first.
     */
    private static String getCapabilities(ScanResult connectedScanResult) {
        return connectedScanResult.capabilities;
    }

    private static String getIpAddress() {
        try {
            for (Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces(); interfaces.hasMoreElements(); ) {
                for (Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses(); addresses.hasMoreElements(); ) {
                    InetAddress inetAddress = addresses.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            Logger2.log(ResourceKey.err_get_ip_address.getValue() + ex.getMessage());
        }
        return "";
    }

    /**
     * @param context Application context
     * @return Connected network Id
     */
    private static String getSsid(Context context) {
        String retVal = "";

        // The SSID is read only with Wi-Fi-state access plus either location grant; without them
        // the result is "".
        if (PermissionStateChecker.check(context, Manifest.permission.ACCESS_WIFI_STATE) &&
                (PermissionChecker.isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION) ||
                        PermissionChecker.isGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION))) {

            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                Logger2.log(ResourceKey.wifi_manager_not_found.getValue());
                return "";
            }
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            if (connectionInfo == null) {
                Logger2.log(ResourceKey.wifi_no_information.getValue());
                return "";
            }
            String bssid = connectionInfo.getBSSID();
            if (bssid == null) {
                Logger2.log(ResourceKey.wifi_no_network.getValue());
                return "";
            }

            if (wifiManager.getScanResults() == null) {
                Logger2.log(ResourceKey.wifi_no_network.getValue());
                return "";
            }
            // The SSID is taken from the scan result that matches the connected BSSID, not from
            // WifiInfo. If no scan entry matches, the method logs "disconnected" and returns "".
            for (ScanResult scanResult : wifiManager.getScanResults()) {
                if (bssid.equals(scanResult.BSSID)) {
                    retVal = scanResult.SSID;
                    Logger2.log(ResourceKey.ssid.getValue() + retVal);
                    return retVal;
                }
            }
            Logger2.log(ResourceKey.wifi_disconnected.getValue());
        }
        return retVal;
    }

    /**
     * @param context Application context
     * @return Connected network mac address
     */
    private static String getBssid(Context context) {
        String retVal = "";

        // Uses the same permission gate as getSsid, but reads the BSSID straight from the
        // connection info without scan results. A null BSSID becomes "".
        if (PermissionStateChecker.check(context, Manifest.permission.ACCESS_WIFI_STATE) &&
                (PermissionChecker.isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION) ||
                        PermissionChecker.isGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION))) {

            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                Logger2.log(ResourceKey.wifi_manager_not_found.getValue());
                return "";
            }
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            if (connectionInfo == null) {
                Logger2.log(ResourceKey.wifi_no_information.getValue());
                return "";
            }
            String bssid = connectionInfo.getBSSID();
            Logger2.log(ResourceKey.bssid.getValue() + bssid);
            if (bssid == null) {
                return retVal;
            } else {
                return bssid;
            }
        }
        return retVal;
    }

    private static String getMacAddress(Context context) {
        String macAddr = "";
        // On M and later, the MAC comes from the hardware address of the interface named by
        // ResourceKey.wlan0, with no permission check. Below M it comes from WifiInfo and needs
        // Wi-Fi-state access plus a location grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Enumeration<NetworkInterface> networkInterfaceList = NetworkInterface.getNetworkInterfaces();
                if (networkInterfaceList == null) {
                    return macAddr;
                }
                List<NetworkInterface> interfaces = Collections.list(networkInterfaceList);

                for (NetworkInterface networkInterface : interfaces) {
                    if (networkInterface.getName().equalsIgnoreCase(ResourceKey.wlan0.getValue())) {
                        byte[] mac = networkInterface.getHardwareAddress();
                        if (mac == null) {
                            return macAddr;
                        }

                        StringBuilder buf = new StringBuilder();
                        for (byte macByte : mac) {
                            // A byte is formatted as its unsigned value, so -1 prints as "FF". For
                            // example, bytes 0x0A and 0xBF build "0A:BF:". The trailing colon is
                            // then removed and the text lowercased, giving "0a:bf".
                            buf.append(String.format("%02X:", macByte));
                        }
                        if (buf.length() > 0) {
                            buf.deleteCharAt(buf.length() - 1);
                        }
                        macAddr = buf.toString().toLowerCase();
                        // Stops at the first interface whose name matches. If none matches, the
                        // result stays "".
                        break;
                    }
                }
            } catch (SocketException ex) {
                Logger2.log(ResourceKey.err_get_mac_address.getValue() + ex.getMessage());
                return macAddr;
            }
        } else {
            if (PermissionStateChecker.check(context, Manifest.permission.ACCESS_WIFI_STATE) &&
                    (PermissionChecker.isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION) ||
                            PermissionChecker.isGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION))) {

                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wifiManager == null) {
                    Logger2.log(ResourceKey.wifi_manager_not_found.getValue());
                    return "";
                }
                WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                if (connectionInfo == null) {
                    Logger2.log(ResourceKey.wifi_no_information.getValue());
                    return "";
                }
                macAddr = connectionInfo.getMacAddress();
            } else {
                return "";
            }
        }
        Logger2.log(ResourceKey.mac_address.getValue() + macAddr);
        return macAddr;
    }
}
