/*
 * Checks that LoginManager.setWaitOrderIDs splits a comma list, dropping blank parts and repeated
 * values, and that both getters return the kept ids.
 */
package com.mivalio.worker.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The wait-order list the delivery jobs keep between replies. */
@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

	@Test
	public void waitOrderIdsDropBlanksAndDuplicatesAndStoreTheCleanList() {
		LoginManager manager = LoginManager.getInstance(RuntimeEnvironment.getApplication());
		// 02 is the same BigDecimal as 2, so it drops as a repeat, and the single space drops as
		// blank.
		manager.setWaitOrderIDs("1,,2,1, ,02,3");
		assertEquals(new HashSet<BigDecimal>(Arrays.asList(new BigDecimal(1), new BigDecimal(2), new BigDecimal(3))),
				new HashSet<BigDecimal>(manager.getWaitOrderIDs()));
		assertEquals("1,2,3", manager.getWaitOrderIDs_String());

		// Separators alone keep no id. The list getter then gives null, not an empty list, and the
		// string getter gives an empty string.
		manager.setWaitOrderIDs(",,");
		assertNull(manager.getWaitOrderIDs());
		assertEquals("", manager.getWaitOrderIDs_String());
	}
}
