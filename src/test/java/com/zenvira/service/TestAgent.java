/*
 * Launches the stub with the running JVM's own java binary, which runs a single .java file
 * directly from source. It then polls loopback port 6665 until the stub accepts a connection.
 */
package com.zenvira.service;

import java.io.File;
import java.net.Socket;

/** Runs stubs/MobileAgent.java as its own process for a test, and stops it again. */
public final class TestAgent implements AutoCloseable {
	private final Process process;

	public TestAgent() throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		process = new ProcessBuilder(java, "stubs/MobileAgent.java").inheritIO().start();
		// Up to 300 tries 100 ms apart, about 30 seconds in all; the first connect that succeeds
		// returns at once.
		for (int i = 0; i < 300; i++) {
			try (Socket probe = new Socket("127.0.0.1", 6665)) {
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		// Stops the child first, so no agent is left behind when startup fails.
		close();
		throw new IllegalStateException("MobileAgent did not start");
	}

	@Override
	public void close() throws Exception {
		process.destroy();
		process.waitFor();
	}
}
