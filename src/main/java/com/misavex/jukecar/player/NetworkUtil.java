package com.misavex.jukecar.player;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * Wi-Fi and hotspot state: a host serves over its own hotspot, a client joins the host's Wi-Fi.
 */
public class NetworkUtil {

	private static final String WIFI_AP_STATE_CHANGED = "android.net.wifi.WIFI_AP_STATE_CHANGED";
	private static final int WIFI_AP_STATE_ENABLED = 13;

	private Context context;

	public NetworkUtil(Context context) {
		this.context = context;
	}

	/**
	 * Reads the last (sticky) hotspot state broadcast; false when none was sent.
	 */
	public static boolean isHotspotOn(Context context) {
		Intent state = context.getApplicationContext().registerReceiver(null, new IntentFilter(WIFI_AP_STATE_CHANGED));
		return state != null && state.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0) == WIFI_AP_STATE_ENABLED;
	}

	/**
	 * True when the device is connected over Wi-Fi.
	 */
	public static boolean isNetworkForJukeCar(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * The DHCP gateway as a.b.c.d, null when there is none.
	 */
	public static String getGatewayIpAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		int gateway = wifi.getDhcpInfo() == null ? 0 : wifi.getDhcpInfo().gateway;
		if (gateway == 0) {
			return null;
		}
		return (gateway & 0xff) + "." + ((gateway >> 8) & 0xff) + "." + ((gateway >> 16) & 0xff) + "."
				+ ((gateway >> 24) & 0xff);
	}
}
