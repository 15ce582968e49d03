package com.zenvira.service.core;

/**
 * Whether the application has finished its own set-up (MaApplication.onCreate).
 */
public class AppState {
	private static volatile boolean ready;

	public static boolean isReady() {
		return ready;
	}

	public static void setReady(boolean value) {
		ready = value;
	}
}
