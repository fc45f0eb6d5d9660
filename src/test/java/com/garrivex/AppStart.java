/*
 * Starts the replacement shop server on the port taken from the garrivex.server system property
 * and runs Host through JUnitCore, so Robolectric's runner hosts the app. Failure traces are
 * printed, the server is stopped, and the process exits with 0 or 1. Host shows two screens in
 * turn; for each it runs the main looper for a fixed five seconds, measures and lays out the
 * window at display size, prints every visible text, and draws the tree into a bitmap saved as
 * PNG.
 */
package com.garrivex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.garrivex.activity.HomeActivity;
import com.garrivex.activity.MainCustomerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

import stubserver.ShopServer;

/**
 * The README's start command (mvn test-compile exec:exec@start): starts the replacement shop server
 * from stubs/ and runs the app in Robolectric, its host. It creates the Application and the launcher
 * activity from the manifest, then the home tab's activity (Robolectric starts no TabActivity children),
 * lets their requests finish, prints the texts each screen shows and writes a PNG of each under
 * target/start/. Not a test: surefire does not pick it up.
 */
public class AppStart {

	public static void main(String[] args) throws Exception {
		// The property must be set: new URI(null) throws NullPointerException, and a URI with no
		// port gives -1.
		URI server = new URI(System.getProperty("garrivex.server"));
		ShopServer shop = ShopServer.start(server.getPort(), null);
		System.out.println("replacement shop server on " + server);
		Result result = JUnitCore.runClasses(Host.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		shop.stop();
		// The exit status tells the caller whether Host passed, and System.exit also ends the
		// process even if other threads are still running.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Host {
		@Test
		public void run() throws Exception {
			show("main", Robolectric.buildActivity(MainCustomerActivity.class).setup().get());
			show("home", Robolectric.buildActivity(HomeActivity.class).setup().get());
		}

		private void show(String name, Activity activity) throws Exception {
			// lets the requests and image downloads finish on their threads and report on the main looper
			for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end;) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			View root = activity.getWindow().getDecorView();
			int width = root.getResources().getDisplayMetrics().widthPixels;
			int height = root.getResources().getDisplayMetrics().heightPixels;
			// The decor view is measured and laid out at the exact display size, so its views have
			// sizes before texts are printed and the bitmap is drawn.
			root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, width, height);
			System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
			printTexts(root);
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File file = new File("target/start/" + name + ".png");
			// target/start is created on first use; an existing PNG of the same name is
			// overwritten.
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("-> " + file);
		}

		private void printTexts(View view) {
			// A view that is not VISIBLE is skipped together with all its children.
			if (view.getVisibility() != View.VISIBLE) {
				return;
			}
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				System.out.println("  " + ((TextView) view).getText());
			}
			if (view instanceof ViewFlipper) {
				// For a ViewFlipper only its child count is printed; its images are still visited
				// below as children.
				System.out.println("  [" + ((ViewFlipper) view).getChildCount() + " images]");
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					printTexts(((ViewGroup) view).getChildAt(i));
				}
			}
		}
	}
}
