/*
 * Opens one ServerSocket on Constants.PORT and serves clients one after another on this thread.
 * Each accepted socket becomes Constants.socket and the app's output stream. Its UTF-8 text goes
 * through DaemonService.splitPackets, and handlePacket answers each packet. When reading ends, the
 * connection state is reset and a page-change broadcast is sent. stopListening closes the current
 * client. The loop then ends once serve returns, but if no client is connected it stays blocked in
 * accept.
 */
package com.zenvira.service.app.stream;

import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.zenvira.service.core.NetworkInfoHelper;
import com.zenvira.service.root.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

/**
 * Socket监听线程：逐个接受客户端，拆包并处理其命令
 */
final class ServerAcceptThread extends Thread {

	private static final String TAG = "===ServerAcceptThread===";

	private DaemonService service;
	private volatile boolean listening = true;

	ServerAcceptThread(DaemonService service) {
		this.service = service;
	}

	/**
	 * 停止监听并断开当前客户端
	 */
	void stopListening() {
		this.listening = false;
		closeClient();
	}

	@Override
	public void run() {
		try {
			// A bind failure, or an exception from accept, falls into the catch below and ends the
			// thread.
			this.service.serverSocket = new ServerSocket(Constants.PORT);
			while (this.listening) {
				serve(this.service.serverSocket.accept());
			}
		} catch (Exception e) {
			Log.e(TAG, "listen end:" + e);
		}
	}

	private void serve(Socket client) throws IOException {
		Constants.socket = client;
		this.service.app.setSocketStream(client.getOutputStream());
		// 1 手机热点下的另一部手机，2 USB端口转发的电脑，3 其他
		int id = 3;
		// Loopback is tested first, so a forwarded client counts as 2 even while the hotspot is
		// on.
		if (client.getInetAddress().isLoopbackAddress()) {
			id = 2;
		} else if (NetworkInfoHelper.getInstance(this.service).getHotspotState() == 13) {
			id = 1;
		}
		this.service.app.setConnectionId(id);
		Log.i(TAG, "client " + client.getInetAddress() + " id:" + id);
		Intent intent = new Intent("broadcast.change.interface");
		intent.putExtra("key", 3);
		this.service.sendBroadcast(intent);
		// The new client receives the current orientation before it sends any command.
		this.service.app.sendSocketCommand(this.service.getScreenOrientationCommand());
		try {
			Reader reader = new InputStreamReader(client.getInputStream(), "UTF-8");
			char[] buffer = new char[4096];
			int count;
			// read returns -1 at end of stream, which stops the loop. Each chunk holds at most
			// 4096 chars.
			while ((count = reader.read(buffer)) > 0) {
				List packets = this.service.splitPackets(new String(buffer, 0, count));
				for (Object packet : packets) {
					handlePacket((String) packet);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "client read:" + e);
		}
		// The stream is cleared before the socket is closed, so sendSocketCommand from other
		// threads stops writing first. A connection id of 0 means no client.
		this.service.app.setSocketStream(null);
		this.service.app.setConnectionId(0);
		closeClient();
		Constants.socket = null;
		// 客户端离开后回到对应的连接页：1 手机到手机，其他为手机到电脑
		intent = new Intent("broadcast.change.interface");
		intent.putExtra("key", id == 1 ? 1 : 2);
		this.service.sendBroadcast(intent);
	}

	private void closeClient() {
		if (Constants.socket != null) {
			try {
				Constants.socket.close();
			} catch (IOException e) {
				Log.e(TAG, "close:" + e);
			}
		}
	}

	/**
	 * 命令格式：命令字[:参数]，两个路径以|分隔
	 */
	private void handlePacket(String packet) {
		DaemonService s = this.service;
		int index = packet.indexOf(':');
		String command = index < 0 ? packet : packet.substring(0, index);
		// For "cmd:/sdcard/a|/sdcard/b", command is "cmd", file is /sdcard/a and target is
		// /sdcard/b. Without a colon, args is [""], so file is null. Only the first colon splits,
		// so later colons stay in the path.
		String[] args = (index < 0 ? "" : packet.substring(index + 1)).split("\\|");
		File file = args[0].length() > 0 ? new File(args[0]) : null;
		File target = args.length > 1 && args[1].length() > 0 ? new File(args[1]) : null;
		String reply;
		if (command.equals(s.sdcardPathRequestCmd)) {
			reply = s.sdcardPathReplyPrefix + Environment.getExternalStorageDirectory().getPath();
		} else if (command.equals(s.fileListRequestCmd)) {
			reply = s.fileListReplyPrefix + listFolder(file, false);
		} else if (command.equals(s.downloadFileListRequestCmd)) {
			reply = s.downloadFileListReplyPrefix + listFolder(file, true);
		} else if (command.equals(s.fileCreateCmd)) {
			// mkdirs reports false when the folder already exists.
			reply = s.fileCreateReplyPrefix + (file != null && file.mkdirs());
		} else if (command.equals(s.fileDeleteCmd)) {
			reply = s.fileDeleteReplyPrefix + (file != null && delete(file));
		} else if (command.equals(s.fileRenameCmd)) {
			reply = s.fileRenameReplyPrefix + (file != null && target != null && file.renameTo(target));
		} else if (command.equals(s.fileCopyCmd)) {
			reply = s.fileCopyReplyPrefix + (file != null && target != null && copy(file, target));
		} else {
			// An unknown command is passed whole, arguments included, to startApk, and no reply is
			// sent.
			s.startApk(packet);
			return;
		}
		s.app.sendSocketCommand(reply);
	}

	/**
	 * 目录条目"名称|是否目录|大小"，deep时为其下所有文件的路径，以换行分隔；不是目录时为false
	 */
	private String listFolder(File folder, boolean deep) {
		// listFiles returns null for a non-directory or an unreadable folder, which produces
		// "false".
		File[] children = folder == null ? null : folder.listFiles();
		if (children == null) {
			return "false";
		}
		StringBuilder list = new StringBuilder();
		for (File child : children) {
			// In deep mode, an empty subfolder yields "" and an unreadable one yields "false", and
			// both are skipped. For example, a file a.txt of 12 bytes gives "a.txt|false|12".
			String item = !deep ? child.getName() + "|" + child.isDirectory() + "|" + child.length()
					: child.isDirectory() ? listFolder(child, true) : child.getPath();
			if (item.length() > 0 && !item.equals("false")) {
				list.append(list.length() > 0 ? "\n" : "").append(item);
			}
		}
		return list.toString();
	}

	private boolean delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				// Children go first because a directory must be empty before delete succeeds. A
				// child that fails makes the parent fail too, and the result reports only the
				// top-level file.
				delete(child);
			}
		}
		return file.delete();
	}

	private boolean copy(File source, File target) {
		// The target is truncated or created. A directory source, or a missing one, throws and
		// yields false, and a failure partway can leave a partial target.
		try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
			return true;
		} catch (IOException e) {
			Log.e(TAG, "copy:" + e);
			return false;
		}
	}
}
