package com.zenvira.service.core;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Wi-Fi and hotspot state, read anew on every call from the system services and from the
 * hotspot's sticky state broadcast.
 */
public class NetworkInfoHelper {
	private static final String TAG = "=== NetworkInfoHelper ===";
	private final Context context;

	private NetworkInfoHelper(Context context) {
		this.context = context;
	}

	public static NetworkInfoHelper getInstance(Context context) {
		return new NetworkInfoHelper(context.getApplicationContext());
	}

	/** WifiInfo's little-endian int as "a.b.c.d". */
	public static String intToIpString(int ip) {
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >>> 24) & 0xFF);
	}

	private WifiManager wifiManager() {
		return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	/** Wi-Fi's IP, 0 when it has none. */
	public int getIpAddress() {
		WifiInfo info = wifiManager().getConnectionInfo();
		return info == null ? 0 : info.getIpAddress();
	}

	/** Whether Wi-Fi is on: the tabs show "no IP" when it is, "closed" when not. */
	public boolean isWifiEnabled() {
		return wifiManager().isWifiEnabled();
	}

	// The platform keeps the last hotspot state broadcast sticky; a null receiver just reads it.
	private Intent hotspotIntent() {
		return context.registerReceiver(null, new IntentFilter("android.net.wifi.WIFI_AP_STATE_CHANGED"));
	}

	/** 13 when the hotspot is on, 11 (off) when no state was ever broadcast. */
	public int getHotspotState() {
		Intent intent = hotspotIntent();
		return intent == null ? 11 : intent.getIntExtra("wifi_state", 11);
	}

	/** The IPv4 address of the hotspot's interface, null when the hotspot is off. */
	public String getHotspotAddress() {
		Intent intent = hotspotIntent();
		if (intent == null || intent.getIntExtra("wifi_state", 11) != 13) {
			return null;
		}
		// Older systems do not name the interface; their hotspot runs on wlan0.
		String name = intent.getStringExtra("android.net.wifi.extra.WIFI_AP_INTERFACE_NAME");
		try {
			NetworkInterface networkInterface = NetworkInterface.getByName(name == null ? "wlan0" : name);
			if (networkInterface != null) {
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					if (address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "hotspot address: " + e.getLocalizedMessage());
		}
		return null;
	}
}
