/*
 * Finds the entry activity through the package's launch intent instead of naming a class, so it
 * follows whatever the manifest declares. It reads views only after setup() has run the create,
 * start and resume steps. Rows are built from the adapter rather than taken from the ListView's
 * children, so every item is printed even if it falls below the 640dp screen.
 */
package com.pritalix.botchamaniasoundboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (not a test; the default test run skips it): Robolectric, the app's host here, starts
 * the manifest's launcher activity as a device would. Prints the banner and each row's label and
 * saves the screen as target/screen.png. Run with: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Launcher {
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// asSubclass throws ClassCastException if the launch entry is not an Activity, before
		// buildActivity is reached.
		Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(main, launch).setup().get();

		System.out.println(((TextView) activity.findViewById(R.id.topBanner)).getText());
		ListView list = activity.findViewById(android.R.id.list);
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			System.out.println(((TextView) row.findViewById(R.id.listItem)).getText());
		}

		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, which the w360dp-h640dp qualifier
		// fixes; NATIVE graphics mode lets draw() produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// FileOutputStream throws if the target folder does not exist; it is not created here.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
