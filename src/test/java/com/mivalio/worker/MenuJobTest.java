/*
 * Drives the home menu of the logged-in app under Robolectric and checks each screen it opens
 * against what the test server holds. Private helpers set up server data through the server's API
 * before or after login: a registered courier, taken and paid orders, and a bound card. Other
 * helpers find dialogs, rows and images on screen. Each test registers a courier first when it
 * needs data in place before the app logs in; otherwise loggedIn registers one itself. Waits poll
 * the main looper through the inherited runUntil, so asynchronous loads are asserted only after
 * they land.
 */
package com.mivalio.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baidu.mapapi.SDKInitializer;
import com.mivalio.worker.View.MyRatingBar;
import com.mivalio.worker.View.XListView;
import com.mivalio.worker.net.ConnectServer;
import com.mivalio.worker.utils.LoginManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The home menu and the screens it opens, logged in, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobTest extends AppHost {

	/**
	 * Static because JUnit makes a new instance for each test; the counter gives every
	 * registration its own phone number. courier and phone stay null until registered() runs.
	 */
	private static int phoneSeq = 0;
	private String courier, phone;

	/** A fresh courier, registered at the server. */
	private void registered() throws Exception {
		useServer();
		// A four-digit zero-padded suffix after seven fixed digits makes an eleven-digit number,
		// and the pre-increment means the first one ends in 0001.
		phone = String.format("1370900%04d", ++phoneSeq);
		courier = registerCourier(phone);
	}

	/** The app started and the courier (a fresh one unless registered) logged in. */
	private MainActivity loggedIn() throws Exception {
		// When a test has already called registered() to seed server data, the same courier and
		// phone are reused so the login sees that data.
		if (courier == null) {
			registered();
		}
		MainActivity app = start();
		login(phone);
		return app;
	}

	/** Calls the app's API as the logged-in courier. */
	private JsonNode api(String op, String body) throws Exception {
		// Every op is posted under the courier's id, so the calls act on this courier's account
		// and orders.
		return call("POST", API + "/" + op + "/g/" + courier, body);
	}

	/** An order the courier took and has not collected yet: its {ID, order} reference. */
	private String takenOrder() throws Exception {
		// Reports the courier's position first, so the order created next, about 0.001 degree away
		// and designated to this courier, is close enough to be taken.
		api("rcrl", "{\"x\":30.66,\"y\":104.06}");
		JsonNode o = call("POST", "/dev/orders", "{\"name\":\"李四\",\"tel\":\"13500000000\","
				+ "\"addr\":\"天府大道1号\",\"x\":30.661,\"y\":104.061,\"crId\":\"" + courier + "\"}");
		// The reference is a JSON fragment without braces, so callers wrap it or extend it with
		// more fields, as paidOrder does with the price. The order number is kept last and
		// unquoted.
		String ref = "\"ID\":\"" + o.get("ID").asText() + "\",\"order\":" + o.get("order").asText();
		api("so/rev", "{" + ref + "}");
		return ref;
	}

	/**
	 * An order the courier took and collected, paid online by the customer with these ratings:
	 * income on the courier's account, a row in the history.
	 */
	private void paidOrder(int price, int grade, int speed, int attitude) throws Exception {
		String ref = takenOrder();
		// Sets the collected price on the taken order before the customer side pays it.
		api("so/qfo/r", "{" + ref + ",\"price\":" + price + "}");
		// Takes the text after the last colon of the reference, which is the bare order number, to
		// build the pay path. This works only because takenOrder puts the order field last.
		call("POST", "/dev/orders/" + ref.substring(ref.lastIndexOf(':') + 1) + "/pay",
				"{\"method\":\"online\",\"grade\":" + grade + ",\"speed\":" + speed + ",\"attitude\":" + attitude + "}");
	}

	/** The courier's card at the server, as bound earlier. */
	private void bindCard(String bankId, String province, String city) throws Exception {
		// Every call sends the same holder and card number, so only bank, province and city vary
		// between tests.
		api("bcrb", "{\"uname\":\"王五\",\"cardNo\":\"6222020200112233445\",\"bankId\":\"" + bankId
				+ "\",\"province\":\"" + province + "\",\"city\":\"" + city + "\"}");
	}

	/** A small 80x40 JPEG, as a camera or photo app leaves it. */
	private static File photo(File file) throws Exception {
		// 80x40 differs from the default head's size, so shows(..., 80, 40) can tell the uploaded
		// picture apart.
		Bitmap b = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		// Creates the folder first because a camera's output path may point into a directory that
		// does not exist yet.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		b.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
		return file;
	}

	private static DialogHomeMenu openMenu(MainActivity app) {
		// Opens the menu from the title bar. The short run lets the dialog show before its static
		// instance is read.
		app.findViewById(R.id.title_menu).performClick();
		run(100);
		return DialogHomeMenu.mInstance;
	}

	/** The showing dialog of this class, if any. */
	private static Dialog shown(Class<?> type) {
		// getShownDialogs also lists dialogs that have since closed, so isShowing filters them
		// out. The first open dialog of the type wins, and null means none is open.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (type.isInstance(d) && d.isShowing()) {
				return d;
			}
		}
		return null;
	}

	/** The image view shows a picture of this size (the default head is another). */
	private static boolean shows(ImageView v, int width, int height) {
		// Anything other than a BitmapDrawable, such as a resource placeholder, counts as not
		// showing the picture.
		Bitmap b = v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
		return b != null && b.getWidth() == width && b.getHeight() == height;
	}

	/** Rows of data in the list, without its pull header and footer. */
	private static int rows(ListView list) {
		// For example, a page of 10 records in an XListView with one header and one footer has an
		// adapter count of 12 and gives 10.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Taps the row whose name is this. */
	private static void pick(ListView list, String name) {
		// Index i runs over the adapter, so for lists with headers it is the list position, which
		// is what performItemClick expects. Each row is inflated afresh to read its tv_name.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(text(list.getAdapter().getView(i, null, list), R.id.tv_name))) {
				list.performItemClick(null, i, 0);
				run(100);
				return;
			}
		}
		// Fails the test instead of returning, so a missing entry shows up as a clear assertion.
		throw new AssertionError("no row " + name);
	}

	/** Scrolls to the end of the list and taps its footer. */
	private static void loadMore(XListView list) {
		// Scrolling to the last position first lets the footer be laid out before its clickable
		// parent is tapped.
		list.setSelection(list.getCount() - 1);
		run(100);
		((View) list.findViewById(R.id.xlistview_footer_content).getParent()).performClick();
	}

	private static byte[] read(File f) throws Exception {
		return Files.readAllBytes(f.toPath());
	}

	/** The rating a MyRatingBar draws. */
	private static float rating(Dialog d, int id) throws Exception {
		// Reads the private mRating field by reflection to get the value the bar draws. The field
		// must exist on MyRatingBar itself, because getDeclaredField does not search superclasses.
		Field f = MyRatingBar.class.getDeclaredField("mRating");
		f.setAccessible(true);
		return f.getFloat(d.findViewById(id));
	}

	private static boolean until(Callable<Boolean> c) {
		// Five seconds of simulated run time, after which the caller's assertTrue fails.
		return runUntil(c, 5000);
	}

	@Test
	public void menuShowsCourierAndHeadOpensScreensAndShares() throws Exception {
		// Registers first so the head can be uploaded through the API before login, and the menu
		// then loads it on opening.
		registered();
		File cache = RuntimeEnvironment.getApplication().getCacheDir();
		// NO_WRAP keeps the Base64 free of line breaks, which would otherwise break the JSON
		// string it is spliced into.
		String jpeg = Base64.encodeToString(read(photo(new File(cache, "h.jpg"))), Base64.NO_WRAP);
		// The same JPEG goes up as both the large and the small icon. The server's answer gives
		// the small icon's path, which the menu is expected to use.
		String small = api("ulp", "{\"largeIcon\":\"" + jpeg + "\",\"smallIcon\":\"" + jpeg + "\"}")
				.get("content").get("smallIcon").asText();
		MainActivity app = loggedIn();
		DialogHomeMenu menu = openMenu(app);
		assertEquals("王五", text(menu, R.id.tv_name));
		final ImageView head = (ImageView) menu.findViewById(R.id.img_menu_head);
		assertTrue(until(() -> shows(head, 80, 40)));
		// The view's tag holds the URL it loaded, so this proves the picture came from the server
		// path and not from a local copy.
		assertEquals(ConnectServer.URL_IMG + small, head.getTag());

		// entries and screens are parallel arrays, and each entry must open the screen at the same
		// index.
		int[] entries = {R.id.rl_user_info, R.id.tv_account, R.id.tv_send_record, R.id.tv_indent_query, R.id.tv_price,
				R.id.tv_setting};
		Class<?>[] screens = {DialogUserInfo.class, DialogAccount.class, DialogSendRecord.class,
				DialogIndentQuery.class, DialogSinglePrice.class, DialogSetting.class};
		for (int i = 0; i < entries.length; i++) {
			menu.findViewById(entries[i]).performClick();
			Dialog screen = shown(screens[i]);
			assertNotNull(screens[i].getSimpleName(), screen);
			// Waits until any progress dialog has closed, so the screen's load has finished before
			// it is left with back.
			assertTrue(until(() -> shown(DialogProgress.class) == null));
			screen.findViewById(R.id.title_back).performClick();
			assertTrue(menu.isShowing());
		}

		menu.findViewById(R.id.tv_share).performClick();
		// Sharing goes through the system chooser. The chooser's EXTRA_INTENT carries the text
		// intent, whose text must name the courier's phone.
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(shared, shared.startsWith("我是快递员，工作电话" + phone + "，寄件请找我"));
	}

	@Test
	public void profileShowsCourierAndTakesNewHeadFromPhoto() throws Exception {
		MainActivity app = loggedIn();
		// Pays one order with grade 4, speed 5 and attitude 3, so the profile shows a count of 1
		// and those three ratings on its bars.
		paidOrder(12, 4, 5, 3);
		DialogHomeMenu menu = openMenu(app);
		menu.findViewById(R.id.rl_user_info).performClick();
		final DialogUserInfo info = DialogUserInfo.mInstance;
		// The profile fills in asynchronously, so the test waits for a non-empty name before it
		// compares fields.
		assertTrue(until(() -> text(info, R.id.tv_user_name).length() > 0));
		assertEquals("王五", text(info, R.id.tv_user_name));
		assertEquals(phone, text(info, R.id.tv_phone));
		assertEquals("顺丰速运", text(info, R.id.tv_company_name));
		assertEquals("1", text(info, R.id.tv_send_num));
		assertEquals(4f, rating(info, R.id.rt_total), 0);
		assertEquals(5f, rating(info, R.id.rt_speed), 0);
		assertEquals(3f, rating(info, R.id.rt_manner), 0);

		info.findViewById(R.id.img_head).performClick();
		DialogChangeHead.mInstance.findViewById(R.id.tv_Photo).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File jpeg = photo(new File(app.getCacheDir(), "photo.jpg"));
		// Delivers the picked file as the result of the ACTION_PICK request, as a gallery app
		// would.
		shadowOf(app).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
		assertTrue(until(() -> DialogHeadEditor.mInstance != null && DialogHeadEditor.mInstance.isShowing()));
		// Lets the editor lay out its image before the rotate button is tapped.
		run(200);
		DialogHeadEditor editor = DialogHeadEditor.mInstance;
		editor.findViewById(R.id.img_rorate).performClick();
		run(200);
		ImageView zoom = (ImageView) ((ViewGroup) editor.findViewById(R.id.id_img)).getChildAt(0);
		// Robolectric's shadow bitmap records how a bitmap was made in its description. That shows
		// the editor decoded the picked file and rotated it once, by 90 degrees.
		String shownInEditor = shadowOf(((BitmapDrawable) zoom.getDrawable()).getBitmap()).getDescription();
		assertTrue(shownInEditor, shownInEditor.contains(jpeg.getPath()) && shownInEditor.contains("rotate 90.0"));
		editor.findViewById(R.id.tv_ok).performClick();
		assertTrue(until(() -> !editor.isShowing()));
		final String small = api("gcrir", "{}").get("content").get("smallIcon").asText();
		final ImageView head = (ImageView) info.findViewById(R.id.img_head);
		final ImageView menuHead = (ImageView) menu.findViewById(R.id.img_menu_head);
		// After OK, both the profile head and the menu head must show the saved 240x240 picture,
		// not the 80x40 original.
		assertTrue(until(() -> shows(head, 240, 240) && shows(menuHead, 240, 240)));
		assertEquals(ConnectServer.URL_IMG + small, menuHead.getTag());
		assertEquals(ConnectServer.URL_IMG + small, head.getTag());
	}

	@Test
	public void cameraPhotoGoesToHeadEditor() throws Exception {
		MainActivity app = loggedIn();
		openMenu(app).findViewById(R.id.rl_user_info).performClick();
		// Without a mounted external storage state the camera path is not taken, so the test sets
		// it before tapping camera.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DialogUserInfo.mInstance.findViewById(R.id.img_head).performClick();
		DialogChangeHead.mInstance.findViewById(R.id.tv_camera).performClick();
		ShadowActivity.IntentForResult shot = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		// The app names the file the camera must write to. The test writes the photo there and
		// returns null data, as camera apps do when EXTRA_OUTPUT is given.
		File out = new File(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		photo(out);
		shadowOf(app).receiveResult(shot.intent, Activity.RESULT_OK, null);
		assertTrue(until(() -> DialogHeadEditor.mInstance != null && DialogHeadEditor.mInstance.isShowing()));
		ImageView zoom = (ImageView) ((ViewGroup) DialogHeadEditor.mInstance.findViewById(R.id.id_img)).getChildAt(0);
		String shownInEditor = shadowOf(((BitmapDrawable) zoom.getDrawable()).getBitmap()).getDescription();
		// The description shows the editor decoded the app's own output file with a sample size of
		// 4, and the change-head chooser closed once the result arrived.
		assertTrue(shownInEditor, shownInEditor.contains("head_img.PNG with options inSampleSize=4"));
		assertNull(shown(DialogChangeHead.class));
	}

	@Test
	public void galleryPhotoFromTheMediaStoreGoesToHeadEditorScaledDown() throws Exception {
		MainActivity app = loggedIn();
		final File jpeg = photo(new File(app.getCacheDir(), "gallery.jpg"));
		// the gallery's row names the file in its DATA column, which is not the resolver's second one
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			public boolean onCreate() {
				return true;
			}

			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				// Whatever the projection, the provider answers with one row. Its _ID of 7 matches
				// the URI picked below, and DATA is the third column.
				MatrixCursor row = new MatrixCursor(new String[] {MediaStore.Images.Media._ID,
						MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA});
				row.addRow(new Object[] {7, "gallery.jpg", jpeg.getPath()});
				return row;
			}

			public String getType(Uri uri) {
				return "image/jpeg";
			}

			// insert, delete and update are never used in this test and do nothing.
			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		});
		openMenu(app).findViewById(R.id.rl_user_info).performClick();
		DialogUserInfo.mInstance.findViewById(R.id.img_head).performClick();
		DialogChangeHead.mInstance.findViewById(R.id.tv_Photo).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(app).getNextStartedActivityForResult();
		// The content URI ends in id 7, the row the provider serves. The editor must resolve it to
		// the file path in DATA.
		Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
		shadowOf(app).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		assertTrue(until(() -> DialogHeadEditor.mInstance != null && DialogHeadEditor.mInstance.isShowing()));
		ImageView zoom = (ImageView) ((ViewGroup) DialogHeadEditor.mInstance.findViewById(R.id.id_img)).getChildAt(0);
		String shownInEditor = shadowOf(((BitmapDrawable) zoom.getDrawable()).getBitmap()).getDescription();
		assertTrue(shownInEditor, shownInEditor.contains(jpeg.getPath() + " with options inSampleSize=4"));
	}

	@Test
	public void accountShowsBalanceAndRecordsInPages() throws Exception {
		registered();
		bindCard("01", "四川省", "成都市");
		// Eleven paid orders of 1 to 11 come to 66. After the 30 withdrawal below, the balance is
		// 36, and the account holds 12 records: 11 incomes and 1 withdrawal.
		for (int i = 1; i <= 11; i++) {
			paidOrder(i, 5, 5, 5);
		}
		call("POST", "/dev/withdraw", "{\"crId\":\"" + courier + "\",\"amt\":30}");
		MainActivity app = loggedIn();
		openMenu(app).findViewById(R.id.tv_account).performClick();
		final DialogAccount account = DialogAccount.mInstance;
		final XListView list = (XListView) account.findViewById(R.id.list);
		// The first page holds 10 of the 12 records.
		assertTrue(until(() -> rows(list) == 10));
		assertEquals("￥36", text(account, R.id.tv_remain_gold));
		assertEquals(View.VISIBLE, account.findViewById(R.id.rl_record).getVisibility());
		// Position 0 is the pull header, so position 1 is the newest record: the withdrawal made
		// last. Position 2 is the income of 11 from the last paid order.
		View out = list.getAdapter().getView(1, null, list);
		assertEquals("金额：-30元", text(out, R.id.tv_money));
		assertEquals("提现", text(out, R.id.tv_type));
		assertEquals("处理中", text(out, R.id.tv_stat));
		View in = list.getAdapter().getView(2, null, list);
		assertEquals("金额：+11元", text(in, R.id.tv_money));
		assertEquals("订单收入", text(in, R.id.tv_type));

		// The second page adds the remaining 2 records. The footer then says there is nothing
		// more.
		loadMore(list);
		assertTrue(until(() -> rows(list) == 12));
		assertEquals(app.getString(R.string.xlistview_footer_hint_nomore),
				text(list, R.id.xlistview_footer_hint_textview));

		// Another 20 raises the balance to 56. A pull refresh must reset to the first page of 10,
		// with the new income on top.
		paidOrder(20, 5, 5, 5);
		pull(list);
		assertTrue(until(() -> rows(list) == 10 && text(account, R.id.tv_remain_gold).equals("￥56")));
		assertEquals("金额：+20元", text(list.getAdapter().getView(1, null, list), R.id.tv_money));
	}

	@Test
	public void accountEmptyAndNetworkErrorPanelsRetry() throws Exception {
		registered();
		bindCard("01", "四川省", "成都市");
		MainActivity app = loggedIn();
		openMenu(app).findViewById(R.id.tv_account).performClick();
		final DialogAccount account = DialogAccount.mInstance;
		final View empty = account.findViewById(R.id.RL_not_context), net = account.findViewById(R.id.RL_net);
		// A bound courier with no records sees the empty panel, not the list.
		assertTrue(until(() -> empty.getVisibility() == View.VISIBLE));

		String root = ConnectServer.URLROOT;
		// Port 1 on localhost has nothing listening, so the retry fails with a connection error
		// and the network-error panel shows. The finally restores the root so later calls and
		// tests reach the server again.
		ConnectServer.URLROOT = "http://127.0.0.1:1" + API;
		try {
			empty.performClick();
			assertTrue(until(() -> net.getVisibility() == View.VISIBLE));
		} finally {
			ConnectServer.URLROOT = root;
		}
		assertEquals(View.GONE, empty.getVisibility());
		// With a record now on the server, tapping the network panel retries and shows the list
		// with that single row.
		paidOrder(7, 5, 5, 5);
		net.performClick();
		final XListView list = (XListView) account.findViewById(R.id.list);
		assertTrue(until(() -> list.getVisibility() == View.VISIBLE && rows(list) == 1));
		assertEquals("￥7", text(account, R.id.tv_remain_gold));
	}

	@Test
	public void bankCardPrefilledThenRebound() throws Exception {
		registered();
		bindCard("01", "四川省", "成都市");
		MainActivity app = loggedIn();
		openMenu(app).findViewById(R.id.rl_user_info).performClick();
		final DialogUserInfo info = DialogUserInfo.mInstance;
		// The profile shows the bound state because bindCard ran before login.
		assertEquals("已绑定", text(info, R.id.tv_bank_band));
		info.findViewById(R.id.tv_bank_band).performClick();
		final DialogBoundBankCard card = DialogBoundBankCard.mInstance;
		assertTrue(until(() -> text(card, R.id.et_name).length() > 0));
		assertEquals("王五", text(card, R.id.et_name));
		assertEquals("6222020200112233445", text(card, R.id.et_bank_id));
		// The prefilled bank name is the one the app maps to bank id 01 sent by bindCard.
		assertEquals("中国工商银行", text(card, R.id.tv_bank_name));
		assertEquals("四川省", text(card, R.id.tv_bank_pr));
		assertEquals("成都市", text(card, R.id.tv_bank_city));

		card.findViewById(R.id.tv_bank_name).performClick();
		pick((ListView) DialogBankList.mInstance.findViewById(R.id.list), "招商银行");
		assertEquals("招商银行", text(card, R.id.tv_bank_name));

		card.findViewById(R.id.tv_bank_pr).performClick();
		run(100);
		DialogCityList provinces = DialogCityList.mInstance;
		assertEquals("省份", text(provinces, R.id.title_content));
		View bar = provinces.findViewById(R.id.index);
		long t = SystemClock.uptimeMillis();
		// Touches the index bar at its bottom edge, where the last letter sits. Down and up share
		// one time, as a tap does.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, bar.getHeight() - 1, 0));
		assertEquals("Z", text(provinces, R.id.tv_info));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, bar.getHeight() - 1, 0));
		pick((ListView) provinces.findViewById(R.id.list), "浙江省");
		assertEquals("浙江省", text(card, R.id.tv_bank_pr));
		// Choosing a new province clears the city, so a city from another province cannot be kept.
		assertEquals("", text(card, R.id.tv_bank_city));

		card.findViewById(R.id.tv_bank_city).performClick();
		assertEquals("城市", text(DialogCityList.mInstance, R.id.title_content));
		pick((ListView) DialogCityList.mInstance.findViewById(R.id.list), "温州市");
		assertEquals("温州市", text(card, R.id.tv_bank_city));

		// Finishing closes the card screen and shows the success tip. The server must then hold
		// the new bank's id, 05, with the new province and city.
		card.findViewById(R.id.tv_bound_finish).performClick();
		assertTrue(until(() -> !card.isShowing()));
		assertEquals(app.getString(R.string.band_bank_OK), tip());
		JsonNode held = api("gtcrbkinfo", "{}").get("content");
		assertEquals("05", held.get("bankId").asText());
		assertEquals("浙江省", held.get("pr").asText());
		assertEquals("温州市", held.get("city").asText());
	}

	@Test
	public void bankCardMissingFieldWarnsAndSendsNothing() throws Exception {
		MainActivity app = loggedIn();
		openMenu(app).findViewById(R.id.tv_account).performClick();
		DialogAccount.mInstance.findViewById(R.id.tv_bound_bank_id).performClick();
		final DialogBoundBankCard card = DialogBoundBankCard.mInstance;
		// Lets the screen finish its own load before any field is tapped.
		run(500);
		// Asking for a city before a province is chosen is refused with a tip.
		card.findViewById(R.id.tv_bank_city).performClick();
		assertEquals(app.getString(R.string.band_bank_pr_error), tip());
		((EditText) card.findViewById(R.id.et_name)).setText("王五");
		// A name without a card number is refused. The screen stays open, and the query below
		// shows nothing was stored.
		card.findViewById(R.id.tv_bound_finish).performClick();
		assertEquals(app.getString(R.string.band_bank_bank_id_null), tip());
		run(300);
		assertTrue(card.isShowing());
		assertTrue(api("gtcrbkinfo", "{}").get("content") == null);
	}

	@Test
	public void historyInPagesSelectAndDelete() throws Exception {
		registered();
		// Ten paid orders plus one still to be collected make 11 history rows: 10 on the first
		// page and 1 more after loading.
		for (int i = 1; i <= 10; i++) {
			paidOrder(i, 5, 5, 5);
		}
		takenOrder();
		MainActivity app = loggedIn();
		openMenu(app).findViewById(R.id.tv_send_record).performClick();
		final DialogSendRecord history = DialogSendRecord.mInstance;
		final XListView list = (XListView) history.findViewById(R.id.list);
		assertTrue(until(() -> rows(list) == 10));
		loadMore(list);
		assertTrue(until(() -> rows(list) == 11));
		List<String> states = new ArrayList<String>();
		for (int i = 1; i <= 11; i++) {
			states.add(text(list.getAdapter().getView(i, null, list), R.id.tv_send_state));
		}
		assertEquals(1, Collections.frequency(states, "待取件"));
		assertEquals(10, Collections.frequency(states, "已完成"));

		// The title button switches the list to selection mode and shows the delete bar.
		history.findViewById(R.id.title_add).performClick();
		assertEquals(View.VISIBLE, history.findViewById(R.id.rl_del).getVisibility());
		history.findViewById(R.id.tv_chose_all).performClick();
		assertEquals("已选择11单", text(history, R.id.tv_chose_msg));
		// With all 11 selected, the one still waiting to be collected blocks the whole deletion,
		// so no row is removed.
		history.findViewById(R.id.tv_del).performClick();
		assertTrue(until(() -> "进行中的订单不能删除".equals(tip())));
		assertEquals(11, rows(list));

		// Tapping select-all again clears the selection. Positions 2 and 3 then pick two rows,
		// since position 0 is the header.
		history.findViewById(R.id.tv_chose_all).performClick();
		list.performItemClick(null, 2, 0);
		list.performItemClick(null, 3, 0);
		assertEquals("已选择2单", text(history, R.id.tv_chose_msg));
		history.findViewById(R.id.tv_del).performClick();
		assertTrue(until(() -> rows(list) == 9));
		assertEquals(app.getString(R.string.del_ok), tip());
		// The server's first history page now holds 11 - 2 = 9 orders, matching the list.
		assertEquals(9, api("gcrhord", "{\"page\":0}").get("content").get("list").size());
	}

	@Test
	public void trackingByScannedWaybillShowsResultAndReloads() throws Exception {
		MainActivity app = loggedIn();
		// Seeds the server's tracking record for this company code and waybill before the query is
		// made.
		call("POST", "/dev/tracking", "{\"compCd\":\"yuantong\",\"postid\":\"YT9001\",\"state\":\"0\","
				+ "\"data\":[{\"time\":\"2015-11-01 10:00\",\"context\":\"已揽收\"}]}");
		openMenu(app).findViewById(R.id.tv_indent_query).performClick();
		DialogIndentQuery query = DialogIndentQuery.mInstance;
		query.findViewById(R.id.tv_company_name).performClick();
		final ListView companies = (ListView) DialogCompanyList.mInstance.findViewById(R.id.list);
		// The company list loads asynchronously, so rows can be picked only once its adapter is
		// set.
		assertTrue(until(() -> companies.getAdapter() != null));
		pick(companies, "圆通速递");
		assertEquals("圆通速递", text(query, R.id.tv_company_name));

		query.findViewById(R.id.img_scaning).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(ScaningActivity.class.getName(), scan.intent.getComponent().getClassName());
		// Returns the scanned waybill as the "code" extra, which the query screen must copy into
		// its input.
		shadowOf(app).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("code", "YT9001"));
		assertTrue(until(() -> "YT9001".equals(text(query, R.id.et_indent))));

		query.findViewById(R.id.tv_query).performClick();
		assertTrue(until(() -> DialogQueryResult.mInstance != null && DialogQueryResult.mInstance.isShowing()));
		final DialogQueryResult result = DialogQueryResult.mInstance;
		final XListView list = (XListView) result.findViewById(R.id.list);
		assertEquals("订单号 : YT9001", text(result, R.id.tv_code));
		// The first state shows tv_send_coming, and after the update below, tv_send_ok shows
		// instead.
		assertEquals(View.VISIBLE, result.findViewById(R.id.tv_send_coming).getVisibility());
		assertEquals(1, rows(list));

		// Replaces the record with two events, the newer first. A pull refresh must then show
		// both, with the newer one at position 1 after the header.
		call("POST", "/dev/tracking", "{\"compCd\":\"yuantong\",\"postid\":\"YT9001\",\"state\":\"3\","
				+ "\"data\":[{\"time\":\"2015-11-02 09:00\",\"context\":\"已签收\"},"
				+ "{\"time\":\"2015-11-01 10:00\",\"context\":\"已揽收\"}]}");
		pull(list);
		assertTrue(until(() -> rows(list) == 2));
		assertEquals("已签收", text(list.getAdapter().getView(1, null, list), R.id.tv_context));
		assertEquals(View.VISIBLE, result.findViewById(R.id.tv_send_ok).getVisibility());
	}

	@Test
	public void trackingUnknownWaybillSaysSo() throws Exception {
		MainActivity app = loggedIn();
		openMenu(app).findViewById(R.id.tv_indent_query).performClick();
		DialogIndentQuery query = DialogIndentQuery.mInstance;
		query.findViewById(R.id.tv_company_name).performClick();
		final ListView companies = (ListView) DialogCompanyList.mInstance.findViewById(R.id.list);
		assertTrue(until(() -> companies.getAdapter() != null));
		pick(companies, "中通快递");
		((EditText) query.findViewById(R.id.et_indent)).setText("ZT0000");
		query.findViewById(R.id.tv_query).performClick();
		// The failure is only a tip. No result dialog is created.
		assertTrue(until(() -> "单号不存在或已过期".equals(tip())));
		assertTrue(DialogQueryResult.mInstance == null);
	}

	@Test
	public void priceListForTheCouriersCity() throws Exception {
		final MainActivity app = loggedIn();
		Address beijing = new Address(Locale.CHINA);
		beijing.setAdminArea("北京市");
		beijing.setLocality("北京市");
		beijing.setAddressLine(0, "北京市东城区东长安街1号");
		// Points both the geocoder and the location fix at another city, so the app's stored city
		// changes before the price list is opened.
		shadowOf(SDKInitializer.getGeocoder()).setFromLocation(Collections.singletonList(beijing));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.908);
		fix.setLongitude(116.397);
		fix.setAccuracy(20);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		assertTrue(until(() -> "北京市".equals(LoginManager.getInstance(app).getCity())));

		openMenu(app).findViewById(R.id.tv_price).performClick();
		final Dialog price = shown(DialogSinglePrice.class);
		final LinearLayout rows = (LinearLayout) price.findViewById(R.id.ll_price);
		// The price list is built as child views of ll_price, one per price type, and is loaded
		// for the stored city.
		assertTrue(until(() -> rows.getChildCount() == 2));
		assertEquals(View.VISIBLE, price.findViewById(R.id.ll_p).getVisibility());
		assertEquals("同城件", text(rows.getChildAt(0), R.id.tv_name));
		assertEquals("10", text(rows.getChildAt(0), R.id.tv_frist_price));
		assertEquals("外埠件", text(rows.getChildAt(1), R.id.tv_name));
		assertEquals("6", text(rows.getChildAt(1), R.id.tv_add_price));
	}

	@Test
	public void settingsShowVersionAndInstallServersUpdate() throws Exception {
		MainActivity app = loggedIn();
		openMenu(app).findViewById(R.id.tv_setting).performClick();
		DialogSetting setting = DialogSetting.mInstance;
		assertEquals("v" + ConnectServer.app_version, text(setting, R.id.tv_verson));
		// Inherited helper the update check depends on, called before the version row is tapped.
		pastStartUp();
		setting.findViewById(R.id.ll_verson).performClick();
		assertTrue(until(() -> DialogCustomAlert.mInstance != null && DialogCustomAlert.mInstance.isShowing()));
		DialogCustomAlert offer = DialogCustomAlert.mInstance;
		assertEquals("发现新版本", text(offer, R.id.title));
		assertTrue(text(offer, R.id.message).startsWith("新版本 "));
		// Accepting the update starts the download with a progress bar. The install intent follows
		// when the download is done, after the bar has reached 100% and closed.
		offer.findViewById(R.id.rightbtn).performClick();
		final DialogProgressBar bar = DialogProgressBar.mInstance;
		assertTrue(bar.isShowing());
		final ShadowActivity shadow = shadowOf(app);
		assertTrue(until(() -> shadow.peekNextStartedActivity() != null));
		Intent install = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent points at the downloaded file, so its content proves the file was
		// written from the server's response.
		assertTrue(new String(read(new File(install.getData().getPath())), "UTF-8").startsWith("stub apk "));
		assertEquals("100%", text(bar, R.id.msg));
		assertTrue(!bar.isShowing());
	}

	@Test
	public void helpShowsRulesAndUpAndDownPages() throws Exception {
		MainActivity app = loggedIn();
		openMenu(app).findViewById(R.id.tv_setting).performClick();
		DialogSetting.mInstance.findViewById(R.id.tv_help).performClick();
		DialogHelp help = DialogHelp.mInstance;
		assertEquals("帮助", text(help, R.id.title_content));
		help.findViewById(R.id.tv_order).performClick();
		DialogHelpRules rules = DialogHelpRules.mInstance;
		assertEquals("接单须知", text(rules, R.id.title_content));
		// The rules page loads the help URL from ConnectServer into its web view.
		assertEquals(ConnectServer.URL_help, shadowOf((WebView) rules.findViewById(R.id.webview)).getLastLoadedUrl());
		rules.findViewById(R.id.title_back).performClick();
		help.findViewById(R.id.tv_up_and_down).performClick();
		assertEquals("上下班指引", text(DialogHelpUpAndDown.mInstance, R.id.title_content));
	}

	@Test
	public void feedbackSentAndEmptyTextWarns() throws Exception {
		MainActivity app = loggedIn();
		openMenu(app).findViewById(R.id.tv_setting).performClick();
		DialogSetting.mInstance.findViewById(R.id.tv_idea_back).performClick();
		final DialogIdeaBack idea = DialogIdeaBack.mInstance;
		// Submitting with no text warns and keeps the dialog open.
		idea.findViewById(R.id.tv_submit).performClick();
		assertTrue(until(() -> "请输入内容".equals(tip())));
		assertTrue(idea.isShowing());

		ByteArrayOutputStream log = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// Captures standard output so the server's feedback log line can be checked. The finally
		// puts the stream back even when an assertion fails.
		System.setOut(new PrintStream(log, true, "UTF-8"));
		try {
			((EditText) idea.findViewById(R.id.et_context)).setText("希望增加夜间模式");
			// The limit is 200 characters: the 8-character text leaves 192.
			assertEquals("您还可以输入192字", text(idea, R.id.tv_length_info));
			idea.findViewById(R.id.tv_submit).performClick();
			assertTrue(until(() -> !idea.isShowing()));
		} finally {
			System.setOut(out);
		}
		assertEquals(app.getString(R.string.submit_ok), tip());
		assertTrue(log.toString("UTF-8").contains("[FEEDBACK] " + courier + ": 希望增加夜间模式"));
	}
}
