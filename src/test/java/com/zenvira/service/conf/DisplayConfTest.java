/*
 * Checks the per-model display config under fbconf. Auto-calibration is traced from the
 * calibration screen's button to FbConfActivity, which writes width, height and density from the
 * display metrics, toasts, finishes and broadcasts completion. The menu row then restores by
 * deleting the file, and the hand-made config screen saves a width typed by the user. The file is
 * deleted after each test, so each starts with no config.
 */
package com.zenvira.service.conf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.EditText;

import com.zenvira.service.R;
import com.zenvira.service.ap.activity.APMenuActivity;
import com.zenvira.service.ap.activity.DisplayCalibrationActivity;
import com.zenvira.service.core.ConfigFile;
import com.zenvira.service.core.ConfigFileNames;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DisplayConfTest {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Same name the app derives from Build through ConfigFileNames, so it is the file the
	 * activities write.
	 */
	private final File conf = new File("/data/data/com.zenvira.service/fbconf/" + ConfigFileNames.getConfigFileName());
	private final DisplayMetrics dm = app.getResources().getDisplayMetrics();

	@After
	public void clean() {
		conf.delete();
	}

	/**
	 * Height and density always come from the display metrics, and only width varies, since the
	 * hand-made screen can change it.
	 */
	private void assertConfig(String width) {
		assertEquals(width, ConfigFile.getConfigValue("test", conf.getPath(), "width"));
		assertEquals("" + dm.heightPixels, ConfigFile.getConfigValue("test", conf.getPath(), "height"));
		assertEquals("" + dm.densityDpi, ConfigFile.getConfigValue("test", conf.getPath(), "density"));
	}

	private void restore(int toast) {
		// Opens the menu with extra key 25, where clicking lin_1 is expected to show the given
		// toast.
		Intent intent = new Intent(app, APMenuActivity.class).putExtra("key", 25);
		Robolectric.buildActivity(APMenuActivity.class, intent).setup().get().findViewById(R.id.lin_1).performClick();
		assertEquals(app.getString(toast), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void autoCalibrationWritesTheDisplayConfigThatTheMenuRestores() {
		DisplayCalibrationActivity d = Robolectric.buildActivity(DisplayCalibrationActivity.class).setup().get();
		d.findViewById(R.id.btn_auto_clibration).performClick();
		// Consuming this intent makes the next getNextStartedActivity return the one started by
		// the broadcast below.
		assertEquals(FbConfActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		d.sendBroadcast(new Intent(DisplayCalibrationActivity.ACTION_AUTO_CALIBRATION));
		shadowOf(Looper.getMainLooper()).idle();
		// FbConfActivity is built from the intent the calibration broadcast started, and it saves
		// and finishes during setup.
		FbConfActivity f = Robolectric.buildActivity(FbConfActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
		assertTrue(f.isFinishing());
		assertEquals(f.getString(R.string.text_conf_saved), ShadowToast.getTextOfLatestToast());
		assertConfig("" + dm.widthPixels);
		List<Intent> sent = shadowOf(f.getApplication()).getBroadcastIntents();
		// The last broadcast sent is the completion notice, with a package: URI that DaemonService
		// relays to the computer.
		Intent complete = sent.get(sent.size() - 1);
		assertEquals(DisplayCalibrationActivity.ACTION_AUTO_CALIBRATION_COMPLETE, complete.getAction());
		assertEquals("package", complete.getScheme());

		// The first restore finds the file and deletes it, and the second then has nothing to
		// restore.
		restore(R.string.text_restore_succes);
		assertFalse(conf.exists());
		restore(R.string.text_restore_nothing);
	}

	@Test
	public void advancedRowSavesTheConfigMadeByHand() {
		STConfCreatorActivity s = Robolectric.buildActivity(STConfCreatorActivity.class).setup().get();
		EditText width = s.findViewById(R.id.conf_width);
		// The width field starts filled with the screen's pixel width.
		assertEquals("" + dm.widthPixels, width.getText().toString());
		width.setText("800");
		s.findViewById(R.id.conf_save).performClick();
		assertConfig("800");
	}
}
