/*
 * Drives the courier app's login-side flows end to end under Robolectric: each test starts
 * MainActivity through AppHost, works the dialogs by typing into fields and tapping views, then
 * checks what the app stored, showed as a tip and sent to the server. Tests that need a courier
 * first register one over HTTP at the server from useServer, and only then log in through the
 * login dialog. Dialogs are reached through their static mInstance fields, and a null instance is
 * how a test sees that a dialog closed. The private helpers at the end type, tap, touch, let
 * looper time pass without real waiting, and read stored master data straight from the database.
 */
package com.mivalio.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivalio.worker.View.SectionBar;
import com.mivalio.worker.mst.model.MasterDataDto;
import com.mivalio.worker.net.ConnectServer;
import com.mivalio.worker.utils.CacheData;
import com.mivalio.worker.utils.Kuaidi_WorkerDB;
import com.mivalio.worker.utils.LoginManager;
import com.mivalio.worker.utils.MapperUtil;
import com.mivalio.worker.utils.MyApplication;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** First run, login, agreement, registration, logout and exit, from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest extends AppHost {

	@Test
	public void firstRunShowsLoginWithPhoneAndCodeFields() {
		// Needs no courier: right after start the login dialog is already up with both input
		// fields.
		start();
		assertTrue(DialogLogin.mInstance.isShowing());
		assertNotNull(DialogLogin.mInstance.findViewById(R.id.et_phone));
		assertNotNull(DialogLogin.mInstance.findViewById(R.id.et_pass));
	}

	@Test
	public void firstRunStoresBundledMasterDataShowsGuideOnceAndLaterStartReadsTheDatabase() throws Exception {
		useServer();
		registerCourier("13900002222");
		// Built directly instead of with start() so this first activity can be destroyed by hand
		// before the second launch.
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		run(300);
		LoginManager manager = LoginManager.getInstance(first.get());
		assertEquals(ConnectServer.app_version, manager.getAppVerson());
		// A first run with nothing stored has master data version 1 with nine companies, in memory
		// and as the one database row.
		assertEquals("1", manager.getMstVerson().toString());
		assertEquals(1, CacheData.getInstance().getMst_data().ver.intValue());
		assertEquals(9, CacheData.getInstance().getMst_data().expComp.size());
		assertEquals(1, storedMasterData(first.get()).ver.intValue());
		// the guide: three pages, swiped to the last, whose picture closes it
		ViewPager pager = (ViewPager) DialogGuidePage.mInstance.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		closeGuide();
		// Closing the guide nulls its static instance, which is how the test knows it is gone.
		assertNull(DialogGuidePage.mInstance);
		assertTrue(DialogLogin.mInstance.isShowing());
		// the server sends newer master data with the login's reply; it is stored
		login("13900002222");
		assertEquals("2", manager.getMstVerson().toString());
		// Destroying the first activity makes the next start a fresh launch over the same stored
		// state.
		first.pause().stop().destroy();

		MainActivity app = start();
		// the running application holds the live activity alone, which its exit finishes
		assertEquals(Collections.singletonList(app), MyApplication.getInstance(app).activities);
		// The second launch reads version 2 back from the database and shows neither guide nor
		// login, since the earlier login is still stored.
		assertEquals(2, CacheData.getInstance().getMst_data().ver.intValue());
		assertEquals(2, storedMasterData(app).ver.intValue());
		assertNull(DialogGuidePage.mInstance);
		assertNull(DialogLogin.mInstance);
		assertTrue(LoginManager.getInstance(app).isLogin());
	}

	@Test
	public void loginStoresTheServersCourier() throws Exception {
		useServer();
		String id = registerCourier("13900001111");
		// the courier has a head picture, and holds an order to deliver, which the home list polls for
		JsonNode head = call("POST", API + "/ulp/g/" + id, "{\"largeIcon\":\"AAAA\",\"smallIcon\":\"AAAA\"}").get("content");
		call("POST", API + "/rcrl/g/" + id, "{\"x\":30.66,\"y\":104.06}");
		JsonNode order = call("POST", "/dev/orders", "{\"name\":\"张三\",\"tel\":\"13700000000\",\"addr\":\"天府大道1号\","
				+ "\"x\":30.661,\"y\":104.061,\"crId\":\"" + id + "\"}");
		call("POST", API + "/so/rev/g/" + id, "{\"ID\":\"" + order.get("ID").asText() + "\",\"order\":"
				+ order.get("order").asLong() + "}");
		MainActivity app = start();
		login("13900001111");
		LoginManager manager = LoginManager.getInstance(app);
		assertTrue(manager.isLogin());
		assertEquals(id, manager.getUserId());
		assertEquals("王五", manager.getUserName());
		assertEquals(2, manager.getCompanyId().intValue());
		assertEquals("13900001111", manager.getUserTel());
		assertEquals(head.get("largeIcon").asText(), manager.getBigHeadUrl());
		assertEquals(head.get("smallIcon").asText(), manager.getSmallHeadUrl());
		// The tip together with no dialog on top means the home screen is what shows.
		assertEquals("登录成功", tip());
		assertNull(topDialog());
		final TextView badge = (TextView) app.findViewById(R.id.tv_tips);
		// The badge is filled by the app's polling after login, so the test waits up to 5 s of
		// looper time for it to read 1, the one order set up above.
		assertTrue(runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "1".equals(badge.getText().toString());
			}
		}, 5000));
		assertEquals(View.VISIBLE, badge.getVisibility());
	}

	@Test
	public void getCodeWarnsOnBadPhonesAndCountsDownSixtySeconds() throws Exception {
		useServer();
		start();
		Dialog login = DialogLogin.mInstance;
		// With no phone typed, get-code only shows a tip; a 10-digit number gets a different tip
		// and the button stays enabled.
		tap(login, R.id.tv_get_pass);
		assertEquals("请输入手机号", tip());
		type(login, R.id.et_phone, "1230000111");
		tap(login, R.id.tv_get_pass);
		assertEquals("请输入正确的手机号", tip());
		final TextView button = (TextView) login.findViewById(R.id.tv_get_pass);
		assertTrue(button.isEnabled());
		type(login, R.id.et_phone, "16900003333");
		tap(login, R.id.tv_get_pass);
		// A valid number disables the button at once; the text first reads 59 only after the
		// server has answered.
		assertFalse(button.isEnabled());
		assertTrue(runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "59".equals(button.getText().toString());
			}
		}, 5000));
		// The server's code has four characters.
		assertEquals(4, smsCode("16900003333").length());
		// From 59, 58 more seconds of looper time bring the count to 1, and one further second
		// restores the label and enables the button.
		later(58000);
		assertEquals("1", button.getText().toString());
		assertFalse(button.isEnabled());
		later(1000);
		assertEquals("获取验证码", button.getText().toString());
		assertTrue(button.isEnabled());
	}

	@Test
	public void wrongCodeShowsTheServersMessageAndStaysOnLogin() throws Exception {
		useServer();
		registerCourier("13900004444");
		MainActivity app = start();
		Dialog login = DialogLogin.mInstance;
		type(login, R.id.et_phone, "13900004444");
		final TextView button = (TextView) login.findViewById(R.id.tv_get_pass);
		tap(login, R.id.tv_get_pass);
		// the countdown starts once the server has sent the new code
		assertTrue(runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "59".equals(button.getText().toString());
			}
		}, 5000));
		String code = smsCode("13900004444");
		// Picks a four-digit code that differs from the one sent: 1111 when the real code is 0000,
		// else 0000.
		type(login, R.id.et_pass, code.equals("0000") ? "1111" : "0000");
		// Submit is enabled, so the rejection that follows comes from the server's reply, not from
		// a local check.
		assertTrue(login.findViewById(R.id.tv_submit).isEnabled());
		tap(login, R.id.tv_submit);
		assertTrue(runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "验证码错误或已过期".equals(tip());
			}
		}, 5000));
		// After the error the same dialog instance stays open and no login is stored.
		assertTrue(login.isShowing());
		assertEquals(login, DialogLogin.mInstance);
		assertFalse(LoginManager.getInstance(app).isLogin());
	}

	@Test
	public void agreementOpensFromLoginAndLoadsItsAddress() {
		start();
		// On a first run the guide is open as well and is closed before the login dialog is
		// worked.
		closeGuide();
		tap(DialogLogin.mInstance, R.id.tv_agreement);
		DialogAgreement agreement = DialogAgreement.mInstance;
		assertTrue(agreement.isShowing());
		assertEquals("用户协议", text(agreement, R.id.title_content));
		WebView page = (WebView) agreement.findViewById(R.id.webview);
		assertEquals(ConnectServer.URL_Agreement, shadowOf(page).getLastLoadedUrl());
		// Back from the title bar drops the agreement's instance and leaves the login dialog in
		// front.
		tap(agreement, R.id.title_back);
		assertNull(DialogAgreement.mInstance);
		assertTrue(DialogLogin.mInstance.isShowing());
	}

	@Test
	public void registrationInTwoStepsLogsTheNewCourierIn() throws Exception {
		useServer();
		MainActivity app = start();
		closeGuide();
		tap(DialogLogin.mInstance, R.id.tv_registered);
		Dialog one = DialogRegistOne.mInstance;
		assertTrue(one.isShowing());
		type(one, R.id.et_company_phone, "14800005555");
		tap(one, R.id.tv_get_pass);
		// sentCode waits until the server has a code for this phone, since the request from
		// get-code reaches it asynchronously.
		type(one, R.id.et_pass, sentCode("14800005555"));
		type(one, R.id.et_company_code, "B7");
		// Everything but the company is filled, and Next stays disabled until one is picked.
		assertFalse(one.findViewById(R.id.tv_next).isEnabled());
		// the company list, sorted by code, with its letter index bar
		tap(one, R.id.tv_company_name);
		final DialogCompanyList companies = DialogCompanyList.mInstance;
		final ListView list = (ListView) companies.findViewById(R.id.list);
		// The list is filled asynchronously, so the wait is for an adapter and at least one
		// laid-out row.
		assertTrue(runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getChildCount() > 0;
			}
		}, 5000));
		assertEquals(9, list.getAdapter().getCount());
		SectionBar bar = (SectionBar) companies.findViewById(R.id.index);
		TextView letter = (TextView) companies.findViewById(R.id.tv_info);
		// The touch lands at 18.5/26 of the bar's height, the middle of the 19th of 26 slots,
		// which the bar shows as S.
		touch(bar, MotionEvent.ACTION_DOWN, 18.5f / 26);
		assertEquals("S", letter.getText().toString());
		assertEquals(View.VISIBLE, letter.getVisibility());
		run(100);
		assertEquals(2, list.getFirstVisiblePosition());
		touch(bar, MotionEvent.ACTION_UP, 18.5f / 26);
		assertEquals(View.INVISIBLE, letter.getVisibility());
		// getChildAt counts visible children only, so adapter position 3 becomes child 3 - 2 = 1
		// when row 2 is first visible.
		View shunfeng = list.getChildAt(3 - list.getFirstVisiblePosition());
		assertEquals("顺丰速运", ((TextView) shunfeng.findViewById(R.id.tv_name)).getText().toString());
		// Picking the row closes the list, writes its name into step one and enables Next.
		list.performItemClick(shunfeng, 3, 0);
		run(100);
		assertFalse(companies.isShowing());
		assertEquals("顺丰速运", text(one, R.id.tv_company_name));
		assertTrue(one.findViewById(R.id.tv_next).isEnabled());
		tap(one, R.id.tv_next);
		// Step two opens only once the server has answered step one.
		assertTrue(runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return DialogRegistTwo.mInstance != null && DialogRegistTwo.mInstance.isShowing();
			}
		}, 5000));
		// step two: the courier
		Dialog two = DialogRegistTwo.mInstance;
		type(two, R.id.et_user_name, "赵六");
		type(two, R.id.et_user_card_id, "110101199001011234");
		type(two, R.id.et_user_phone, "19900005555");
		tap(two, R.id.tv_get_pass);
		type(two, R.id.et_pass, sentCode("19900005555"));
		assertTrue(two.findViewById(R.id.tv_finish).isEnabled());
		tap(two, R.id.tv_finish);
		final LoginManager manager = LoginManager.getInstance(app);
		// Registration ends logged in; after the wait, the server is asked for the new courier to
		// confirm the name, step one's phone and company 2.
		assertTrue(runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return manager.isLogin();
			}
		}, 5000));
		run(100);
		assertEquals("注册成功", tip());
		assertEquals("赵六", manager.getUserName());
		assertEquals(2, manager.getCompanyId().intValue());
		assertNull(topDialog());
		JsonNode courier = call("POST", API + "/gcrir/g/" + manager.getUserId(), "{}").get("content");
		assertEquals("赵六", courier.get("name").asText());
		assertEquals("14800005555", courier.get("stTel").asText());
		assertEquals(2, courier.get("comp").asInt());
	}

	@Test
	public void logoutFromSettingsTellsTheServerAndShowsLogin() throws Exception {
		useServer();
		registerCourier("13900006666");
		MainActivity app = start();
		closeGuide();
		login("13900006666");
		String id = LoginManager.getInstance(app).getUserId();
		// Home menu, then settings, then logout; each of these dialogs must be gone when the login
		// dialog returns.
		app.findViewById(R.id.title_menu).performClick();
		tap(DialogHomeMenu.mInstance, R.id.tv_setting);
		tap(DialogSetting.mInstance, R.id.tv_login_out);
		assertTrue(runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return DialogLogin.mInstance != null && DialogLogin.mInstance.isShowing();
			}
		}, 5000));
		assertFalse(LoginManager.getInstance(app).isLogin());
		assertNull(DialogSetting.mInstance);
		assertNull(DialogHomeMenu.mInstance);
		assertEquals("已退出登录", tip());
		// The server is asked with the old courier id and must answer rs 4, the check that the
		// logout reached it.
		assertEquals(4, call("POST", API + "/gtordcnt/g/" + id, "{}").get("rs").asInt());
	}

	@Test
	public void backOnLoginAsksAndConfirmingClosesTheApp() {
		MainActivity app = start();
		closeGuide();
		// Without shifting the start time, a back press this soon after start would raise no alert
		// and the ask below would be null.
		pastStartUp();
		DialogLogin.mInstance.onBackPressed();
		DialogCustomAlert ask = DialogCustomAlert.mInstance;
		assertEquals("是否要退出？", text(ask, R.id.message));
		// The left button cancels: login stays and the activity is not finishing; the second back
		// press raises a fresh alert, whose right button confirms.
		tap(ask, R.id.leftbtn);
		assertTrue(DialogLogin.mInstance.isShowing());
		assertFalse(app.isFinishing());
		DialogLogin.mInstance.onBackPressed();
		tap(DialogCustomAlert.mInstance, R.id.rightbtn);
		// Confirming finishes the activity and leaves no dialog showing.
		assertTrue(app.isFinishing());
		assertNull(topDialog());
	}

	@Test
	public void backOnHomeAsksAndConfirmingClosesTheApp() throws Exception {
		useServer();
		registerCourier("13900007777");
		MainActivity app = start();
		closeGuide();
		login("13900007777");
		pastStartUp();
		// The same exit question, raised by the activity's own back handling on the home screen
		// after login.
		app.onBackPressed();
		DialogCustomAlert ask = DialogCustomAlert.mInstance;
		assertTrue(ask.isShowing());
		assertEquals("是否要退出？", text(ask, R.id.message));
		tap(ask, R.id.rightbtn);
		assertTrue(app.isFinishing());
		assertNull(topDialog());
	}

	/** Swipes the guide to its last page and taps its picture. */
	private static void closeGuide() {
		ViewPager pager = (ViewPager) DialogGuidePage.mInstance.findViewById(R.id.pager);
		View screen = DialogGuidePage.mInstance.getWindow().getDecorView();
		// The bitmap is sized to the guide's window and serves only as a drawing target; nothing
		// reads it back.
		Canvas frame = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
		// One drag per page after the first: with 3 pages, two drags reach index 2.
		for (int i = 1; i < pager.getAdapter().getCount(); i++) {
			pager.beginFakeDrag();
			// A drag of 60% of the width is enough for the release to settle on the next page,
			// which the check after the loop confirms.
			pager.fakeDragBy(-pager.getWidth() * 0.6f);
			pager.endFakeDrag();
			// the screen's frames while the pager settles on the next page
			for (int f = 0; f < 10; f++) {
				// Ten 50 ms steps give each page 500 ms of looper time to settle.
				later(50);
				screen.draw(frame);
			}
		}
		assertEquals(pager.getAdapter().getCount() - 1, pager.getCurrentItem());
		View page = null;
		// The pager keeps neighbouring pages as children too, so each is checked and the one whose
		// image has a click listener is tapped.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).findViewById(R.id.img).hasOnClickListeners()) {
				page = pager.getChildAt(i);
			}
		}
		page.findViewById(R.id.img).performClick();
		// Lets the close run on the looper before the caller checks the instance.
		run(100);
	}

	private static MasterDataDto storedMasterData(MainActivity app) {
		// Reads the data column of every row; exactly one row is required, so a second stored copy
		// fails the test.
		Cursor c = Kuaidi_WorkerDB.getInstance(app).getReadableDatabase()
				.rawQuery("SELECT " + Kuaidi_WorkerDB.DATA + " FROM " + Kuaidi_WorkerDB.TABLE_NAME, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		String data = c.getString(0);
		c.close();
		return MapperUtil.JsonToT(null, data, MasterDataDto.class);
	}

	private static void touch(View v, int action, float at) {
		long now = SystemClock.uptimeMillis();
		// at is a fraction of the view's height and x is its centre, so 0.5 touches the middle.
		MotionEvent e = MotionEvent.obtain(now, now, action, v.getWidth() / 2f, v.getHeight() * at, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** The code the server sent to a phone that had none before. */
	private static String sentCode(final String phone) throws Exception {
		// Until the server has made the code, the lookup fails, which runUntil counts as not yet.
		assertTrue(runUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return smsCode(phone) != null;
			}
		}, 5000));
		return smsCode(phone);
	}

	/** Lets app time pass on the main looper without real waiting (no server round trip in it). */
	private static void later(long ms) {
		// Looper time only, in 50 ms steps: 58000 ms is 1160 steps with no sleeping.
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/**
	 * setText fires the field's text watchers just as typing would, so buttons that enable on
	 * input react.
	 */
	private static void type(Dialog d, int id, String s) {
		((EditText) d.findViewById(id)).setText(s);
	}

	private static void tap(Dialog d, int id) {
		// performClick runs the listener at once; work it posts to the looper needs run or later
		// afterwards.
		d.findViewById(id).performClick();
	}
}
