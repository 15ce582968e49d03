package com.zenvira.service.root;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zenvira.service.core.AppState;
import com.zenvira.service.core.ThreadPoolManager;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Holds what the screens and the computer link share: the preferences, the connected client's
 * stream, the connection id and the thread pool.
 */
public class MaApplication extends Application {
	private static final String TAG = "=== MaApplication ===";
	private static final String DATA_PATH = "/data/data/com.zenvira.service/";

	private OutputStream socketStream;
	private ThreadPoolManager threadPool;
	private boolean connected;
	// 1 phone via hotspot, 2 computer over USB, 3 computer over Wi-Fi, 0 none.
	private int connectionId;

	@Override
	public void onCreate() {
		super.onCreate();
		// The folders that the code's fixed paths write into.
		String[] folders = { DATA_PATH + "App", DATA_PATH + "fbconf",
				new File(Constants.configPath).getParent() };
		for (String folder : folders) {
			File dir = new File(folder);
			if (!dir.isDirectory() && !dir.mkdirs()) {
				Log.e(TAG, "cannot create " + folder);
			}
		}
		AppState.setReady(true);
	}

	/** The one "ap_preferences" file every screen shares. */
	public SharedPreferences getPreferences() {
		return getSharedPreferences("ap_preferences", Context.MODE_PRIVATE);
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	/** The pool, made anew after the last one was shut down. */
	public synchronized ThreadPoolManager getThreadPool() {
		if (threadPool == null || threadPool.isShutdown()) {
			threadPool = new ThreadPoolManager();
		}
		return threadPool;
	}

	/** The folder that keeps the app list (DaemonService's appPath). */
	public String getAppPath() {
		return DATA_PATH + "App";
	}

	public synchronized void setSocketStream(OutputStream stream) {
		socketStream = stream;
	}

	public synchronized OutputStream getSocketStream() {
		return socketStream;
	}

	public int getConnectionId() {
		return connectionId;
	}

	public void setConnectionId(int id) {
		connectionId = id;
	}

	// "TreatyHead[" + length + "]", one separator, the payload: the framing parsePackets reads.
	private void writePacket(String payload) throws IOException {
		socketStream.write(("TreatyHead[" + payload.length() + "]:" + payload).getBytes("UTF-8"));
		socketStream.flush();
	}

	/** Sends a command to the connected client; does nothing when there is none. */
	public synchronized void sendSocketCommand(String command) {
		if (socketStream == null) {
			return;
		}
		try {
			writePacket(command);
		} catch (Exception e) {
			Log.e(TAG, "send " + command + " failed: " + e.getLocalizedMessage());
		}
	}

	/** Whether a test packet went out; a failed write drops the stream. */
	public synchronized boolean sendTestCommand() {
		if (socketStream == null) {
			return false;
		}
		try {
			writePacket("socket_treaty_test");
			return true;
		} catch (Exception e) {
			Log.e(TAG, "test packet failed: " + e.getLocalizedMessage());
			socketStream = null;
			return false;
		}
	}
}
