package com.zenvira.service.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application's thread pool. Once shut down it takes no more tasks; MaApplication then makes
 * a new one.
 */
public class ThreadPoolManager {
	private final ExecutorService pool = Executors.newCachedThreadPool();

	public void execute(Runnable task) {
		pool.execute(task);
	}

	public void shutdown() {
		pool.shutdown();
	}

	public boolean isShutdown() {
		return pool.isShutdown();
	}
}
