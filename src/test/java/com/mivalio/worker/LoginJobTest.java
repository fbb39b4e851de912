package com.mivalio.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mivalio.worker.utils.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** First run and login, from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest extends AppHost {

	@Test
	public void firstRunShowsLoginWithPhoneAndCodeFields() {
		start();
		assertTrue(DialogLogin.mInstance.isShowing());
		assertNotNull(DialogLogin.mInstance.findViewById(R.id.et_phone));
		assertNotNull(DialogLogin.mInstance.findViewById(R.id.et_pass));
	}

	@Test
	public void loginStoresTheServersCourier() throws Exception {
		useServer();
		String id = registerCourier("13900001111");
		MainActivity app = start();
		login("13900001111");
		LoginManager manager = LoginManager.getInstance(app);
		assertTrue(manager.isLogin());
		assertEquals(id, manager.getUserId());
		assertFalse(DialogLogin.mInstance != null && DialogLogin.mInstance.isShowing());
	}
}
