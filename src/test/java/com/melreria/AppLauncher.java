/*
 * Boots the app by the path a device launcher takes, then prints the settled first screen as an
 * indented dump of its visible views and renders the decor view to a PNG.
 */
package com.melreria;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start: runs the stand-in server and boots the app as Android would (the Application from the
 * manifest, then the LAUNCHER activity), prints the first screen and saves it to target/launch.png.
 * Run with: mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		AppHarness.server();
		Application app = RuntimeEnvironment.getApplication();
		// Only connections bound so far receive the binder, and those come from the Application
		// that Robolectric creates before the test.
		AppHarness.bindLocationService(app);
		// Comes from the manifest's MAIN/LAUNCHER entry; without one it is null and the next line
		// throws.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, launch).setup().get();
		AppHarness.idle();
		View root = activity.getWindow().getDecorView();
		System.out.println("Started " + type.getSimpleName() + " (" + root.getWidth() + "x" + root.getHeight() + "):");
		print(root, "  ");
		// Throws IllegalArgumentException if the decor view has width or height 0; the NATIVE
		// graphics mode on the class lets draw produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream("target/launch.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/launch.png");
	}

	/**
	 * INVISIBLE and GONE views are skipped along with their whole subtree; each level indents two
	 * more spaces.
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Throws Resources.NotFoundException for an id with no resource entry, such as one from
		// View.generateViewId.
		String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + id + text);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i), indent + "  ");
		}
	}
}
