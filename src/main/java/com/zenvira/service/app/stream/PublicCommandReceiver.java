/*
 * Dispatches each broadcast by action and does nothing for actions it does not list. Most branches
 * end in a socket command, and each of those is dropped while no client stream is set. The rest
 * test the link, swap the pool or close the connected client.
 */
package com.zenvira.service.app.stream;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.util.Log;

import com.zenvira.service.root.Constants;

/**
 * 处理电池、配置变化、Socket连接检测、清理线程池、断开连接及控制模式的广播
 */
final class PublicCommandReceiver extends BroadcastReceiver {

	private DaemonService service;

	PublicCommandReceiver(DaemonService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.i("===DaemonService===", "state receiver:" + action);
		if (Intent.ACTION_CONFIGURATION_CHANGED.equals(action)) {
			// After a configuration change, the client gets the orientation command again.
			this.service.app.sendSocketCommand(this.service.getScreenOrientationCommand());
		} else if ("broadcast.intent.check.socket.connect".equals(action)) {
			this.service.app.sendTestCommand();
		} else if ("broadcast.clear.threadpool".equals(action)) {
			// The old pool takes no new tasks, and getThreadPool returns a new one whenever its
			// own is null or shut down.
			this.service.threadPool.shutdown();
			this.service.threadPool = this.service.app.getThreadPool();
		} else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
			// Multiplying before dividing keeps precision: level 45 of scale 50 gives 4500 / 50 =
			// 90.
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
					/ intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			this.service.app.sendSocketCommand("socket_treaty_battery:" + level);
		} else if ("broadcast.action.close_connect".equals(action)) {
			// 关闭连接后监听线程清理并等待下一个客户端
			if (Constants.socket != null) {
				try {
					// Closing the socket makes the accept thread's read throw, so serve cleans up
					// and broadcasts the page change.
					Constants.socket.close();
				} catch (Exception e) {
					Log.e("===DaemonService===", "close connect:" + e);
				}
			}
		} else if ("broadcast.action.modify.model".equals(action)) {
			// A missing "model" extra is sent as 0.
			this.service.app.sendSocketCommand("socket_treaty_model:" + intent.getIntExtra("model", 0));
		}
	}
}
