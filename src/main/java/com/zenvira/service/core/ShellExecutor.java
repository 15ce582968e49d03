package com.zenvira.service.core;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Looks at the process list through the shell.
 */
public class ShellExecutor {
	private static final String TAG = "=== ShellExecutor ===";

	/** Whether the phone's agent (a process named MobileAgent) runs; false on any failure. */
	public static boolean isMobileAgentRunning(Context context) {
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(new String[] { "ps", "-A", "-o", "args" });
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.contains("MobileAgent")) {
						return true;
					}
				}
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "ps failed: " + e.getLocalizedMessage());
		} finally {
			if (process != null) {
				process.destroy();
			}
		}
		return false;
	}
}
