/*
 * Runs the app from its launcher entry as a scripted walk rather than an assertion test. The
 * launcher class comes from Device.launchIntent and is created by reflection. After 3 seconds of
 * settling, the activity that screen asked to start is built from its recorded intent, and after 8
 * more seconds it is inspected. Output goes to stdout: whether the welcome screen finished, which
 * screen it opened, whether the application holds a GalobalBean, and each visible non-empty text.
 * The main window is then drawn into a bitmap and saved as PNG.
 */
package com.velmerix.news;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velmerix.news.config.MainApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start example (README): starts the manifest's launcher on a device with an SD card,
 * Wi-Fi and the stub server, lets the main screen load, prints the texts it shows and writes
 * target/start.png. Not a test (its name does not end in Test); run it with -Dtest=StartExample.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

	@Test
	public void start() throws Exception {
		Device.prepare();
		Intent launch = Device.launchIntent();
		// asSubclass makes a launcher that is not an Activity fail here, before any screen is
		// built.
		Activity welcome = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch).setup().get();
		Device.settle(3000);
		// The welcome screen only records the start of the next screen. That intent is used below
		// to build it.
		Intent next = shadowOf(welcome).getNextStartedActivity();
		System.out.println("welcome finished: " + welcome.isFinishing() + ", opens " + next.getComponent().getShortClassName()
				+ ", ad settings kept: " + (((MainApplication) welcome.getApplication()).getGalobalBean() != null));
		ActivityController<? extends Activity> main = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
		Device.settle(8000);
		View root = main.get().getWindow().getDecorView();
		printTexts(root);
		File png = new File("target/start.png");
		// The bitmap has the decor view's laid-out size. Native graphics mode makes draw produce
		// real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen written to " + png.getAbsolutePath());
	}

	static void printTexts(View view) {
		// Hidden views and views with no height are skipped together with all their children, so
		// only what is on screen is printed.
		if (view.getVisibility() != View.VISIBLE || view.getHeight() == 0) {
			return;
		}
		// Texts are printed in depth-first order, each indented by two spaces.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
