package com.pritalix.botchamaniasoundboard;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;

/**
 * Helper class to reach into the platform and attempt to run some newer
 * tricks, falling back to hardcoded paths on older devices.
 *
 */
public class Reflect {

	static {
		initCompatibility();		
	}
	
	/**
	 * Keep these without initializers. The static block above runs first in textual order, so an
	 * explicit "= null" here would wipe the lookup result. A null field means the method is absent
	 * and the fallback path is used.
	 */
	private static Method mEnvironment_getExternalStoragePublicDirectory;
	private static Method mContext_getExternalCacheDir;
	
	private static void initCompatibility() {
		try {
			// Only the presence of each method is recorded; the calls themselves are made directly
			// once the field is non-null.
			mEnvironment_getExternalStoragePublicDirectory = Environment.class.getMethod("getExternalStoragePublicDirectory", new Class[] {String.class});
			/* success, this is a newer device */
		} catch (NoSuchMethodException nsme) {
			/* failure, must be older device */
		}
		
	    try {
	    	mContext_getExternalCacheDir = Context.class.getMethod("getExternalCacheDir");
	    	/* success, this is a newer device */
	    } catch (NoSuchMethodException nsme) {
	    	/* failure, must be older device */
	    }
	}
	
	public static File getExternalStoragePublicDirectory() throws IOException {
		File folder;
		
		if (mEnvironment_getExternalStoragePublicDirectory != null) {
			// Platform function is available
			try {
				// Get the public Ringtones dir
	        	folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
	    	} catch (Exception e) {
	    		/* unwrap the cause */
				Throwable cause = e.getCause();
				if (cause instanceof IOException) {
					throw (IOException)cause;
				} else if (cause instanceof RuntimeException) {
					throw (RuntimeException)cause;
				} else if (cause instanceof Error) {
					throw (Error)cause;
				} 
	    		throw new RuntimeException( e );
	    	}

		} else {
			// Use hardcoded text
	    	File sdcard = Environment.getExternalStorageDirectory();
			String path = sdcard.getPath();
	    	// Fallback for older devices: with storage root "/sdcard" this gives
	    	// "/sdcard/Ringtones/".
	    	folder = new File( path + "/Ringtones/" );
		}
		return folder;
	}
	
	public static File getExternalCacheDir(final Context context) {
		File folder;
		
		if (mContext_getExternalCacheDir != null) {
			// Platform function is available
			folder = context.getExternalCacheDir();
		}
		else {
			// Use hardcoded text
			File sdcard = Environment.getExternalStorageDirectory();
			String path = sdcard.getPath();
			folder = new File( path + "/Android/data/com.pritalix.botchamaniasoundboard/cache/" );
		}
		return folder;
	}
}
