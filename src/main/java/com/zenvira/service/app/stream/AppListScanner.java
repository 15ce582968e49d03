/*
 * Lets the pool run DaemonService.saveAppInformation off the receiving thread, once per
 * submission.
 */
package com.zenvira.service.app.stream;

/**
 * 在线程池中刷新App列表
 */
final class AppListScanner implements Runnable {

	private DaemonService service;

	AppListScanner(DaemonService service) {
		this.service = service;
	}

	@Override
	public void run() {
		this.service.saveAppInformation();
	}
}
