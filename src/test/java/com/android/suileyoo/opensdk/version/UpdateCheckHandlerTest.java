/*
 * Feeds one reply at a time into a fresh UpdateCheckHandler and checks the result code and text
 * that its callback reports. Every handler's callback writes into the same two fields, so each
 * assertion reads whatever the call just before it delivered.
 */
package com.android.suileyoo.opensdk.version;

import static org.junit.Assert.assertEquals;

import com.android.suileyoo.opensdk.common.STCallBack;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckHandlerTest {

	/**
	 * Written only by the callback of the latest handler(); nothing resets them between cases.
	 */
	private int code;
	private String result;

	private UpdateCheckHandler handler() {
		return new UpdateCheckHandler(new STCallBack() {
			@Override
			public void onFinished(int c, String r) {
				code = c;
				result = r;
			}
		});
	}

	@Test
	public void repliesBecomeResultCodes() throws Exception {
		// A reply with code 1 is expected to give 2101, with the update fields passed on as JSON
		// text that keeps resPath and isEnforcement unchanged.
		handler().onSuccess("{\"code\":1,\"resId\":\"7\",\"resPath\":\"http://h/a.apk\",\"upinfo\":\"新\",\"resName\":\"a.apk\","
				+ "\"resSize\":\"1M\",\"resVersion\":\"2.0\",\"isEnforcement\":\"1\"}");
		assertEquals(2101, code);
		JSONObject update = new JSONObject(result);
		assertEquals("http://h/a.apk", update.getString("resPath"));
		assertEquals("1", update.getString("isEnforcement"));

		// With code 2 the expected result is 2102, and the result is the info text itself rather
		// than JSON.
		handler().onSuccess("{\"code\":2,\"info\":\"当前已是最新版本\"}");
		assertEquals(2102, code);
		assertEquals("当前已是最新版本", result);

		// A body that is not JSON is expected to give 2105, and an empty body 2107.
		handler().onSuccess("<html>");
		assertEquals(2105, code);

		handler().onSuccess("");
		assertEquals(2107, code);

		// A transport failure gives 2106; the second argument is passed as null.
		handler().onFailure(new IOException("refused"), null);
		assertEquals(2106, code);
	}
}
