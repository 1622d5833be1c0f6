/*
 * Resolves the launcher activity through the package manager and runs it through its full
 * lifecycle. The test then lets the main looper drain, walks the decor view's tree to print every
 * visible text, and renders that same tree into a PNG. Nothing is asserted: the test fails only if
 * launching, drawing or writing the file throws.
 */
package com.fenrara;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: under Robolectric as the app's host, beside the replacement server, Android creates
 * FenraRaApplication and the manifest's launcher activity. Prints the screen's visible texts and
 * saves target/start/launcher.png. Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launch intent's component names the launcher class, which is loaded here and cast
		// for buildActivity.
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
		// The condition is always true, so this idles the main looper once and runs work posted
		// during setup before the screen is read.
		waitFor(() -> true);
		View root = activity.getWindow().getDecorView();
		System.out.println("Server: " + server.getBaseUrl() + "  Application: " + app.getClass().getName()
				+ "  Launcher: " + cls.getName() + "  Title: " + activity.getTitle());
		printTexts(root);
		// createBitmap rejects a zero width or height, so a window that was never laid out still
		// yields a 1×1 image.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start/launcher.png");
		// Creates target/start on the first run, or opening the stream would fail.
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved to " + png.getAbsolutePath());
	}

	private static void printTexts(View view) {
		// An invisible or gone view is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty field falls back to its hint, so input boxes still show what they ask for.
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) System.out.println("  [" + view.getClass().getSimpleName() + "] " + shown);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
		}
	}
}
