/*
 * Checks MapperUtil in both directions. JsonToT reads a reply into LoginOutModel with its nested
 * content, and gives null for cut-off text, non-JSON text or null input. TToJson writes a
 * LoginInModel and leaves out its null fields.
 */
package com.mivalio.worker.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mivalio.worker.model.LoginInModel;
import com.mivalio.worker.model.LoginOutModel;
import com.mivalio.worker.model.ResultType;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's replies and requests as the server sends and reads them. */
@RunWith(RobolectricTestRunner.class)
public class MapperUtilTest {

	@Test
	public void readsReplyModelsWithInnerSubModelAndIgnoresUnknownKeys() {
		LoginOutModel out = MapperUtil.JsonToT(null, "{\"rs\":0,\"new\":1,\"content\":{\"ID\":\"c7\",\"name\":\"王五\","
				+ "\"comp\":2,\"extra\":{\"a\":1}}}", LoginOutModel.class);
		assertEquals(0, ResultType.OK.compareTo(out.rs));
		assertEquals("c7", out.content.ID);
		assertEquals("王五", out.content.name);
		assertEquals(new BigDecimal(2), out.content.comp);

		assertNull(MapperUtil.JsonToT(null, "{\"rs\":0,\"content\":", LoginOutModel.class));
		assertNull(MapperUtil.JsonToT(null, "<html>502</html>", LoginOutModel.class));
		assertNull(MapperUtil.JsonToT(null, null, LoginOutModel.class));
	}

	@Test
	public void writesNonNullRequestModelsWithoutNulls() {
		String json = MapperUtil.TToJson(new LoginInModel(BigDecimal.ONE, null, null, null, "王五", null, "c7"));
		// BigDecimal.ONE is written as the bare number 1, not as a string.
		assertTrue(json, json.contains("\"ID\":\"c7\"") && json.contains("\"name\":\"王五\"") && json.contains("\"dv\":1"));
		// The four null arguments leave no key at all, so neither null nor the idNo or x keys
		// appear.
		assertFalse(json, json.contains("null") || json.contains("idNo") || json.contains("\"x\""));
	}
}
