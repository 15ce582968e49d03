package com.zenvira.service.core;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Reads and writes one key of a properties file in place. Failures are logged under the caller's
 * tag, never thrown.
 */
public class ConfigFile {

	private static Properties load(File file) throws IOException {
		Properties properties = new Properties();
		if (file.exists()) {
			FileInputStream in = new FileInputStream(file);
			try {
				properties.load(in);
			} finally {
				in.close();
			}
		}
		return properties;
	}

	/** A missing file or key reads as "". */
	public static String getConfigValue(String tag, String path, String key) {
		try {
			return load(new File(path)).getProperty(key, "");
		} catch (IOException e) {
			Log.e(tag, "read " + path + " failed: " + e.getLocalizedMessage());
			return "";
		}
	}

	/** Keeps the other keys; creates the file when it is missing. */
	public static void setConfigValue(String tag, String path, String key, String value) {
		try {
			File file = new File(path);
			Properties properties = load(file);
			properties.setProperty(key, value);
			FileOutputStream out = new FileOutputStream(file);
			try {
				properties.store(out, null);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e(tag, "write " + path + " failed: " + e.getLocalizedMessage());
		}
	}
}
