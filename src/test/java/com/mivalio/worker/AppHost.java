package com.mivalio.worker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mivalio.worker.View.XListView;

import com.mivalio.worker.net.ConnectServer;
import com.mivalio.worker.utils.LoginManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/**
 * The host's part, as Android does it: points the app at a backend through its own switch,
 * starts MainActivity (MyApplication comes from the manifest) and runs the main looper in step
 * with real time, so that the app's one-second tick and its server round trips go on.
 * Job tests extend it: they get the stand-in server in this JVM and the app pointed at it.
 */
public class AppHost {

	public static final String API = "/sa/v1/mv/es";
	private static StubServer server;
	/** Where call() goes: the stand-in in this JVM, unless the start names another server. */
	static String backend;
	private static ActivityController<MainActivity> controller;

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
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		run(300);
		return controller.get();
	}

	/** Starts the stand-in server once in this JVM and points the app at it. */
	public static String useServer() {
		if (server == null) {
			server = StubServer.start(0);
		}
		pointAt(server.url());
		return server.url();
	}

	/** The activity goes away as Android ends it, so no dialog outlives its test. */
	@After
	public void finishApp() {
		if (controller != null) {
			controller.pause().stop().destroy();
			controller = null;
		}
	}

	/** Calls the server directly, as the customer side or a second courier would. */
	public static JsonNode call(String method, String path, String body) throws Exception {
		return http(method, (backend != null ? backend : useServer()) + path, body);
	}

	/** One HTTP call with a JSON body; the reply's JSON, whatever its status. */
	public static JsonNode http(String method, String url, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(method);
		if (body != null) {
			c.setDoOutput(true);
			OutputStream os = c.getOutputStream();
			os.write(body.getBytes("UTF-8"));
			os.close();
		}
		InputStream is = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int n; (n = is.read()) >= 0; ) {
			b.write(n);
		}
		return new ObjectMapper().readTree(new String(b.toByteArray(), "UTF-8"));
	}

	/** The last SMS code the server sent to the phone. */
	public static String smsCode(String phone) throws Exception {
		return call("GET", "/dev/sms/" + phone, null).get("code").asText();
	}

	/** Registers a courier at the server (station, then courier), as the registration job does. */
	public static String registerCourier(String phone) throws Exception {
		return registerCourier(phone, 2);
	}

	/** The same, for a station of company compId. */
	public static String registerCourier(String phone, int compId) throws Exception {
		call("POST", API + "/sendsms/13800000000", "{}");
		String station = call("POST", API + "/crcs/1", "{\"account\":\"13800000000\",\"ic\":\""
				+ smsCode("13800000000") + "\",\"compId\":" + compId + ",\"compNo\":\"A1\"}").get("content").get("ID").asText();
		call("POST", API + "/sendsms/" + phone, "{}");
		return call("POST", API + "/licr/" + phone + "/" + smsCode(phone) + "/1", "{\"ID\":\"" + station
				+ "\",\"name\":\"王五\",\"idNo\":\"110101199001011234\"}").get("content").get("ID").asText();
	}

	/** Logs in on the login dialog the way a user does: phone, get code, code, submit. */
	public static void login(String phone) throws Exception {
		final DialogLogin dialog = DialogLogin.mInstance;
		((EditText) dialog.findViewById(R.id.et_phone)).setText(phone);
		dialog.findViewById(R.id.tv_get_pass).performClick();
		run(500);
		((EditText) dialog.findViewById(R.id.et_pass)).setText(smsCode(phone));
		dialog.findViewById(R.id.tv_submit).performClick();
		runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return LoginManager.getInstance(dialog.getContext()).isLogin();
			}
		}, 5000);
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

	/** The text of a TextView in a dialog or view. */
	public static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The text of the last tip (TipsToast) shown, or null. */
	public static String tip() {
		Toast t = ShadowToast.getLatestToast();
		return t == null ? null : text(t.getView(), R.id.tips_msg);
	}

	/** Pulls a list down and lets go, as a finger does. */
	public static void pull(XListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 120; y <= 500; y += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 100, 500, 0));
	}

	/** The app shows no alert in its first 4 s (DialogCustomAlert): the user has been in it longer. */
	public static void pastStartUp() {
		MainActivity.Start_Time -= 4100;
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
