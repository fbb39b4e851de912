package com.mivalio.worker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.mivalio.worker.net.ConnectServer;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part, as Android does it: points the app at a backend through its own switch,
 * starts MainActivity (MyApplication comes from the manifest) and runs the main looper in step
 * with real time, so that the app's one-second tick and its server round trips go on.
 */
public class AppHost {

	/** The one setting for the backend's address. */
	public static String serverUrl() {
		return System.getProperty("mivalio.server", "http://127.0.0.1:8099");
	}

	/** Points the app's calls, image and tracking addresses at the given server. */
	public static void pointAt(String url) {
		ConnectServer.ChoiceIP(true, url);
		ConnectServer.URL_IMG = url + "/images";
		ConnectServer.Kuaidi100_URL = url + "/query?";
	}

	public static MainActivity start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		run(300);
		return activity;
	}

	/** Runs the main looper for about ms of real time, advancing its clock alike. */
	public static void run(long ms) {
		for (long t = 0; t < ms; t += 50) {
			sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** Runs the looper until the condition holds, at most maxMs. */
	public static boolean runUntil(Callable<Boolean> condition, long maxMs) {
		for (long t = 0; t < maxMs; t += 50) {
			try {
				if (condition.call()) {
					return true;
				}
			} catch (Exception e) {
				// not yet
			}
			run(50);
		}
		return false;
	}

	/** The dialog shown last that is still showing, or null. */
	public static Dialog topDialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) {
				return shown.get(i);
			}
		}
		return null;
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
