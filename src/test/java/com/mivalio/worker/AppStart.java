package com.mivalio.worker;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app the way Android does, with Robolectric as the host (README's start command):
 * MainActivity from the manifest, created and resumed, the looper run for a while; then it prints
 * what is on top and saves pictures of the screen to target/. Not a test of a job.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		AppHost.backend = AppHost.serverUrl();
		AppHost.pointAt(AppHost.backend);
		MainActivity activity = AppHost.start();
		// -Dmivalio.phone=N: a user logs in with that phone (registered at the server first if new).
		String phone = System.getProperty("mivalio.phone");
		if (phone != null) {
			try {
				AppHost.registerCourier(phone);
			} catch (Exception registered) {
				// the server knows the phone already
			}
			AppHost.login(phone);
		}
		AppHost.run(Long.getLong("mivalio.seconds", 6) * 1000);
		String onTop = activity.getClass().getSimpleName();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				onTop = dialog.getClass().getSimpleName() + " over " + onTop;
			}
		}
		System.out.println("On top: " + onTop);
		// One picture a layer: the screen, then each dialog shown over it; start.png is all of them.
		View screen = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		screen.draw(canvas);
		save(picture, "target/start-0-" + activity.getClass().getSimpleName() + ".png");
		int layer = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				View window = dialog.getWindow().getDecorView();
				int[] at = new int[2];
				window.getLocationOnScreen(at);
				canvas.save();
				canvas.translate(at[0], at[1]);
				window.draw(canvas);
				canvas.restore();
				save(picture, "target/start-" + (++layer) + "-" + dialog.getClass().getSimpleName() + ".png");
			}
		}
		save(picture, "target/start.png");
		System.out.println("Pictures: target/start-*.png, target/start.png");
	}

	private static void save(Bitmap picture, String file) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
