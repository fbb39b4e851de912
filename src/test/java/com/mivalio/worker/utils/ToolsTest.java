/*
 * Checks Tools.isOK on replies parsed from JSON and the master data it saves. reply() parses
 * through MapperUtil and yields null for text that is not JSON. lastTip() reads the latest toast's
 * tips_msg text. AppHost supplies start() and topDialog(). Tools.query puts master data into
 * CacheData, and one test clears that cache and queries again to read back what isOK stored.
 */
package com.mivalio.worker.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import com.mivalio.worker.AppHost;
import com.mivalio.worker.DialogLogin;
import com.mivalio.worker.MainActivity;
import com.mivalio.worker.R;
import com.mivalio.worker.model.OutputBaseModel;
import com.mivalio.worker.mst.model.MasterDataDto;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Tools.isOK's branches and the master data the screens read. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest extends AppHost {

	private static OutputBaseModel reply(String json) {
		return MapperUtil.JsonToT(null, json, OutputBaseModel.class);
	}

	private static String lastTip() {
		Toast toast = ShadowToast.getLatestToast();
		// Null when no toast has been shown.
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tips_msg)).getText().toString();
	}

	@Test
	public void isOkPassesOkAndTellsErrorsOnlyWhenAsked() {
		Context context = RuntimeEnvironment.getApplication();
		Tools.query(context);
		// rs 0 and a reply with no rs both pass, and a pass shows no toast.
		assertTrue(Tools.isOK(context, reply("{\"rs\":0}"), true));
		assertTrue(Tools.isOK(context, reply("{\"content\":{}}"), true));
		assertEquals(0, ShadowToast.shownToastCount());

		// With the last argument false, a failing reply shows nothing. With true, the server's msg
		// becomes the tip.
		assertFalse(Tools.isOK(context, reply("{\"rs\":2,\"msg\":\"余额不足\"}"), false));
		assertEquals(0, ShadowToast.shownToastCount());
		assertFalse(Tools.isOK(context, reply("{\"rs\":2,\"msg\":\"余额不足\"}"), true));
		assertEquals("余额不足", lastTip());
		// rs 1 with msg E0001 shows a fixed text instead of the code.
		assertFalse(Tools.isOK(context, reply("{\"rs\":1,\"msg\":\"E0001\"}"), true));
		assertEquals("系统繁忙，请稍后再试", lastTip());
		// With no msg, rs 2 falls back to a fixed text.
		assertFalse(Tools.isOK(context, reply("{\"rs\":2}"), true));
		assertEquals("业务异常", lastTip());
		// Non-JSON gives a null model, and the tip is the net_error string.
		assertFalse(Tools.isOK(context, reply("<html>"), true));
		assertEquals(context.getString(R.string.net_error), lastTip());
	}

	@Test
	public void notLoggedInRepliesReturnTheAppToTheLoginDialog() {
		MainActivity app = start();
		LoginManager manager = LoginManager.getInstance(app);
		for (String rs : new String[] { "3", "4" }) {
			// Clears the dialog of the previous round, so each rs value must show it anew.
			DialogLogin.onDestory();
			// Set logged in first, so the false check below shows that isOK logged the user out.
			manager.setLogin(true);
			assertFalse(Tools.isOK(app, reply("{\"rs\":" + rs + "}"), true));
			assertFalse(manager.isLogin());
			assertTrue(DialogLogin.mInstance.isShowing());
			assertEquals(topDialog(), DialogLogin.mInstance);
		}
		assertEquals("未登录", lastTip());
	}

	@Test
	public void replyWithMasterDataIsCachedVersionedAndStored() {
		Context context = RuntimeEnvironment.getApplication();
		Tools.query(context);
		assertTrue(Tools.isOK(context, reply("{\"rs\":0,\"mst\":{\"ver\":7,\"crCnlSndOrdRsn\":"
				+ "[{\"ver\":7,\"rsnId\":\"04\",\"txt\":\"车坏了\"}]}}"), false));
		// The mst ver, 7, becomes LoginManager's master version.
		assertEquals(new BigDecimal(7), LoginManager.getInstance(context).getMstVerson());
		CacheData.getInstance().setMst_data(null);
		Tools.query(context);
		MasterDataDto mst = CacheData.getInstance().getMst_data();
		assertEquals("车坏了", mst.getCloseWorkerReson("04"));
		// A reason id missing from the stored list gives an empty string, not null.
		assertEquals("", mst.getCloseWorkerReson("01"));
		// The reply listed no banks, yet bank 05 still resolves.
		assertEquals("招商银行", mst.getBank("05").getBankName());
		assertEquals(new BigDecimal(7), mst.ver);
	}

	@Test
	public void bundledMasterDataAnswersTheScreensLookups() {
		MasterDataDto mst = MapperUtil.JsonToT(null, Tools.mstStr, MasterDataDto.class);
		assertEquals("临时有事", mst.getCloseWorkerReson("02"));
		assertEquals("不想寄了", mst.getCloseUserReson("01"));
		assertEquals("shunfeng", mst.getCompanyById(new BigDecimal(2)).getCompCd());
		assertEquals(new BigDecimal(4), mst.getCompanyByName("圆通速递").getCompId());
		// An unknown name gives a company whose id is null, not null itself.
		assertNull(mst.getCompanyByName("没有的公司").getCompId());
		assertEquals("招商银行", mst.getBank("05").getBankName());
		assertEquals(60, mst.keepHeartTime.getTm().intValue());
	}
}
