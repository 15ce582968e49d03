/*
 * Tests three core helpers. ConfigFile reads and writes single keys in a properties file and
 * returns "" when anything is missing. USBConnectedAndConfigActivity starts DaemonService only
 * when the activity manager does not list it as running. ConfigFileNames derives the platform and
 * config file names from Build values.
 */
package com.zenvira.service.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;

import com.zenvira.service.ap.activity.USBConnectedAndConfigActivity;
import com.zenvira.service.app.stream.DaemonService;

import java.io.File;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void configFileChangesOneKeyInPlace() {
		String path = new File(folder.getRoot(), "c.properties").getPath();
		// A missing file or key reads as "", not null.
		assertEquals("", ConfigFile.getConfigValue("t", path, "ciphertext"));
		ConfigFile.setConfigValue("t", path, "ciphertext", "abc");
		ConfigFile.setConfigValue("t", path, "other", "x");
		// Rewriting one key keeps the other key's value.
		ConfigFile.setConfigValue("t", path, "ciphertext", "def");
		assertEquals("def", ConfigFile.getConfigValue("t", path, "ciphertext"));
		assertEquals("x", ConfigFile.getConfigValue("t", path, "other"));
		assertEquals("", ConfigFile.getConfigValue("t", path, "missing"));

		String bad = folder.getRoot() + "/none/c.properties";
		// The parent folder does not exist, so the write fails, nothing is thrown, and one log
		// entry appears under the tag passed as the first argument.
		ConfigFile.setConfigValue("bad", bad, "k", "v");
		assertEquals("", ConfigFile.getConfigValue("bad", bad, "k"));
		assertEquals(1, ShadowLog.getLogsForTag("bad").size());
	}

	@Test
	public void checkServerStartsTheDaemonOnlyWhereItDoesNotRun() {
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("ap_preferences", 0).edit().putBoolean("first_login", false).commit();
		// With no running services listed, creating the activity starts DaemonService.
		Robolectric.buildActivity(USBConnectedAndConfigActivity.class).create();
		assertEquals(DaemonService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		ActivityManager.RunningServiceInfo daemon = new ActivityManager.RunningServiceInfo();
		daemon.service = new ComponentName(app, DaemonService.class);
		// The shadow activity manager now lists the daemon as running, so a second activity start
		// nothing.
		shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(daemon));
		Robolectric.buildActivity(USBConnectedAndConfigActivity.class).create();
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void namesComeFromBuild() {
		// The board name is lowercased, so "C8812" becomes "c8812".
		ShadowBuild.setBoard("C8812");
		assertEquals("c8812", ConfigFileNames.getPlatformName());
		ShadowBuild.setModel("Phone X/2");
		// The space and '/' in the model become '_' and ".conf" is added, so "Phone X/2" becomes
		// "Phone_X_2.conf".
		assertEquals("Phone_X_2.conf", ConfigFileNames.getConfigFileName());
	}
}
