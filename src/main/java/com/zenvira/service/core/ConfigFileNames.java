package com.zenvira.service.core;

import android.os.Build;

import java.util.Locale;

/**
 * Names taken from the device's Build values.
 */
public class ConfigFileNames {

	/** The display config file under fbconf, one per device model. */
	public static String getConfigFileName() {
		return Build.MODEL.replaceAll("[^A-Za-z0-9._-]", "_") + ".conf";
	}

	/** The board name in lower case ("c8812" needs no touch set-up). */
	public static String getPlatformName() {
		return Build.BOARD.toLowerCase(Locale.US);
	}
}
