/*
 * Exercises the app end to end under Robolectric against a server prepared by useServer, reading
 * state back both through call and through the app's own views. Push-service traffic is simulated
 * with broadcasts from push, and asynchronous effects are awaited with runUntil or run. Each test
 * registers a courier before starting MainActivity, then logs in as that courier. The @After hook
 * turns DEBUG off and points the app back at the useServer address, undoing the unreachable
 * address set by the server-switch test.
 */
package com.mivalio.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivalio.worker.floatwindow.FloatWindowService;
import com.mivalio.worker.net.ConnectServer;
import com.mivalio.worker.utils.LoginManager;
import com.mivalio.worker.xg.common.NotificationService;
import com.tencent.android.tpush.XGPushBaseReceiver;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Push messages through the manifest's MessageReceiver as the XG push service sends them, the float
 * window MainActivity starts, and the server switch shown in DEBUG.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest extends AppHost {

	/** Sends a push-service broadcast to the app, the way the XG service does. */
	static void push(Intent intent) {
		Application app = RuntimeEnvironment.getApplication();
		// Setting the package makes the broadcast explicit to this app, so the receiver declared
		// in its manifest gets it.
		app.sendBroadcast(intent.setPackage(app.getPackageName()));
	}

	@Test
	public void pushRegistersTokenDeliversOrderAndBringsAppForward() throws Exception {
		useServer();
		final String id = registerCourier("13900012222");
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Every data source gets empty media info, so the shadow accepts whatever sound the app
		// sets on a player.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
		// Both hooks are installed before start, so players created during startup are recorded as
		// well.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		final MainActivity app = start();
		login("13900012222");

		// Registration result: the token is stored and bound at the server, once.
		push(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK)
				.putExtra(XGPushBaseReceiver.EXTRA_FEEDBACK, XGPushBaseReceiver.FEEDBACK_REGISTER)
				.putExtra(XGPushBaseReceiver.EXTRA_TOKEN, "tok42"));
		assertTrue(runUntil(() -> "tok42".equals(call("GET", "/dev/couriers/" + id, null)
				.get("pushToken").asText()), 3000));
		assertEquals("tok42", LoginManager.getInstance(app).getToken());
		// Idling the main looper past 31 seconds runs any delayed work the registration scheduled;
		// the bind count that follows must still be 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		run(500);
		assertEquals(1, call("GET", "/dev/couriers/" + id, null).get("tokenBinds").asInt());

		// A pass-through rob message: stored, the rob list shows it, the rob sound plays.
		JsonNode order = call("POST", "/dev/orders", "{\"name\":\"张三\",\"tel\":\"13700000000\","
				+ "\"addr\":\"人民南路1号\",\"x\":30.65,\"y\":104.06,\"price\":12}");
		// The order fields form their own JSON object, which is put into custom as a string, so
		// the receiver must parse two levels.
		ObjectNode content = new ObjectMapper().createObjectNode();
		content.put("ID", order.get("ID").asText());
		content.put("order", order.get("order").asLong());
		content.put("type", "1");
		content.put("addr", "人民南路1号");
		content.put("x", 30.65);
		content.put("y", 104.06);
		content.put("distance", 300);
		content.put("price", 12);
		ObjectNode custom = new ObjectMapper().createObjectNode();
		custom.put("type", "1");
		custom.put("content", content.toString());
		push(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE)
				.putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, custom.toString()));
		final ListView robList = (ListView) app.findViewById(R.id.rob_list);
		// Waits up to 2000 ms for the broadcast to reach the rob list's adapter.
		assertTrue(runUntil(() -> robList.getAdapter().getCount() == 1, 2000));
		assertEquals(1, NotificationService.getInstance(app).findRobListData().size());
		TextView addr = (TextView) robList.getAdapter().getView(0, null, robList).findViewById(R.id.tv_addr);
		assertEquals("客户位置:人民南路1号", addr.getText().toString());
		// Only the most recently created player is checked, since earlier players may exist from
		// startup.
		assertTrue(runUntil(() -> !players.isEmpty() && players.get(players.size() - 1).isPlaying(), 2000));

		// A message or a shown notification whose custom content is empty carries nothing: dropped.
		push(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE)
				.putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, ""));
		push(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK)
				.putExtra(XGPushBaseReceiver.EXTRA_FEEDBACK, XGPushBaseReceiver.FEEDBACK_SHOWED)
				.putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, ""));
		// Gives both broadcasts time to be handled before the store is checked to still hold
		// exactly one entry.
		run(100);
		assertEquals(1, NotificationService.getInstance(app).findRobListData().size());

		// A notification click brings MainActivity forward.
		push(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK)
				.putExtra(XGPushBaseReceiver.EXTRA_FEEDBACK, XGPushBaseReceiver.FEEDBACK_CLICKED));
		run(100);
		// Activity starts are only recorded by Robolectric, so the started intent is read from the
		// shadow application.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void floatWindowShowsTheWaitingOrderCount() throws Exception {
		useServer();
		String id = registerCourier("13900013333");
		// Both posts go to the server for this courier before the app starts, so the grabbed order
		// already exists there at login.
		call("POST", API + "/rcrl/g/" + id, "{\"x\":30.65,\"y\":104.06,\"txt\":\"人民南路\"}");
		JsonNode order = call("POST", "/dev/orders", "{\"name\":\"张三\",\"tel\":\"13700000000\","
				+ "\"addr\":\"人民南路1号\",\"x\":30.65,\"y\":104.06,\"price\":12}");
		call("POST", API + "/so/rev/g/" + id, "{\"ID\":\"" + order.get("ID").asText() + "\",\"order\":"
				+ order.get("order").asLong() + "}");
		// With overlay permission granted, starting MainActivity starts FloatWindowService, which
		// the next line reads.
		ShadowSettings.setCanDrawOverlays(true);
		MainActivity app = start();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(FloatWindowService.class.getName(), intent.getComponent().getClassName());
		// Robolectric does not run started services itself, so the service is built from the
		// captured intent and given one start command.
		FloatWindowService service = Robolectric.buildService(FloatWindowService.class, intent).create()
				.startCommand(0, 1).get();
		// The shadow window manager lists the views added to it; the float window is taken as the
		// last one.
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(
				service.getSystemService(Context.WINDOW_SERVICE))).getViews();
		final TextView count = (TextView) windows.get(windows.size() - 1).findViewById(R.id.percent);
		assertEquals("0", count.getText().toString());

		// The grabbed order comes into the wait list after login: badge and float window show 1.
		login("13900013333");
		final TextView tips = (TextView) app.findViewById(R.id.tv_tips);
		// Both the badge and the float window must read 1 within 4000 ms.
		assertTrue(runUntil(() -> "1".equals(tips.getText().toString()) && "1".equals(count.getText().toString()), 4000));

		// The customer cancels: the app's poll removes it, and the float window follows.
		call("POST", "/dev/orders/" + order.get("order").asLong() + "/cancel", "{\"rsnId\":\"01\"}");
		// The longer 8000 ms limit leaves room for the app's poll to notice the cancellation.
		assertTrue(runUntil(() -> "0".equals(count.getText().toString()), 8000));
		assertEquals(View.GONE, tips.getVisibility());
	}

	@Test
	public void serverSwitchSendsTheNextCallsToTheChosenServer() throws Exception {
		String url = useServer();
		registerCourier("13900014444");
		// Port 9 on localhost gives the app an unreachable server, so login can only succeed after
		// the switch below.
		pointAt("http://127.0.0.1:9");
		ConnectServer.DEBUG = true;
		start();
		// With DEBUG on, start leaves the server dialog on top.
		Dialog_A_TEST_IP dialog = (Dialog_A_TEST_IP) topDialog();
		((EditText) dialog.findViewById(R.id.et_ip)).setText(url);
		dialog.findViewById(R.id.tv_add).performClick();
		ListView list = (ListView) dialog.findViewById(R.id.list);
		// The test expects three entries after the add and picks position 2, which getIPs must
		// later contain.
		assertEquals(3, list.getAdapter().getCount());
		shadowOf(list).performItemClick(2);
		dialog.findViewById(R.id.tv_OK).performClick();
		assertFalse(dialog.isShowing());

		// Login succeeds only if calls now go to url rather than the unreachable address.
		login("13900014444");
		assertTrue(LoginManager.getInstance(dialog.getContext()).isLogin());
		assertTrue(LoginManager.getInstance(dialog.getContext()).getIPs().contains(url));
	}

	@After
	public void debugOff() {
		ConnectServer.DEBUG = false;
		pointAt(useServer());
	}
}
