/*
 * Follows the change log through three SoundboardActivity start-ups that share one set of
 * preferences. The first start shows the log dialog. A second start in the same version adds none.
 * After the stored version is overwritten, the next start shows it again.
 */
package com.pritalix.botchamaniasoundboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ChangeLogTest {
	@Test
	public void showsTheLogOnTheFirstStartOfEachVersion() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(SoundboardActivity.class).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(context.getString(R.string.changelog_title), shadowOf(dialog).getTitle().toString());
		// The expected message is the raw file decoded whole as UTF-8, the same way getLogDialog
		// reads it, so any trimming or reformatting would fail here.
		String log = new String(context.getResources().openRawResource(R.raw.changelog).readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(log, shadowOf(dialog).getMessage().toString());
		assertEquals(context.getString(R.string.changelog_ok_button), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());

		Robolectric.buildActivity(SoundboardActivity.class).setup();
		// Shown dialogs accumulate over the whole test, so a count still at 1 means this start
		// opened none.
		assertEquals(1, ShadowDialog.getShownDialogs().size());

		// Any stored value different from the installed version name makes the next ChangeLog see
		// a new version; the key string must match ChangeLog's private constant.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("PREFS_VERSION_KEY", "0.9").commit();
		Robolectric.buildActivity(SoundboardActivity.class).setup();
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}
}
