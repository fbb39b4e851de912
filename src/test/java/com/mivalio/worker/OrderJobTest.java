/*
 * Runs the home screen's order flow under Robolectric, from app start to login, while orders are
 * created through the server's customer-side endpoints. The app's polling, heartbeats and position
 * reports are observed on screen and in the server's state, which the tests read and change by
 * reflection on AppHost's static server. Each test gets its own latitude from the static place
 * counter and logs in a courier with its own phone, so orders from one test do not reach another's
 * courier. loggedIn must run before the helpers that use app or courier, and freshProcess clears
 * app singletons that would otherwise outlive a test.
 */
package com.mivalio.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.media.MediaPlayer;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.mivalio.worker.View.XListView;
import com.mivalio.worker.utils.CacheData;
import com.mivalio.worker.utils.LoginManager;
import com.mivalio.worker.utils.MediaPlayerTool;
import com.mivalio.worker.xg.common.NotificationService;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * Orders on the home screen, from the app's start against the stand-in server: orders come from
 * the server's customer side, the courier taps the views. Each test works in its own place, more
 * than the server's 20 km offer radius away from the others.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderJobTest extends AppHost {

	/**
	 * Static because JUnit makes a new instance per test. Each test takes the next whole degree of
	 * latitude, about 111 km from the last.
	 */
	private static int place;
	private MainActivity app;
	private String courier;
	private double lat, lng;

	/** A fresh process: no singletons left over from the last test's app; the device can play the sound file. */
	@Before
	public void freshProcess() throws Exception {
		set(MediaPlayerTool.class, "mInstance", null);
		set(NotificationService.class, "instance", null);
		// Gives every data source an empty media info, so the shadow players can prepare and play
		// the app's sound files.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
		// Longitude stays fixed and latitude changes by 1 degree per test, so the first test sits
		// at 20.0, the next at 21.0, and so on.
		lat = 20 + place++;
		lng = 90.0;
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void pollFillsRobListAndDropsOrderThatLeaves() throws Exception {
		loggedIn("13900080001", 2);
		// 0.005 degree of latitude north of the courier. The row must name that order and show the
		// distance the app computes for it.
		long no = order(lat + 0.005, lng, null);
		waitFor(() -> robRows() == 1);
		View row = rob().getAdapter().getView(0, null, rob());
		assertEquals("客户位置:人民南路" + no, text(row, R.id.tv_addr));
		assertEquals("约500米     抢单", text(row, R.id.tv_distance));
		// A new order also raises a notification keyed by its number and plays the rob sound.
		assertTrue(NotificationService.getInstance(app).find(no + ""));
		assertTrue(playing("player_Rob"));
		// A customer cancel removes the row, shows the empty panel and takes down the
		// notification.
		call("POST", "/dev/orders/" + no + "/cancel", "{\"rsnId\":\"01\"}");
		waitFor(() -> robRows() == 0);
		assertEquals(View.VISIBLE, app.findViewById(R.id.RL_rob_not_context).getVisibility());
		assertFalse(NotificationService.getInstance(app).find(no + ""));
	}

	@Test
	public void robOrderShownOnMapWithResetAndClose() throws Exception {
		loggedIn("13900080002", 2);
		long no = order(lat + 0.003, lng, null);
		waitFor(() -> robRows() == 1);
		rob().getAdapter().getView(0, null, rob()).findViewById(R.id.tv_see_map).performClick();
		// Gives the map time to open and animate to the order before its overlays are read.
		run(1200);
		assertEquals(View.VISIBLE, app.findViewById(R.id.rl_map).getVisibility());
		BaiduMap map = map();
		// The first overlay is the order's marker, at the order's latitude.
		MarkerOptions marker = (MarkerOptions) map.getOverlays().get(0);
		assertEquals(lat + 0.003, marker.getPosition().latitude, 1e-6);
		assertEquals("客户位置：人民南路" + no,
				text(map.getInfoWindow().getBitmapDescriptor().getView(), R.id.tv_addr));
		assertEquals("约300米\t抢单", text(app, R.id.tv_rob));
		assertEquals(View.VISIBLE, app.findViewById(R.id.img_map_reset).getVisibility());
		// Reset centres the map back on the courier's own position and then hides itself.
		app.findViewById(R.id.img_map_reset).performClick();
		run(200);
		assertEquals(lat, map.getMapStatus().target.latitude, 1e-6);
		assertEquals(View.GONE, app.findViewById(R.id.img_map_reset).getVisibility());
		app.findViewById(R.id.map_title_back).performClick();
		assertEquals(View.GONE, app.findViewById(R.id.rl_map).getVisibility());
	}

	@Test
	public void robFromRowAndFromMapMovesToWaitTake() throws Exception {
		loggedIn("13900080003", 2);
		long first = order(lat + 0.002, lng, null);
		long second = order(lat + 0.004, lng, null);
		waitFor(() -> robRows() == 2);
		// Tapping the distance text robs the order. The app switches to the wait-take tab and the
		// badge counts one order.
		rob().getAdapter().getView(0, null, rob()).findViewById(R.id.tv_distance).performClick();
		waitFor(() -> waitRows().getCount() == 1);
		assertTrue(((RadioButton) app.findViewById(R.id.rb_wait_take)).isChecked());
		assertEquals(View.VISIBLE, app.findViewById(R.id.tv_tips).getVisibility());
		assertEquals("1", text(app, R.id.tv_tips));
		assertEquals(courier, serverOrder(first, "courier"));
		assertEquals("01", serverOrder(first, "stat"));

		((RadioButton) app.findViewById(R.id.rb_rob)).setChecked(true);
		waitFor(() -> robRows() == 1);
		rob().getAdapter().getView(0, null, rob()).findViewById(R.id.tv_see_map).performClick();
		run(200);
		// Robbing from the map's button closes the map, and the badge rises to two.
		app.findViewById(R.id.tv_rob).performClick();
		waitFor(() -> waitRows().getCount() == 2);
		assertEquals(View.GONE, app.findViewById(R.id.rl_map).getVisibility());
		assertEquals("2", text(app, R.id.tv_tips));
		assertEquals(courier, serverOrder(second, "courier"));
	}

	@Test
	public void robWithoutAPositionSaysSoAndClosesTheProgress() throws Exception {
		// a fix whose latitude is under 1 degree counts as none
		lat = 0.5;
		loggedIn("13900080018", 2);
		order(lat + 0.002, lng, null);
		waitFor(() -> robRows() == 1);
		rob().getAdapter().getView(0, null, rob()).findViewById(R.id.tv_distance).performClick();
		assertEquals("定位失败", tip());
		// The progress dialog must not be left open after the failure.
		assertFalse(DialogProgress.mInstance != null && DialogProgress.mInstance.isShowing());
	}

	@Test
	public void allocatedOrderAcceptedOrRefused() throws Exception {
		loggedIn("13900080004", 2);
		// Designating the order to this courier makes it arrive as an allocation page instead of a
		// rob row. About 0.0005 degree, some 55 m, is under the 100 m the page reports.
		long first = order(lat + 0.0005, lng, courier);
		waitFor(() -> DialogAllocatePage.mInstance != null && DialogAllocatePage.mInstance.isShowing());
		Dialog page = DialogAllocatePage.mInstance;
		assertEquals("客户位置：人民南路" + first, text(page, R.id.tv_addr));
		assertEquals("距离小于100米", text(page, R.id.tv_distance));
		// The countdown shows minutes and seconds, with the seconds anywhere from 00 to 69 as the
		// pattern allows.
		assertTrue(text(page, R.id.tv_time).matches("倒计时00：[0-6][0-9]"));
		assertTrue(playing("player_Call"));
		// Keeps the first call player so the end of the test can check it was released.
		MediaPlayer firstPlayer = (MediaPlayer) get(MediaPlayerTool.getInstance(app), "player_Call");
		View wave = page.findViewById(R.id.water);
		// the window manager's part: the page's window gets the focus, which starts the wave
		page.onWindowFocusChanged(true);
		// A redraw of the wave view within a second shows its animation runs.
		assertTrue(runUntil(() -> shadowOf(wave).wasInvalidated(), 1000));
		page.findViewById(R.id.tv_yes).performClick();
		waitFor(() -> waitRows().getCount() == 1);
		assertFalse(page.isShowing());
		// Clears the flag after acceptance. No redraw in the next 200 ms shows the animation
		// stopped with the page.
		shadowOf(wave).clearWasInvalidated();
		run(200);
		assertFalse("the wave stops with its page", shadowOf(wave).wasInvalidated());
		assertFalse(((MediaPlayer) get(MediaPlayerTool.getInstance(app), "player_Call")).isPlaying());
		assertEquals("02", serverOrder(first, "stat"));

		// The second designated order is refused. The server must put it back as unassigned,
		// without a courier, and remember the refusal. The wait-take list keeps only the first
		// order.
		long second = order(lat + 0.0005, lng, courier);
		waitFor(() -> DialogAllocatePage.mInstance != null && DialogAllocatePage.mInstance.isShowing());
		DialogAllocatePage.mInstance.findViewById(R.id.tv_no).performClick();
		waitFor(() -> DialogAllocatePage.mInstance == null);
		assertEquals("00", serverOrder(second, "stat"));
		assertNull(serverOrder(second, "crId"));
		assertTrue(((Set<?>) serverOrder(second, "refused")).contains(courier));
		assertEquals(1, waitRows().getCount());
		assertEquals("the first order's player is released once another plays",
				ShadowMediaPlayer.State.END, shadowOf(firstPlayer).getState());
	}

	@Test
	public void waitTakeListPullsToRefreshAndShowsOrderMap() throws Exception {
		loggedIn("13900080005", 2);
		long no = grabbed(1)[0];
		// Lets more than a second pass before the second order is taken outside the app.
		run(1100);
		// a second order the courier took on another device
		long other = order(lat + 0.006, lng, null);
		// Takes the order for this courier straight through the server's API, so the app learns of
		// it only when the list is pulled.
		call("POST", API + "/so/rev/g/" + courier, "{\"ID\":\"" + serverOrder(other, "id") + "\",\"order\":" + other + "}");
		pull(waitTake());
		waitFor(() -> waitRows().getCount() == 2);
		// The app stores the waiting orders' numbers comma-separated, in list order.
		assertEquals(no + "," + other, LoginManager.getInstance(app).getWaitOrderIDs_String());
		assertEquals("2", text(app, R.id.tv_tips));
		// waitRows unwraps the header adapter, so index 1 is the second order.
		View row = waitRows().getView(1, null, waitTake());
		assertEquals("订单号 : " + other, text(row, R.id.tv_order_code));
		assertEquals("位置  ：人民南路" + other, text(row, R.id.tv_addr));
		row.findViewById(R.id.tv_addr).performClick();
		run(1200);
		assertEquals(View.VISIBLE, app.findViewById(R.id.rl_map).getVisibility());
		// Opened from a waiting order, the map hides its rob bar, ll_map_send.
		assertEquals(View.GONE, app.findViewById(R.id.ll_map_send).getVisibility());
		assertEquals(lat + 0.006, ((MarkerOptions) map().getOverlays().get(0)).getPosition().latitude, 1e-6);
		assertEquals("客户位置：人民南路" + other,
				text(map().getInfoWindow().getBitmapDescriptor().getView(), R.id.tv_addr));
	}

	@Test
	public void waitingOrderCancelledWithPickedReason() throws Exception {
		loggedIn("13900080006", 2);
		long no = grabbed(1)[0];
		waitRows().getView(0, null, waitTake()).findViewById(R.id.tv_send_close).performClick();
		DialogCloseSend dialog = DialogCloseSend.mInstance;
		assertTrue(dialog.isShowing());
		assertTrue(text(dialog, R.id.tv_dec).contains("10分钟内无法接收到寄件需求"));
		ListView reasons = (ListView) dialog.findViewById(R.id.list);
		// The dialog offers four reasons. The second, at index 1, must reach the server as reason
		// id 02.
		assertEquals(4, reasons.getAdapter().getCount());
		View reason = reasons.getAdapter().getView(1, null, reasons);
		assertEquals("临时有事", text(reason, R.id.tv_context));
		reasons.performItemClick(reason, 1, 1);
		dialog.findViewById(R.id.tv_finish).performClick();
		waitFor(() -> !dialog.isShowing());
		waitFor(() -> waitRows().getCount() == 0);
		assertEquals(View.VISIBLE, app.findViewById(R.id.RL_wait_take_not_context).getVisibility());
		assertEquals("06", serverOrder(no, "stat"));
		assertEquals("02", serverOrder(no, "rsnId"));
	}

	@Test
	public void priceCollectedWithTheSimpleAmountForm() throws Exception {
		// A company id of 9 opens the simple amount form, while 2 in the other tests opens the
		// express form.
		loggedIn("13900080007", 9);
		long no = grabbed(1)[0];
		waitRows().getView(0, null, waitTake()).findViewById(R.id.tv_order_action).performClick();
		DialogCollection dialog = DialogCollection.mInstance;
		pastStartUp();
		// Both a zero amount and a lone decimal point are refused. ShadowToast.reset lets each
		// check read only its own tip.
		for (String none : new String[] {"0.00", "."}) {
			ShadowToast.reset();
			((EditText) dialog.findViewById(R.id.et_money)).setText(none);
			dialog.findViewById(R.id.tv_sumbit).performClick();
			assertEquals(none, "请输入金额", tip());
		}
		((EditText) dialog.findViewById(R.id.et_money)).setText("15");
		dialog.findViewById(R.id.tv_sumbit).performClick();
		// A confirm alert shows the amount before anything is sent. Only its right button submits.
		assertTrue(DialogCustomAlert.mInstance.getMessage().toString().contains("您的收款金额为:￥15"));
		DialogCustomAlert.mInstance.findViewById(R.id.rightbtn).performClick();
		waitFor(() -> !dialog.isShowing());
		assertEquals("03", serverOrder(no, "stat"));
		assertEquals(new BigDecimal(15), serverOrder(no, "price"));
		// Once the price is set, the row's action changes to waiting for payment and is disabled,
		// so the price cannot be sent twice.
		TextView action = (TextView) waitRows().getView(0, null, waitTake()).findViewById(R.id.tv_order_action);
		assertEquals("等待付款", action.getText().toString());
		assertFalse(action.isEnabled());
	}

	@Test
	public void priceCollectedWithTheExpressFormFromThePriceTable() throws Exception {
		loggedIn("13900080008", 2);
		long no = grabbed(1)[0];
		waitRows().getView(0, null, waitTake()).findViewById(R.id.tv_order_action).performClick();
		DialogCollectionKuaidi dialog = DialogCollectionKuaidi.mInstance;
		ListView types = (ListView) dialog.findViewById(R.id.list);
		// The form loads two price types for the courier's city before a weight can be priced.
		waitFor(() -> types.getAdapter().getCount() == 2);
		EditText weight = (EditText) dialog.findViewById(R.id.et_weight);
		// A weight over 1000 is cut to 1000 with a tip.
		weight.setText("1500");
		assertEquals("1000", weight.getText().toString());
		assertEquals("重量不能超过1000Kg", tip());
		for (String none : new String[] {"0.0", "."}) {
			ShadowToast.reset();
			weight.setText(none);
			dialog.findViewById(R.id.tv_submit).performClick();
			assertEquals(none, "请输入重量", tip());
		}
		// The total follows both the weight and the chosen type: 2.5 costs 12 with the first type
		// and 22 with the second.
		weight.setText("2.5");
		assertEquals("￥12", text(dialog, R.id.tv_total_money));
		types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
		assertEquals("￥22", text(dialog, R.id.tv_total_money));

		// The title button opens the price table as the top dialog. Its second row is the type
		// picked above, with a first price of 12 and an add price of 5.
		dialog.findViewById(R.id.title_add).performClick();
		Dialog prices = topDialog();
		waitFor(() -> ((ViewGroup) prices.findViewById(R.id.ll_price)).getChildCount() == 2);
		View row = ((ViewGroup) prices.findViewById(R.id.ll_price)).getChildAt(1);
		assertTrue(text(row, R.id.tv_name).startsWith("省外件"));
		assertEquals("12", text(row, R.id.tv_frist_price));
		assertEquals("5", text(row, R.id.tv_add_price));
		prices.findViewById(R.id.title_back).performClick();

		pastStartUp();
		dialog.findViewById(R.id.tv_submit).performClick();
		DialogCustomAlert.mInstance.findViewById(R.id.rightbtn).performClick();
		waitFor(() -> !dialog.isShowing());
		assertEquals("03", serverOrder(no, "stat"));
		assertEquals(new BigDecimal(22), serverOrder(no, "price"));
	}

	@Test
	public void expressFormWithoutThePricesOfItsFirstTypeAsksForAType() throws Exception {
		// Changes the shared server's price data for this city by nulling the first type's add
		// price, so that type cannot be priced. The finally restores the value 2, since the server
		// outlives this test.
		ObjectNode first = (ObjectNode) ((JsonNode) get(get(AppHost.class, "server"), "prices"))
				.get("四川省/成都市").get("lowPriList").get(0);
		first.putNull("addPri");
		try {
			loggedIn("13900080017", 2);
			grabbed(1);
			waitRows().getView(0, null, waitTake()).findViewById(R.id.tv_order_action).performClick();
			DialogCollectionKuaidi dialog = DialogCollectionKuaidi.mInstance;
			ListView types = (ListView) dialog.findViewById(R.id.list);
			waitFor(() -> types.getAdapter().getCount() == 2);
			((EditText) dialog.findViewById(R.id.et_weight)).setText("2.5");
			dialog.findViewById(R.id.tv_submit).performClick();
			// With the first type unpriced, submitting asks for a region and keeps the form open.
			assertEquals("请选择地区", tip());
			assertTrue(dialog.isShowing());
		} finally {
			first.put("addPri", 2);
		}
	}

	@Test
	public void customerCancelAndPaymentsShowTheirAlerts() throws Exception {
		loggedIn("13900080009", 9);
		// Three orders taken by the courier: the first is cancelled by the customer, the second
		// paid in cash, the third paid online.
		long[] no = grabbed(3);
		pastStartUp();
		call("POST", "/dev/orders/" + no[0] + "/cancel", "{\"rsnId\":\"02\"}");
		// The cancel reason id 02 shows as its text in the alert, and the order leaves the list.
		assertEquals("您的订单:" + no[0] + "，已被客户取消。取消原因:快递员太慢。", alert());
		assertEquals(2, waitRows().getCount());
		for (int i = 1; i < 3; i++) {
			// Prices 10 and 20 are set for orders 1 and 2 through the server's API, so the payment
			// alerts can show those amounts.
			call("POST", API + "/so/qfo/r/g/" + courier, "{\"ID\":\"" + serverOrder(no[i], "id") + "\",\"order\":"
					+ no[i] + ",\"price\":" + (10 * i) + "}");
		}
		call("POST", "/dev/orders/" + no[1] + "/pay", "{\"method\":\"cash\"}");
		assertEquals("您的订单:" + no[1] + ".客户已付款。\n您应收取现金￥10。", alert());
		call("POST", "/dev/orders/" + no[2] + "/pay", "{\"method\":\"online\"}");
		assertEquals("您的订单:" + no[2] + ".已完成。客户在线支付￥20。", alert());
		// Paid orders leave the list, and the badge hides when the count reaches zero.
		assertEquals(0, waitRows().getCount());
		assertEquals(View.GONE, app.findViewById(R.id.tv_tips).getVisibility());
	}

	@Test
	public void overdueOrderIsCancelledByTheAppsOwnCheck() throws Exception {
		loggedIn("13900080011", 2);
		long no = grabbed(1)[0];
		// the list fetched again 4 s before the order's 30 minutes are up
		pastStartUp();
		set(orders().get(no), "grabAt", System.currentTimeMillis() - 1796 * 1000);
		pull(waitTake());
		// The app's own check shows the overdue alert, removes the order and has the server mark
		// it with state 08.
		waitFor(() -> topDialog() instanceof DialogCustomAlert);
		DialogCustomAlert alert = (DialogCustomAlert) topDialog();
		assertEquals("订单超时", alert.getTitle());
		assertEquals("您的订单:" + no + ".已超时。", alert.getMessage().toString());
		assertEquals(0, waitRows().getCount());
		assertEquals("08", serverOrder(no, "stat"));
		// The left button opens the history screen.
		alert.findViewById(R.id.leftbtn).performClick();
		assertTrue(DialogSendRecord.mInstance.isShowing());
	}

	@Test
	public void offWorkShowsTodaysCountAndBackOnWorkResumes() throws Exception {
		loggedIn("13900080010", 2);
		grabbed(1);
		app.findViewById(R.id.title_add).performClick();
		// The title button takes the courier off work. The off-work dialog counts the one order
		// taken today.
		waitFor(() -> DialogShutDown.mInstance != null && "1".equals(text(DialogShutDown.mInstance, R.id.tv_order_number)));
		assertFalse(LoginManager.getInstance(app).isWork());
		assertEquals(false, serverCourier("onWork"));
		long later = order(lat + 0.001, lng, null);
		long created = System.currentTimeMillis();
		// Waits for a poll sent after the new order was created and then finished. No rob row
		// after it shows that off-work polls bring no offers.
		waitFor(() -> app.isGetSendInfo && app.HEART_SEND_TIME > created);
		run(1100);
		assertEquals(0, robRows());

		// Going back on work must set the flag at both ends, and the next poll brings the waiting
		// order.
		DialogShutDown.mInstance.findViewById(R.id.tv_up_line).performClick();
		waitFor(() -> DialogShutDown.mInstance == null);
		assertTrue(LoginManager.getInstance(app).isWork());
		assertEquals(true, serverCourier("onWork"));
		waitFor(() -> robRows() == 1);
		assertEquals("客户位置:人民南路" + later, text(rob().getAdapter().getView(0, null, rob()), R.id.tv_addr));
	}

	@Test
	public void positionReachesMapStoreAndServer() throws Exception {
		loggedIn("13900080012", 2);
		// Moves the fix by 0.01 and 0.02 degree. The new position must reach the server, the map's
		// location layer and the stored login data.
		at(lat + 0.01, lng + 0.02);
		waitFor(() -> Math.abs((Double) serverCourier("lat") - (lat + 0.01)) < 1e-9);
		assertEquals(lng + 0.02, (Double) serverCourier("lng"), 1e-9);
		assertEquals(lat + 0.01, map().getLocationData().latitude, 1e-9);
		assertEquals(lng + 0.02, map().getLocationData().longitude, 1e-9);
		LoginManager stored = LoginManager.getInstance(app);
		// The stored latitude is rounded half up to 5 decimal places.
		assertEquals(new BigDecimal(lat + 0.01).setScale(5, BigDecimal.ROUND_HALF_UP), stored.getX());
		// The stored address drops the province and city at the start of the geocoder's line.
		assertEquals("武侯区人民南路四段1号", stored.getAddress());
		assertEquals("成都市", stored.getCity());
	}

	@Test
	public void heartbeatRunsAtTheMasterDataInterval() throws Exception {
		loggedIn("13900080013", 2);
		// The master data sets a 60 s heartbeat interval.
		assertEquals(60, CacheData.getInstance().getMst_data().keepHeartTime.getTm().intValue());
		// 58 s since the last heartbeat: none yet
		app.HEART_ON_LINE_TIME = System.currentTimeMillis() - 58 * 1000;
		long before = (Long) serverCourier("seen");
		run(1200);
		// 58 s plus the 1.2 s run is still under 60 s, so the server's last-seen time must not
		// move.
		assertEquals(before, serverCourier("seen"));
		// 61 s is past the interval, so the next check sends a heartbeat.
		app.HEART_ON_LINE_TIME = System.currentTimeMillis() - 61 * 1000;
		waitFor(() -> (Long) serverCourier("seen") > before);
	}

	@Test
	public void offlineMapDownloadStartsForTheCityOnlyOnWifi() throws Exception {
		loggedIn("13900080014", 2);
		MKOfflineMap offline = (MKOfflineMap) get(app, "mOffline");
		// City 75 has no offline map task before Wi-Fi and a located city.
		assertNull(offline.getUpdateInfo(75));
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Makes the active network Wi-Fi, which the download needs. The next fix, geocoded to city
		// 75, then starts it.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		at(lat, lng);
		waitFor(() -> offline.getUpdateInfo(75) != null);
		assertEquals("成都市", offline.getUpdateInfo(75).cityName);
	}

	@Test
	public void positionFixedBeforeLoginIsReportedOnLogin() throws Exception {
		useServer();
		courier = registerCourier("13900080015");
		app = start();
		at(lat, lng);
		// the fixes the app asks for on its start come and go before the courier logs in
		run(3000);
		login("13900080015");
		waitFor(() -> serverCourier("lat") != null);
		long no = order(lat + 0.001, lng, null);
		waitFor(() -> robRows() == 1);
		assertEquals("客户位置:人民南路" + no, text(rob().getAdapter().getView(0, null, rob()), R.id.tv_addr));
	}

	@Test
	public void pollGoesOnAfterTheAppWasInTheBackground() throws Exception {
		loggedIn("13900080016", 2);
		// Reads AppHost's static activity controller to drive the activity's life cycle.
		ActivityController<?> controller = (ActivityController<?>) get(AppHost.class, "controller");
		// the courier leaves the app while a poll is on its way
		waitFor(() -> app.isGetSendInfo && System.currentTimeMillis() - app.HEART_SEND_TIME < 2000);
		// The server object's monitor is held while the send time is zeroed, the poll finishes and
		// the activity is paused and stopped.
		synchronized (get(AppHost.class, "server")) {
			app.HEART_SEND_TIME = 0;
			waitFor(() -> !app.isGetSendInfo);
			controller.pause().stop();
		}
		run(500);
		controller.restart().resume();
		long no = order(lat + 0.001, lng, null);
		// After restart and resume, polling must pick up a new order.
		waitFor(() -> robRows() == 1);
		assertEquals("客户位置:人民南路" + no, text(rob().getAdapter().getView(0, null, rob()), R.id.tv_addr));
	}

	// ---------------------------------------------------------------- helpers

	/** n customer orders nearby, each robbed from its row on the rob tab; their numbers. */
	private long[] grabbed(int n) throws Exception {
		long[] no = new long[n];
		for (int i = 0; i < n; i++) {
			// The orders lie 0.001 degree apart going north. The numbers come back in creation
			// order, which need not be the order they were robbed in.
			no[i] = order(lat + 0.001 * (i + 1), lng, null);
		}
		for (int i = 0; i < n; i++) {
			((RadioButton) app.findViewById(R.id.rb_rob)).setChecked(true);
			final int left = n - i;
			// Each round waits for n - i rows left, robs row 0, then waits for i + 1 waiting
			// orders. For n = 3 that is 3, 2, then 1 rob row.
			waitFor(() -> robRows() == left);
			rob().getAdapter().getView(0, null, rob()).findViewById(R.id.tv_distance).performClick();
			final int taken = i + 1;
			waitFor(() -> waitRows().getCount() == taken);
		}
		return no;
	}

	/** The message of the next customer-event alert, which the courier then closes with 确定. */
	private static String alert() {
		// Only alerts titled 提醒 count, so other alerts such as the overdue one are not taken for
		// customer events.
		waitFor(() -> topDialog() instanceof DialogCustomAlert && "提醒".equals(((DialogCustomAlert) topDialog()).getTitle()));
		DialogCustomAlert alert = (DialogCustomAlert) topDialog();
		// The left button offers the order history. The right one closes the alert before its
		// message is returned.
		assertEquals("查看历史订单", ((TextView) alert.findViewById(R.id.leftbtn)).getText().toString());
		alert.findViewById(R.id.rightbtn).performClick();
		return alert.getMessage().toString();
	}

	/** A courier of company compId registered, the app started, logged in, located, and the server holding the position. */
	private void loggedIn(String phone, int compId) throws Exception {
		useServer();
		courier = registerCourier(phone, compId);
		app = start();
		// the app's first players fail a call made in the wrong state, as a device's do
		for (String player : new String[] {"player_Rob", "player_Call"}) {
			// ASSERT makes the shadow players fail on any call in the wrong state, as a device's
			// players do.
			shadowOf((MediaPlayer) get(MediaPlayerTool.getInstance(app), player))
					.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		}
		login(phone);
		at(lat, lng);
		// Waits until the server has the courier's position, since offers are matched to it.
		waitFor(() -> serverCourier("lat") != null);
	}

	/** The device's position fix, with the address the geocoder gives for it (Chengdu, city code 75). */
	private void at(double latitude, double longitude) {
		Address a = new Address(Locale.CHINA);
		a.setAdminArea("四川省");
		a.setLocality("成都市");
		a.setAddressLine(0, "四川省成都市武侯区人民南路四段1号");
		// The postal code is what the offline map test reads as the city code.
		a.setPostalCode("75");
		// Sets the geocoder's answer before the fix, so the address the app looks up for this fix
		// is always this one.
		shadowOf(SDKInitializer.getGeocoder()).setFromLocation(Collections.singletonList(a));
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(latitude);
		l.setLongitude(longitude);
		l.setAccuracy(10);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	/** A customer's order at the position, designated to crId when not null; its number. */
	private long order(double x, double y, String crId) throws Exception {
		JsonNode o = call("POST", "/dev/orders", "{\"name\":\"张三\",\"tel\":\"13811112222\",\"addr\":\"人民南路\",\"x\":"
				+ x + ",\"y\":" + y + (crId == null ? "" : ",\"crId\":\"" + crId + "\"") + "}");
		// The number is read with asLong, and orders() is then looked up with it boxed as a Long.
		long no = o.get("order").asLong();
		// the address names the order, so rows can be told apart
		set(orders().get(no), "addr", "人民南路" + no);
		return no;
	}

	private ListView rob() {
		return (ListView) app.findViewById(R.id.rob_list);
	}

	/** The rob rows the courier sees: none while the list is hidden behind its empty panel. */
	private int robRows() {
		// A hidden list can still hold stale rows, so its count is used only while it is visible.
		return rob().getVisibility() == View.VISIBLE ? rob().getAdapter().getCount() : 0;
	}

	private XListView waitTake() {
		return (XListView) app.findViewById(R.id.wait_take_list);
	}

	/** The wait-take rows, without the list's pull header and footer. */
	private android.widget.ListAdapter waitRows() {
		// Unwraps the XListView's header adapter, so positions start at 0 with the first order and
		// the count excludes the header and footer.
		return ((android.widget.HeaderViewListAdapter) waitTake().getAdapter()).getWrappedAdapter();
	}

	private BaiduMap map() {
		return ((MapView) app.findViewById(R.id.mapView)).getMap();
	}

	private static String text(MainActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Whether the tool's player (player_Rob or player_Call) starts playing within 3 s. */
	private boolean playing(String player) {
		// Waits up to 3 s, since the players start asynchronously.
		return runUntil(() -> ((MediaPlayer) get(MediaPlayerTool.getInstance(app), player)).isPlaying(), 3000);
	}

	private static void waitFor(Callable<Boolean> condition) {
		// Eight seconds of simulated time, then the test fails with "timed out".
		assertTrue("timed out", runUntil(condition, 8000));
	}

	@SuppressWarnings("unchecked")
	private static Map<Object, Object> orders() throws Exception {
		// Reads the orders map from AppHost's static server by reflection. The map holds the live
		// objects, so set() on them changes what the server sees.
		return (Map<Object, Object>) get(get(AppHost.class, "server"), "orders");
	}

	private static Object serverOrder(long no, String field) throws Exception {
		return get(orders().get(no), field);
	}

	@SuppressWarnings("unchecked")
	private Object serverCourier(String field) throws Exception {
		// The couriers map is keyed by courier id. A missing courier gives a null object, and then
		// field() fails.
		return get(((Map<Object, Object>) get(get(AppHost.class, "server"), "couriers")).get(courier), field);
	}

	private static Field field(Object o, String name) throws Exception {
		// Given a Class, the search starts there and the field is treated as static. Otherwise it
		// starts at the object's class. Either way it walks up the superclasses, so fields
		// declared in a parent are found too.
		for (Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look further up
			}
		}
		// Reached only when no class in the chain declares the name.
		throw new NoSuchFieldException(name);
	}

	private static Object get(Object o, String name) throws Exception {
		// A null receiver reads the static field when o is a Class.
		return field(o, name).get(o instanceof Class ? null : o);
	}

	private static void set(Object o, String name, Object value) throws Exception {
		// As with get, a Class target writes the static field. This is how freshProcess clears the
		// singletons.
		field(o, name).set(o instanceof Class ? null : o, value);
	}
}
