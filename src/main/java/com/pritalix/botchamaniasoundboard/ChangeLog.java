/*
 * Decides whether the change log is new to the installed version and builds the dialog that shows
 * it. The constructor reads the last recorded version, looks up the installed versionName, and
 * writes the installed one back straight away. Because of that write, only the first instance made
 * in a given version reports firstRun() as true.
 */
package com.pritalix.botchamaniasoundboard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Scanner;

/**
 * Shows the app's change log (R.raw.changelog) once for each version: the version last seen is
 * kept under PREFS_VERSION_KEY in the default shared preferences.
 */
public class ChangeLog {

	private static final String VERSION_KEY = "PREFS_VERSION_KEY";

	private final Context context;
	private final String lastVersion;
	private String thisVersion;

	public ChangeLog(Context context) {
		this.context = context;

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		lastVersion = sp.getString(VERSION_KEY, "");

		try {
			thisVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (Exception e) {
			thisVersion = "";
		}

		SharedPreferences.Editor editor = sp.edit();
		editor.putString(VERSION_KEY, thisVersion);
		editor.commit();
	}

	// True when this version's log has not been shown yet
	public boolean firstRun() {
		return !lastVersion.equals(thisVersion);
	}

	public AlertDialog getLogDialog() {
		Scanner scanner = new Scanner(context.getResources().openRawResource(R.raw.changelog), "UTF-8");
		// The "\A" delimiter matches only at the start of input, so next() returns the whole
		// resource as a single token.
		String log = scanner.useDelimiter("\\A").next();
		scanner.close();

		return new AlertDialog.Builder(context)
			.setTitle(R.string.changelog_title)
			.setMessage(log)
			.setPositiveButton(R.string.changelog_ok_button, null)
			.create();
	}
}
