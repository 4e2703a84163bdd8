/*
 * Drives SoundboardActivity through the inputs a user gives: row taps, long presses followed by a
 * context menu choice, and the options menu. Each test gets a fresh activity from start(). Results
 * are read from Robolectric shadows: player state, files on emulated external storage, content
 * resolver inserts, toasts and started intents. pick() is the shared route into the context menu,
 * where item 0 saves a ringtone and item 1 shares. The last storage test relies on storage not
 * being mounted by default.
 */
package com.pritalix.botchamaniasoundboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLegacyTypeface;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp") // tall enough to lay out the rows up to "Huh?"
public class SoundboardActivityTest {
	private static final int HUH = 7; // the row labelled "Huh?"

	private SoundboardActivity activity;
	private ListView list;

	@Before
	public void start() {
		// setup() carries the activity through to resumed and visible, so rows are laid out and
		// getChildAt can reach them.
		activity = Robolectric.buildActivity(SoundboardActivity.class).setup().get();
		list = activity.getListView();
	}

	@Test
	public void startShowsTheBannerOverOneRowPerSoundInTheAssetFont() {
		TextView banner = activity.findViewById(R.id.topBanner);
		assertEquals(activity.getString(R.string.bannerText), banner.getText().toString());
		// The legacy typeface shadow keeps the asset path the font was created from and reports it
		// as the family name.
		assertEquals("fonts/jim.ttf", ((ShadowLegacyTypeface) Shadow.extract(banner.getTypeface())).getFontDescription().getFamilyName());

		String[] labels = activity.getResources().getStringArray(R.array.soundListText);
		// Sound ids and labels are parallel arrays indexed by row, so they must keep the same
		// length and order; HUH checks one pairing.
		assertEquals(SoundboardActivity.soundResourceList.length, labels.length);
		assertEquals(labels.length, list.getCount());
		for (int i = 0; i < labels.length; i++) {
			TextView row = (TextView) list.getAdapter().getView(i, null, list);
			assertEquals(labels[i], row.getText().toString());
			assertSame(banner.getTypeface(), row.getTypeface());
		}
		assertEquals("Huh?", labels[HUH]);
		assertEquals(R.raw.huh, SoundboardActivity.soundResourceList[HUH]);
	}

	@Test
	public void tapPlaysTheRowsSoundAndReleasesThePlayerWhenItCompletes() {
		// The shadow player plays only sources registered beforehand, keyed by the exact
		// android.resource URI of package and raw id; MediaInfo(300, 0) means a 300 ms clip with
		// no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + activity.getPackageName() + "/" + R.raw.huh),
				new ShadowMediaPlayer.MediaInfo(300, 0));
		MediaPlayer[] created = new MediaPlayer[1];
		// The activity does not expose its player, so the create listener captures it; a
		// one-element array lets the lambda assign it.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> created[0] = player);

		// Clicking by child view works only for rows that are laid out, which is why the class
		// asks for h800dp.
		list.performItemClick(list.getChildAt(HUH), HUH, HUH);
		// Idling runs the queued prepare and start callbacks before the state is read.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowMediaPlayer player = shadowOf(created[0]);
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

		// Moving 400 ms ahead, past the 300 ms duration, fires completion; END shows the player
		// was released, not merely finished.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
	}

	@Test
	public void saveAsRingtoneCopiesTheSoundToRingtonesAndRegistersIt() throws Exception {
		// Save and share check the storage state first, so without this they only toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Gives the MediaStore insert a provider under the media authority, and the resolver
		// shadow records the statement.
		ShadowContentResolver.registerProviderInternal("media", new RecordingMediaProvider());
		File ringtones = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);

		pick(0, 0);
		assertArrayEquals(raw(R.raw.fullintro), Files.readAllBytes(new File(ringtones, "Botchamania - Full Intro.mp3").toPath()));
		// The Huh? row is saved as "Botchamania - Huh.mp3", without the question mark, while its
		// TITLE below keeps it.
		pick(HUH, 0);
		File saved = new File(ringtones, "Botchamania - Huh.mp3");
		assertArrayEquals(raw(R.raw.huh), Files.readAllBytes(saved.toPath()));

		List<ShadowContentResolver.InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
		// There is one insert per save, so index 1 is the Huh row's.
		assertEquals(2, inserts.size());
		ContentValues values = inserts.get(1).getContentValues();
		assertEquals(saved.getAbsolutePath(), values.getAsString(MediaStore.MediaColumns.DATA));
		assertEquals("Botchamania - Huh?", values.getAsString(MediaStore.MediaColumns.TITLE));
		assertEquals("audio/mpeg", values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
		assertTrue(values.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
		assertTrue(values.getAsBoolean(MediaStore.Audio.Media.IS_NOTIFICATION));
		assertTrue(values.getAsBoolean(MediaStore.Audio.Media.IS_ALARM));
		assertFalse(values.getAsBoolean(MediaStore.Audio.Media.IS_MUSIC));
		assertEquals(activity.getString(R.string.savedRingtone), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void saveAsRingtoneReportsAFailedCopyAndRegistersNothing() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File ringtones = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
		// delete() removes only a missing or empty folder; then a plain file takes the Ringtones
		// path, so writing beneath it fails.
		ringtones.delete();
		assertTrue(ringtones.createNewFile()); // a file where the folder should be

		pick(HUH, 0);
		// Only the fixed prefix is matched; the text after it is not pinned down.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Could not save the file: "));
		assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
	}

	@Test
	public void shareCopiesTheSoundToTheCacheAndOpensAChooser() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		pick(HUH, 1);
		// Share writes to the app's external cache folder under the same file name save uses, and
		// EXTRA_STREAM is a file URI to that copy.
		File copy = new File(activity.getExternalCacheDir(), "Botchamania - Huh.mp3");
		assertArrayEquals(raw(R.raw.huh), Files.readAllBytes(copy.toPath()));

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(activity.getString(R.string.shareUsing), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("audio/mpeg", send.getType());
		assertEquals(Uri.fromFile(copy), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void saveAndShareOnlyToastWhenStorageIsNotMounted() {
		// No mounted state is set here, so the save must leave no ringtone file behind.
		pick(HUH, 0);
		assertEquals(activity.getString(R.string.sdcardNotMounted), ShadowToast.getTextOfLatestToast());
		assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), "Botchamania - Huh.mp3").exists());

		// Clearing recorded toasts keeps the second check from passing on the first toast.
		ShadowToast.reset();
		pick(HUH, 1);
		assertEquals(activity.getString(R.string.sdcardNotMounted), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void optionsMenuOpensAboutAndCloses() {
		activity.openOptionsMenu();
		Menu menu = shadowOf(activity).getOptionsMenu();
		// performIdentifierAction returns true only when the item was handled: about starts
		// AboutActivity, close finishes the activity.
		assertTrue(menu.performIdentifierAction(R.id.about, 0));
		assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		assertTrue(menu.performIdentifierAction(R.id.close, 0));
		assertTrue(activity.isFinishing());
	}

	/** Long-presses a row and picks an item of its context menu, as a user does. */
	private void pick(int row, int item) {
		// performLongClick returns true only if a listener handled it; here that opens the context
		// menu, which the next line reads as the latest AlertDialog.
		assertTrue(list.getChildAt(row).performLongClick());
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		// Idling lets the chosen action run before the caller checks files, toasts or intents.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private byte[] raw(int id) throws Exception {
		return activity.getResources().openRawResource(id).readAllBytes();
	}

	/** Stands in for the device's media provider, which takes the _data column from apps of this era. */
	public static class RecordingMediaProvider extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
		@Override public String getType(Uri uri) { return null; }
		/**
		 * Only insert does anything: it returns the given URI with row id 1 appended, and the
		 * other operations return null or 0.
		 */
		@Override public Uri insert(Uri uri, ContentValues values) { return Uri.withAppendedPath(uri, "1"); }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}
}
