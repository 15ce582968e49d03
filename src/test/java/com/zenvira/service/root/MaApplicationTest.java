/*
 * Covers MaApplication's startup and socket helpers. onCreate must create the App, fbconf and
 * config folders and mark AppState ready. The commands it writes into the socket stream must split
 * back into payloads through DaemonService's private splitPackets, and a stream that fails on
 * write is dropped. The thread pool is reused until shutdown and then made anew.
 */
package com.zenvira.service.root;

import static org.junit.Assert.*;

import com.zenvira.service.app.stream.DaemonService;
import com.zenvira.service.core.AppState;
import com.zenvira.service.core.ThreadPoolManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MaApplicationTest {
	private final MaApplication app = (MaApplication) RuntimeEnvironment.getApplication();

	@Test
	public void onCreateMakesTheDataFoldersThenIsReady() {
		File[] dirs = { new File("/data/data/com.zenvira.service/App"),
				new File("/data/data/com.zenvira.service/fbconf"), new File(Constants.configPath).getParentFile() };
		for (File dir : dirs) {
			// Removed so that onCreate has to make them, and a non-empty folder still counts as
			// present.
			dir.delete(); // only when empty
		}
		// Cleared first so that the assertion below proves onCreate set the flag.
		AppState.setReady(false);
		app.onCreate();
		for (File dir : dirs) {
			assertTrue(dir.getPath(), dir.isDirectory());
		}
		assertTrue(AppState.isReady());
	}

	@Test
	public void commandsAreFramedAsDaemonServiceParsesThem() throws Exception {
		// With no stream set, sending does not throw, and the test command reports false.
		app.sendSocketCommand("lost");
		assertFalse(app.sendTestCommand());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		app.setSocketStream(out);
		app.sendSocketCommand("com.example.app");
		assertTrue(app.sendTestCommand());
		// splitPackets is private, so it is called by reflection on a built but not created
		// service to parse the framed bytes back into payloads.
		Method split = DaemonService.class.getDeclaredMethod("splitPackets", String.class);
		split.setAccessible(true);
		Object packets = split.invoke(Robolectric.buildService(DaemonService.class).get(), out.toString("UTF-8"));
		assertEquals(Arrays.asList("com.example.app", "socket_treaty_test"), packets);

		// A stream that throws on write makes sendTestCommand return false and clears the stream.
		app.setSocketStream(new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				throw new IOException("closed");
			}
		});
		assertFalse(app.sendTestCommand());
		assertNull(app.getSocketStream());
	}

	@Test
	public void poolIsMadeAnewAfterShutdown() throws Exception {
		ThreadPoolManager pool = app.getThreadPool();
		// The same pool is returned until it is shut down.
		assertSame(pool, app.getThreadPool());
		pool.shutdown();
		ThreadPoolManager next = app.getThreadPool();
		assertNotSame(pool, next);
		CountDownLatch ran = new CountDownLatch(1);
		next.execute(ran::countDown);
		// A task run on the new pool must finish within 5 s, showing that the replacement accepts
		// work.
		assertTrue(ran.await(5, TimeUnit.SECONDS));
		next.shutdown();
	}
}
