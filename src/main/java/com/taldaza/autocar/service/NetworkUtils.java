/*
 * Sorts the device's current network into small integer codes: 0 for none, 1 for wifi, 2 and 3 for
 * mobile, and 4 for airplane mode with no active network. getNetworkType combines two checks.
 * getConnectionState reads the airplane-mode setting and whether the active network is connected.
 * getActiveNetworkKind reads the active network's type, state and extra info. A dip-to-pixel
 * conversion is also included.
 */
package com.taldaza.autocar.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.download.http.DownloadTask;

public class NetworkUtils {
    private static final int CMWAP = 3;
    private static final int CMNET = 2;
    private static final int WIFI = 1;
    private static final int NET_DISABLED = -1;
    private static final int NET_NO = 0;

	public static final void init(Context context, DownloadTask task) {
	}

	public static int getNetworkType(Context context) {
		int retNetType = 0;
    	// Connected (1) maps to the network kind and not connected maps to 0. Airplane mode (-1)
    	// still reads the kind; e.g. wifi turned back on gives 1, and no network gives 4.
    	switch(getConnectionState(context)){
			case WIFI:
				retNetType = getActiveNetworkKind(context);
				break;
			case NET_NO:
				break;
			case NET_DISABLED:
				// 飞行模式下仍查询当前网络，无网络时返回 4
				int kind = getActiveNetworkKind(context);
				retNetType = (0 == kind) ? 4 : kind;
				break;
			default:
				break;
    	}
		return retNetType;
	}

	public static int getConnectionState(Context context) {
		boolean connected = false, airplaneOn = false;
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		String airplaneMode = Settings.System.getString(context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON);

		NetworkInfo netInfo = manager.getActiveNetworkInfo();

		airplaneOn = airplaneMode == null ? false : airplaneMode
						.equalsIgnoreCase("1");
		// Airplane mode wins: when the setting is "1", the result is -1 even if a network is
		// connected.
		if (airplaneOn)
			return NET_DISABLED; // 飞行模式打开
		if (netInfo != null) {
			connected = netInfo.isConnected();
		}
		return connected ? 1 : 0;
	}
	
	/**
	 * get actived network type
	 * 
	 * @param context
	 */
	public static int getActiveNetworkKind(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();

		if (info != null) {
			int type = info.getType();
			NetworkInfo.State state = info.getState();
			if (type == android.net.ConnectivityManager.TYPE_WIFI
					&& state == android.net.NetworkInfo.State.CONNECTED) {
				return NetworkUtils.WIFI;
			} else if (type == android.net.ConnectivityManager.TYPE_MOBILE
					&& state == android.net.NetworkInfo.State.CONNECTED) {
				// For a connected mobile network, extra info ending in "wap" (any case) gives 3;
				// missing or other extra info gives 2.
				String extraInfo = info.getExtraInfo();
				if (extraInfo == null)
					return CMNET;
				if (extraInfo.toLowerCase().endsWith("wap"))
					return CMWAP;
				else
					return CMNET;
			}
		}
		// Any other type, or a network whose state is not CONNECTED, gives 0.
		return 0;
	}

	/**
	 * dip to px
	 * 
	 * @param context
	 *            activity
	 * @param dipValue
	 * @return int
	 */
	public static int dipToPx(Context context, float dipValue) {
		// Adding 0.5 before truncating rounds to the nearest pixel; e.g. 11 dip at density 1.5 is
		// 16.5, plus 0.5 gives 17.
		return (int) ((dipValue * context.getResources().getDisplayMetrics().density) + 0.5f);
	}
}
