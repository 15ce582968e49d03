package com.zenvira.service.root;

import java.net.Socket;

/**
 * Values shared by the screens and the computer link.
 */
public class Constants {
	/** The properties file that holds the password's "ciphertext". */
	public static String configPath = "/data/data/com.zenvira.service/config/config.properties";

	/** The connected client, closed by ExitRunnable on exit. */
	public static Socket socket;

	/** TCP port of the computer link (the agent has 6665). */
	public static final int PORT = 6666;
}
