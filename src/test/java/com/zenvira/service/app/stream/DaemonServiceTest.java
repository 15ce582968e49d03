/*
 * Drives DaemonService over a real loopback socket on Constants.PORT, with the test acting as the
 * computer-side client. start() creates the service, and connect() opens the socket and consumes
 * the greeting packet. Every packet in both directions is framed as TreatyHead[length]:payload.
 * send() writes pieces with pauses, read() parses exactly one frame, and broadcast() idles the
 * main looper so receivers run before the next read. tearDown closes the client before destroying
 * the service and deletes the app-list file, so each start() waits for a freshly written list.
 */
package com.zenvira.service.app.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.LocalActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;

import com.zenvira.service.ap.activity.ConnectModelActivity;
import com.zenvira.service.ap.activity.ContainerActivityGroup;
import com.zenvira.service.ap.activity.DisplayCalibrationActivity;
import com.zenvira.service.ap.activity.USBConnectPromptActivity;
import com.zenvira.service.root.Constants;
import com.zenvira.service.root.MaApplication;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class DaemonServiceTest {
	/**
	 * App-list properties file the service writes. start() polls it, and
	 * keepsTheAppListAndTellsPackageChanges reads one line per package from it.
	 */
	private static final File LIST = new File("/data/data/com.zenvira.service/App/appInformation.properties");
	/**
	 * Payload expected as the first packet after every connect, and again after a configuration
	 * change.
	 */
	private static final String V = "socket_treaty_already_screen_V";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * The connection id, socket stream and preferences checked below all live on this application
	 * object.
	 */
	private final MaApplication app = (MaApplication) RuntimeEnvironment.getApplication();
	private ServiceController<DaemonService> controller;
	private Socket client;
	private Reader in;

	/** Starts the service as the app does and connects as the computer; the first packet is the orientation. */
	private void start() throws Exception {
		// Only create() is run, with no start command. The test's socket then connects to whatever
		// the service listens on.
		controller = Robolectric.buildService(DaemonService.class).create();
		connect();
		// Waits at most 50 × 100 ms = 5 s. A missing file also has length 0, so the loop waits for
		// the first write but does not fail on timeout.
		for (int i = 0; i < 50 && LIST.length() == 0; i++) Thread.sleep(100);
	}

	private void connect() throws Exception {
		// Cleared so the loop below retries even when a previous client object is still held.
		client = null;
		for (int i = 0; client == null; i++) {
			try {
				client = new Socket("127.0.0.1", Constants.PORT);
			} catch (IOException e) {
				// Failures at i = 0..50 sleep 100 ms and retry, and the failure at i = 51 is
				// rethrown. That gives 52 attempts, about 5 s for the server to start listening.
				if (i > 50) throw e;
				Thread.sleep(100);
			}
		}
		// A 5 s read timeout turns a missing reply into a SocketTimeoutException instead of a hung
		// test.
		client.setSoTimeout(5000);
		in = new InputStreamReader(client.getInputStream(), "UTF-8");
		// Asserted on every connect, so the reconnect in the first test also proves the greeting
		// is resent.
		assertEquals(V, read());
	}

	@After
	public void tearDown() throws Exception {
		if (client != null) client.close();
		if (controller != null) controller.destroy();
		LIST.delete();
	}

	private static String frame(String payload) {
		// The length counts chars, the same unit read() uses. For example, frame("abc") gives
		// "TreatyHead[3]:abc".
		return "TreatyHead[" + payload.length() + "]:" + payload;
	}

	/** Writes each part as its own read on the phone's side. */
	private void send(String... parts) throws Exception {
		for (String part : parts) {
			client.getOutputStream().write(part.getBytes("UTF-8"));
			client.getOutputStream().flush();
			// The 300 ms pause lets the service read each part separately. Without it the stack
			// could merge the parts, and the split-across-reads case would not be exercised.
			Thread.sleep(300);
		}
	}

	private String read() throws IOException {
		StringBuilder head = new StringBuilder();
		// Reads one char at a time up to ']' so that no body char is consumed into the head.
		while (head.indexOf("]") < 0) {
			int c = in.read();
			if (c < 0) throw new EOFException();
			head.append((char) c);
		}
		assertTrue(head.toString(), head.toString().startsWith("TreatyHead["));
		// Skips the ':' that follows ']'.
		in.read();
		// "TreatyHead[" is 11 chars, so for the head "TreatyHead[35]" this parses "35" as the body
		// length.
		char[] body = new char[Integer.parseInt(head.substring(11, head.length() - 1))];
		// A single read may return fewer chars than asked, so it repeats until the body is full.
		for (int n = 0; n < body.length;) n += in.read(body, n, body.length - n);
		return new String(body);
	}

	private String ask(String packet) throws Exception {
		send(frame(packet));
		return read();
	}

	private void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		// Idling the main looper delivers the broadcast to registered receivers before the caller
		// reads the reply.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Registers a package whose main activity has a MAIN/LAUNCHER filter, so launcher queries list
	 * it and it can be started by package name.
	 */
	private void installLaunchable(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionName = "1.2 beta";
		info.versionCode = 7;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = "Demo";
		info.applicationInfo.sourceDir = "/data/app/base.apk";
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		pm.installPackage(info);
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		pm.addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, filter);
	}

	@Test
	public void acceptsOneClientAtATimeAndClearsWhenItGoes() throws Exception {
		app.getPreferences().edit().putBoolean("first_login", false).commit();
		ActivityController<ContainerActivityGroup> main = Robolectric.buildActivity(ContainerActivityGroup.class).setup();
		LocalActivityManager tabs = main.get().getLocalActivityManager();
		start();
		// Runs the main-thread work the service posted on connect, including the broadcast checked
		// next.
		shadowOf(Looper.getMainLooper()).idle();
		// The interface-change broadcast with key 3 is what moves the tabs to
		// ConnectModelActivity.
		Intent change = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("broadcast.change.interface", change.getAction());
		assertEquals(3, change.getIntExtra("key", 0));
		assertTrue(tabs.getCurrentActivity() instanceof ConnectModelActivity);
		// The id is 2 while a client is connected and 0 once it has gone.
		assertEquals(2, app.getConnectionId());
		assertNotNull(app.getSocketStream());
		assertNotNull(Constants.socket);
		client.close();
		// the main screen goes back to the computer's tab
		for (int i = 0; i < 50 && !(tabs.getCurrentActivity() instanceof USBConnectPromptActivity); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(tabs.getCurrentActivity() instanceof USBConnectPromptActivity);
		assertEquals(0, app.getConnectionId());
		assertNull(app.getSocketStream());
		assertNull(Constants.socket);
		// A second client is accepted once the first is gone, and it gets the greeting again.
		connect();
		assertEquals(2, app.getConnectionId());
		main.pause().stop().destroy();
	}

	@Test
	public void splitsTwoPacketsInOneReadAndJoinsOneOverTwoReads() throws Exception {
		start();
		String request = frame("SOCKET_SEND_CMD_SDCARD_PATH_REQUEST");
		String reply = "SOCKET_SEND_CMD_SDCARD_PATH_REPLY:" + Environment.getExternalStorageDirectory().getPath();
		// Both frames go out in one write, and each must get its own reply.
		send(request + request);
		assertEquals(reply, read());
		assertEquals(reply, read());
		// The cut falls 8 chars before the end of the first frame. The first read then holds an
		// incomplete packet, and the second holds its tail plus a whole frame.
		int cut = request.length() - 8;
		send(request.substring(0, cut), request.substring(cut) + request);
		assertEquals(reply, read());
		assertEquals(reply, read());
	}

	@Test
	public void answersFileCommandsAndStartsOtherPackets() throws Exception {
		start();
		String d = tmp.getRoot().getPath();
		assertEquals("SOCKET_CMD_FILE_CREAT_REPLAY:true", ask("SOCKET_SEND_CMD_FILE_CREATE:" + d + "/a/b"));
		Files.write(new File(d, "a/b/f.txt").toPath(), "hello".getBytes());
		// Each list entry is name|isDirectory|length. A directory's length comes from File.length,
		// so it is read the same way here.
		assertEquals("SOCKET_SEND_CMD_FILE_LIST_REPLY:b|true|" + new File(d, "a/b").length(),
				ask("SOCKET_SEND_CMD_FILE_LIST_REQUEST:" + d + "/a"));
		assertEquals("SOCKET_SEND_CMD_FILE_LIST_REPLY:f.txt|false|5", ask("SOCKET_SEND_CMD_FILE_LIST_REQUEST:" + d + "/a/b"));
		assertEquals("SOCKET_CMD_FILE_COPY_REPLAY:true", ask("SOCKET_SEND_CMD_FILE_COPY:" + d + "/a/b/f.txt|" + d + "/g.txt"));
		assertEquals("hello", new String(Files.readAllBytes(new File(d, "g.txt").toPath())));
		// The reply after the first ':' lists every file under the root, recursively, one per
		// line. The lines are sorted because the order is not fixed.
		String[] files = ask("SOCKET_SEND_CMD_DOWNLOAD_FILE_LIST_REQUEST:" + d).split(":", 2)[1].split("\n");
		Arrays.sort(files);
		assertEquals(Arrays.asList(d + "/a/b/f.txt", d + "/g.txt"), Arrays.asList(files));
		assertEquals("SOCKET_CMD_FILE_RENAME_REPLAY:true", ask("SOCKET_SEND_CMD_FILE_RENAME:" + d + "/g.txt|" + d + "/h.txt"));
		assertTrue(new File(d, "h.txt").exists());
		assertEquals("SOCKET_CMD_FILE_DELETE_REPLAY:true", ask("SOCKET_SEND_CMD_FILE_DELETE:" + d + "/a"));
		assertFalse(new File(d, "a").exists());
		// a missing path or argument fails
		assertEquals("SOCKET_SEND_CMD_FILE_LIST_REPLY:false", ask("SOCKET_SEND_CMD_FILE_LIST_REQUEST"));
		assertEquals("SOCKET_SEND_CMD_DOWNLOAD_FILE_LIST_REPLY:false", ask("SOCKET_SEND_CMD_DOWNLOAD_FILE_LIST_REQUEST:" + d + "/a"));
		assertEquals("SOCKET_CMD_FILE_CREAT_REPLAY:false", ask("SOCKET_SEND_CMD_FILE_CREATE:"));
		assertEquals("SOCKET_CMD_FILE_DELETE_REPLAY:false", ask("SOCKET_SEND_CMD_FILE_DELETE"));
		assertEquals("SOCKET_CMD_FILE_RENAME_REPLAY:false", ask("SOCKET_SEND_CMD_FILE_RENAME:" + d + "/h.txt"));
		assertEquals("SOCKET_CMD_FILE_COPY_REPLAY:false", ask("SOCKET_SEND_CMD_FILE_COPY:" + d + "/a|" + d + "/i.txt"));
		installLaunchable("com.example.demo");
		// A payload that is no known command is taken as a package name, and its launcher activity
		// is started. The loop polls for it for up to 5 s.
		send(frame("com.example.demo"));
		Intent started = null;
		for (int i = 0; i < 50 && (started = shadowOf(app).getNextStartedActivity()) == null; i++) Thread.sleep(100);
		assertEquals("com.example.demo", started.getComponent().getPackageName());
	}

	@Test
	public void keepsTheAppListAndTellsPackageChanges() throws Exception {
		// Installed before start() so that the list written at startup already holds it.
		installLaunchable("com.example.demo");
		start();
		Properties list = new Properties();
		list.load(new FileInputStream(LIST));
		// The line is versionCode:versionName:label:user_apk:mobile_memory_apk, and the version
		// name installed as "1.2 beta" is expected as "1.2".
		assertEquals("7:1.2:Demo:user_apk:mobile_memory_apk", list.getProperty("com.example.demo"));
		broadcast(new Intent("broadcast.clear.threadpool"));
		// A package-added broadcast is relayed as an updateapp_add= packet carrying the package
		// name from the URI.
		broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
		assertEquals("updateapp_add=com.example.other", read());
		// the scan clears the line just after sending it
		for (int i = 0; i < 100 && controller.get().currentLaunchPackage != null; i++) Thread.sleep(20);
		// Removed from the package manager first so that the scan the removal triggers no longer
		// finds it.
		shadowOf(app.getPackageManager()).deletePackage("com.example.demo");
		broadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.demo")));
		assertEquals("updateapp_rm=com.example.demo", read());
		// an earlier scan may still write the old list; the removal's own scan writes the new one
		for (int i = 0; i < 50; i++) {
			// load() merges into what is already held, so clearing is needed or the stale key
			// would survive every reload.
			list.clear();
			list.load(new FileInputStream(LIST));
			if (list.getProperty("com.example.demo") == null) break;
			Thread.sleep(100);
		}
		assertNull(list.getProperty("com.example.demo"));
		// The completion broadcast FbConfActivity sends, with a package: URI, is reported as
		// socket_treaty_display_calibrated.
		broadcast(new Intent(DisplayCalibrationActivity.ACTION_AUTO_CALIBRATION_COMPLETE, Uri.parse("package:com.zenvira.service")));
		assertEquals("socket_treaty_display_calibrated", read());
	}

	@Test
	public void tellsTheClientWhatTheStateReceiverHears() throws Exception {
		start();
		broadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
		assertEquals(V, read());
		// Level 30 of scale 60 is reported as 30 × 100 / 60 = 50.
		broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 30)
				.putExtra(BatteryManager.EXTRA_SCALE, 60));
		assertEquals("socket_treaty_battery:50", read());
		broadcast(new Intent("broadcast.action.modify.model").putExtra("model", 1));
		assertEquals("socket_treaty_model:1", read());
		broadcast(new Intent("broadcast.intent.check.socket.connect"));
		assertEquals("socket_treaty_test", read());
		broadcast(new Intent("broadcast.action.close_connect"));
		// After close_connect the service closes the socket, so the next read sees end of stream.
		assertEquals(-1, in.read());
	}
}
