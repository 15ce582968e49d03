/*
 * Background service for a local socket link. onCreate marks MaApplication as connected, starts a
 * daemon ServerAcceptThread, registers two broadcast receivers and queues an AppListScanner on the
 * application's thread pool; onDestroy stops the thread, closes the server socket, unregisters the
 * receivers and shuts the pool down. splitPackets and parsePackets cut incoming text into frames
 * and keep an unfinished frame in receiveBuffer until a later call completes it.
 * saveAppInformation writes a properties file describing launchable apps, and startApk and
 * getScreenOrientationCommand turn requests into an app launch or an orientation command.
 */
package com.zenvira.service.app.stream;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import com.zenvira.service.ap.activity.DisplayCalibrationActivity;
import com.zenvira.service.core.ThreadPoolManager;
import com.zenvira.service.root.MaApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * 后台服务类，提供TCP连接服务
 * 
 */
public class DaemonService extends Service {

	/** 服务建立的Socket连接 */
	ServerSocket serverSocket;

	/**
	 * Socket监听线程的引用
	 */
	private ServerAcceptThread socketThread;

	/** 标识提供给客户端的手机系统已安装的APK */
	private final String systemApkTag = "system_apk";
	/**
	 * Each entry saveAppInformation writes ends with systemApkTag or userApkTag, followed by
	 * sdcardApkTag or memoryApkTag.
	 */
	private final String userApkTag = "user_apk";
	private final String memoryApkTag = "mobile_memory_apk";
	private final String sdcardApkTag = "sdcar_apk";

	/** f12数据协议关键字 */
	private final String treatyF12Command = "socket_treaty_f12";

	/**
	 * A value here is sent through MaApplication.sendSocketCommand after the next successful
	 * saveAppInformation and then reset to null, so it goes out at most once.
	 */
	String currentLaunchPackage;

	ThreadPoolManager threadPool;

	/**
	 * 用于获取最近任务列表
	 */
	ActivityManager activityManager;
	String appPath;
	String fileListRequestCmd = "SOCKET_SEND_CMD_FILE_LIST_REQUEST";
	String downloadFileListRequestCmd = "SOCKET_SEND_CMD_DOWNLOAD_FILE_LIST_REQUEST";
	String downloadFileListReplyPrefix = "SOCKET_SEND_CMD_DOWNLOAD_FILE_LIST_REPLY:";
	String fileCreateCmd = "SOCKET_SEND_CMD_FILE_CREATE";
	String fileDeleteCmd = "SOCKET_SEND_CMD_FILE_DELETE";
	String sdcardPathRequestCmd = "SOCKET_SEND_CMD_SDCARD_PATH_REQUEST";
	String fileRenameCmd = "SOCKET_SEND_CMD_FILE_RENAME";
	String fileCopyCmd = "SOCKET_SEND_CMD_FILE_COPY";
	String sdcardPathReplyPrefix = "SOCKET_SEND_CMD_SDCARD_PATH_REPLY:";
	String fileCreateReplyPrefix = "SOCKET_CMD_FILE_CREAT_REPLAY:";
	String fileCopyReplyPrefix = "SOCKET_CMD_FILE_COPY_REPLAY:";
	String fileDeleteReplyPrefix = "SOCKET_CMD_FILE_DELETE_REPLAY:";
	String fileRenameReplyPrefix = "SOCKET_CMD_FILE_RENAME_REPLAY:";
	String fileListReplyPrefix = "SOCKET_SEND_CMD_FILE_LIST_REPLY:";
	private final String textType = "text";
	private final String apkType = "apk";
	/**
	 * Assigned in onCreate; saveAppInformation queries launcher activities through it, so
	 * saveAppInformation must not run before onCreate.
	 */
	PackageManager packageManager;
	private final String versionKey = "version";
	String updateAddPrefix = "updateapp_add=";
	String updateRemovePrefix = "updateapp_rm=";
	MaApplication app;

	/**
	 * 处理电池、配置变化、Socket连接检测及清理线程池等广播的接收者
	 */
	private BroadcastReceiver stateReceiver = new PublicCommandReceiver(this);

	/**
	 * 监听APK安装和卸载操作的广播接收者
	 */
	private BroadcastReceiver packageReceiver = new PackageChangeReceiver(this);
	/**
	 * Holds the start of a frame whose body has not fully arrived. It persists across splitPackets
	 * calls, so chunks must be passed in the order they were received.
	 */
	private StringBuffer receiveBuffer = new StringBuffer();

	/**
	 * 版本号解析，只保留开头的数字和点
	 */
	private static String extractVersionDigits(String version) {
		String result = "";
		if (version == null || version.equals("")) {
			return result;
		}
		int len = version.length();

		// Copies characters while each is a dot or a single digit and stops at the first other
		// one: 4.2.1b3 gives 4.2.1, and v2.0 gives an empty string.
		for (int i = 0; i < len; i++) {
			String s = version.substring(i, i + 1);
			try {
				if (s.equals(".") || (Integer.parseInt(s) >= 0)) {
					result = result + s;
				}
			} catch (Exception e) {
				return result;
			}
		}

		return result;
	}

	/**
	 * A frame is TreatyHead[n], then one separator character, then an n-character body. For
	 * TreatyHead[5]:hello, ']' is at 12, headLength is 13 and the body is the substring from 14 to
	 * 19. Text left after a complete body, such as a second frame in the same chunk, is parsed by
	 * a recursive call that reuses config.
	 */
	final List parsePackets(List datas, String line, ServiceConfig config) {
		if (!line.startsWith("TreatyHead[")) {
			// A chunk without the header can only continue a buffered frame; if the buffer is
			// empty or headerless, the chunk is discarded and the buffer cleared.
			if (!receiveBuffer.toString().startsWith("TreatyHead[")) {
				Log
						.e("===DaemonService===", " buffer not start with head :"
								+ receiveBuffer.toString());
				receiveBuffer = receiveBuffer.delete(0, receiveBuffer.length());
				return datas;
			}
			receiveBuffer.append(line);
			line = receiveBuffer.toString();
			receiveBuffer = receiveBuffer.delete(0, receiveBuffer.length());
		}
		config.lineLength = line.length();

		int startLenIndex = line.indexOf("[");
		int stopLenIndex = line.indexOf("]");
		config.headLength = stopLenIndex + 1;

		// With no ']' yet, or nothing after the header, the whole text waits in receiveBuffer for
		// the next chunk.
		if ((stopLenIndex <= 0) || (line.length() <= config.headLength)) {
			receiveBuffer.append(line);
		} else {
			// A non-numeric length makes Integer.valueOf throw NumberFormatException, which this
			// method does not catch.
			config.bodyLength = Integer
					.valueOf(line.substring(startLenIndex + 1, stopLenIndex));
			// If the body is still short, the whole frame, header included, is buffered, so the
			// next call can start again from TreatyHead.
			if (line.substring(config.headLength + 1).length() >= config.bodyLength) {
				datas.add(line.substring(config.headLength + 1, config.headLength + 1
						+ config.bodyLength));
				if (config.lineLength > config.headLength + 1 + config.bodyLength) {
					line = line.substring(config.headLength + 1 + config.bodyLength);
					parsePackets(datas, line, config);
				}
			} else {
				receiveBuffer.append(line);
			}
		}
		return datas;
	}

	/**
	 * Runs chmod 777 on the canonical path and waits for it, then repeats for every entry below a
	 * directory. Failures are only logged, and the walk continues.
	 */
	void makeWorldAccessible(File file) {

		Process p = null;
		try {
			String cmd[] = { "chmod", "777", file.getCanonicalPath() };
			p = Runtime.getRuntime().exec(cmd);
			p.waitFor();
		} catch (IOException e) {
			Log.e("===DaemonService===", file.getAbsolutePath()
					+ "  [chmod fail! ]" + " error:"
					+ e.getLocalizedMessage());
		} catch (InterruptedException e) {
			Log.e("===DaemonService===", file.getAbsolutePath()
					+ "  [chmod fail! ]" + " error:"
					+ e.getLocalizedMessage());
		} finally {
			if (p != null)
				try {
					// exitValue only reads the status; it throws if the process has not ended, for
					// example after an interrupted wait, and that is logged.
					p.exitValue();
				} catch (Exception e) {
					Log.e("===DaemonService===", e.getLocalizedMessage());
				}
		}

		if (file.isDirectory()) {
			File[] dir = file.listFiles();
			for (File child : dir) {
				makeWorldAccessible(child);
			}
		}
	}

	/**
	 * 根据当前屏幕方向返回对应的协议命令
	 */
	String getScreenOrientationCommand() {
		String command;
		// From API level 8 the display rotation is used; earlier levels know only portrait or
		// landscape, and landscape maps to the 90 command.
		if (Build.VERSION.SDK_INT >= 8) {
			int rotation = ((WindowManager) getSystemService(WINDOW_SERVICE))
					.getDefaultDisplay().getRotation();
			Log.i("===DaemonService===", "############## Rotation : " + rotation);
			switch (rotation) {
			case Surface.ROTATION_0:
				command = "socket_treaty_already_screen_V";
				break;
			case Surface.ROTATION_90:
				command = "socket_treaty_already_screen_H_90";
				break;
			case Surface.ROTATION_270:
				command = "socket_treaty_already_screen_H_270";
				break;
			// ROTATION_180 also lands here, so an upside-down screen is reported as portrait, with
			// an error log.
			default:
				command = "socket_treaty_already_screen_V";
				Log.e("===DaemonService===", "get screen orientation faild.So set default portrait");
				break;
			}
		} else {
			command = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "socket_treaty_already_screen_H_90"
					: "socket_treaty_already_screen_V";
		}
		return command;
	}

	/**
	 * 将收到的数据拆分为协议包
	 */
	List splitPackets(String line) {
		List datas = new ArrayList();
		parsePackets(datas, line, new ServiceConfig(this));
		return datas;
	}

	/**
	 * 收起状态栏并启动指定包名的应用，"recent"表示最近使用的非桌面应用
	 */
	void startApk(String packageName) {
		try {
			// The status bar is collapsed by reflection before any check, so even an empty package
			// name collapses it; a failure is only logged.
			Object statusBar = getSystemService("statusbar");
			Class.forName("android.app.StatusBarManager").getMethod("collapse").invoke(statusBar);
		} catch (Exception e) {
			Log.e("===DaemonService===", e.getLocalizedMessage());
		}
		if (TextUtils.isEmpty(packageName)) {
			Log.w("===DaemonService===", "Package name is null");
			return;
		}
		if ("recent".equals(packageName)) {
			// Up to 21 recent tasks are read and the first is dropped. The first remaining package
			// whose name contains neither home nor launcher is chosen; if none qualifies, the last
			// one checked is used, and with no tasks left the name stays recent.
			List<ActivityManager.RecentTaskInfo> recentTasks = this.activityManager.getRecentTasks(21, 0);
			recentTasks.remove(0);
			Iterator<ActivityManager.RecentTaskInfo> iterator = recentTasks.iterator();
			while (iterator.hasNext()) {
				packageName = iterator.next().baseIntent.getComponent().getPackageName();
				if (packageName.indexOf("home") < 0 && packageName.indexOf("launcher") < 0) {
					break;
				}
			}
		}
		Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
		if (launchIntent != null) {
			// A service is not an activity context, so the launch needs FLAG_ACTIVITY_NEW_TASK; if
			// the package has no launch intent, nothing is started.
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(launchIntent);
			} catch (Exception e) {
				Log.e("===DaemonService===", "startApk->e:" + e);
			}
		}
	}

	/**
	 * 保存当前手机App的静态信息
	 */
	public final boolean saveAppInformation() {
		boolean createFileSuc = true;
		List appNames = new ArrayList();

		PackageManager mPm = getPackageManager();

		File file = new File(
				"/data/data/com.zenvira.service/App/appInformation.properties");
		try {
			if (!file.exists()) {
				file.createNewFile();
			}

			// Only packages with a CATEGORY_LAUNCHER main activity are recorded; their names are
			// gathered first, then checked against every installed package.
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			List<ResolveInfo> resolveInfos = this.packageManager.queryIntentActivities(
					mainIntent, 0);

			for (ResolveInfo rInfo : resolveInfos) {
				ActivityInfo info = rInfo.activityInfo;
				appNames.add(info.packageName);
			}

			List<PackageInfo> packages = mPm.getInstalledPackages(0);
			Properties properties = new Properties();
			for (PackageInfo packageInfo : packages) {

				String packageName = packageInfo.packageName;
				if (appNames.contains(packageName)) {
					String appVersionName = packageInfo.versionName;
					int appVersionCode = packageInfo.versionCode;
					String appName = mPm
							.getApplicationLabel(packageInfo.applicationInfo)
							.toString();
					if ((appVersionName == null) || (appVersionName.equals(""))) {
						continue;
					}
					// The version name is cut at the first space and reduced to its leading digits
					// and dots, so 2.3.1 beta becomes 2.3.1. An empty version name or label skips
					// the package.
					appVersionName = appVersionName.split(" ")[0];
					appVersionName = extractVersionDigits(appVersionName);

					if ((appName == null) || (appName.equals("")))
						continue;
					String appInfo;

					// An entry reads versionCode:versionName:label:origin:location, e.g.
					// 12:2.3.1:Notes:user_apk:mobile_memory_apk for a user app installed under
					// /data/app.
					if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0)
						appInfo = appVersionCode + ":" + appVersionName + ":"
								+ appName + ":" + systemApkTag;
					else {
						appInfo = appVersionCode + ":" + appVersionName + ":"
								+ appName + ":" + userApkTag;
					}

					if ((packageInfo.applicationInfo.sourceDir.indexOf("/mnt") >= 0)
							|| (packageInfo.applicationInfo.sourceDir
									.indexOf("/sdcard") >= 0))
						appInfo = appInfo + ":" + sdcardApkTag;
					else {
						appInfo = appInfo + ":" + memoryApkTag;
					}
					properties.setProperty(packageName, appInfo);
				}

			}

			// The file is rewritten in full each time and then opened to everyone with chmod. An
			// IOException anywhere makes the method return false and leaves the pending launch
			// command unsent.
			FileOutputStream outputStream = new FileOutputStream(file);
			properties.store(outputStream, "");
			outputStream.close();

			makeWorldAccessible(file);
			if (this.currentLaunchPackage != null) {
				this.app.sendSocketCommand(this.currentLaunchPackage);
				this.currentLaunchPackage = null;
			}
		} catch (IOException ioe) {
			Log.e("===DaemonService===", ioe.getLocalizedMessage());
			createFileSuc = false;
		}
		return createFileSuc;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		this.packageManager = getPackageManager();
		this.app = ((MaApplication) getApplication());
		this.app.setConnected(true);
		this.threadPool = this.app.getThreadPool();
		this.appPath = this.app.getAppPath();

		// 创建本地Socket事件的监听及处理
		this.socketThread = new ServerAcceptThread(this);
		// As a daemon thread, the listener does not keep the process alive on its own; onDestroy
		// stops it with stopListening and interrupt.
		this.socketThread.setDaemon(true);
		this.socketThread.start();

		IntentFilter mIntentFilter = new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED);
		mIntentFilter.addAction("broadcast.intent.check.socket.connect");
		mIntentFilter.addAction("android.intent.action.CONFIGURATION_CHANGED");
		mIntentFilter.addAction("broadcast.clear.threadpool");
		mIntentFilter.addAction("broadcast.action.close_connect");
		mIntentFilter.addAction("broadcast.action.modify.model");
		registerReceiver(this.stateReceiver, mIntentFilter);

		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("android.intent.action.PACKAGE_ADDED");
		mIntentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
		mIntentFilter.addAction(DisplayCalibrationActivity.ACTION_AUTO_CALIBRATION_COMPLETE);
		// PACKAGE_ADDED and PACKAGE_REMOVED carry a package: data URI, so the scheme is needed for
		// them to match; any action in this filter matches only when its intent has such a URI.
		mIntentFilter.addDataScheme("package");
		registerReceiver(this.packageReceiver, mIntentFilter);

		// 初始化ApplicationList内容
		this.threadPool.execute(new AppListScanner(this));
		this.activityManager = ((ActivityManager) getSystemService(ACTIVITY_SERVICE));
	}

	@Override
	public void onDestroy() {
		Log.d("===DaemonService===", "---DaemonService onDestroy()---");
		if (this.socketThread != null) {
			this.socketThread.stopListening();
			this.socketThread.interrupt();
			this.socketThread = null;
		}
		// Closing the server socket makes an accept call blocked on it throw, so it is closed
		// after the listener has been told to stop.
		if (this.serverSocket != null) {
			try {
				this.serverSocket.close();
			} catch (IOException e) {
				Log.e("===DaemonService===", "onDestroy():" + e.getLocalizedMessage());
			} finally {
				this.serverSocket = null;
			}
		}
		this.app.setConnected(false);
		this.app.setSocketStream((OutputStream) null);
		// unregisterReceiver throws for a receiver that is not registered, so each call is guarded
		// and its errors are ignored.
		if (this.stateReceiver != null) {
			try {
				unregisterReceiver(this.stateReceiver);
			} catch (Throwable e) {
			}
		}

		if (this.packageReceiver != null) {
			try {
				unregisterReceiver(this.packageReceiver);
			} catch (Throwable e) {
			}
		}

		if (this.threadPool != null) {
			try {
				this.threadPool.shutdown();
			} catch (Throwable e) {
				Log.e("===DaemonService===", "onDestroy close pool:", e);
			}

			this.threadPool = null;
		}
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
}
