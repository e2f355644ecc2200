package com.dravotro.teenmail.mail.settings;

import android.content.Context;

import com.dravotro.teenmail.Utility.Device;

public class CheckConnectInternet {

	/** True when the device has a network that is available and connected. */
	public static boolean checkInternetConnection(Context context) {
		return Device.checkInternetConnect(context);
	}
}
