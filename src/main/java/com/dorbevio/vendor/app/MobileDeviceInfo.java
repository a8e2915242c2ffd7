package com.dorbevio.vendor.app;

import android.content.Context;

import com.dorbevio.vendor.logger.LOG;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Identifies this device to the backend (the Device-Id header and the requests' device id) by the
 * MAC address of its Wi-Fi interface.
 */
public class MobileDeviceInfo {

    private static final String TAG = MobileDeviceInfo.class.getName();
    private static final String WIFI_INTERFACE = "wlan0";

    private static String macAddress;

    /**
     * Reads the device details once at start-up; getMacAddr then answers from memory.
     */
    public static void MobileDeviceInfoInit(Context context) {
        macAddress = readMacAddress();
        LOG.d(TAG, "Device MAC address : " + macAddress);
    }

    /**
     * The Wi-Fi MAC address as "aa:bb:cc:dd:ee:ff", or "" when the device has no readable Wi-Fi
     * interface. Never null, since it is sent as a header value.
     */
    public static String getMacAddr() {
        if (macAddress == null) {
            macAddress = readMacAddress();
        }
        return macAddress;
    }

    private static String readMacAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] address = networkInterface.getHardwareAddress();
                if (!WIFI_INTERFACE.equalsIgnoreCase(networkInterface.getName()) || address == null) {
                    continue;
                }
                StringBuilder mac = new StringBuilder();
                for (byte b : address) {
                    if (mac.length() > 0) {
                        mac.append(':');
                    }
                    mac.append(String.format("%02x", b));
                }
                return mac.toString();
            }
        } catch (Exception e) {
            LOG.e(TAG, "Unable to read the MAC address", e);
        }
        return "";
    }
}
