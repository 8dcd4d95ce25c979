package com.tw.dm.network;

import static org.junit.Assert.assertEquals;

import com.tw.dm.AppApplication;
import com.tw.dm.R;
import com.tw.dm.listener.MCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A refused request reaches the screen with the text of its code. */
@RunWith(RobolectricTestRunner.class)
public class MParseErrorTest {

	@Test
	public void eachWordedCodeGetsItsTextOthersTheGenericOne() {
		int[] codes = { 104, 107, 108, 109, 110, 101 };
		int[] texts = { R.string.rsp_code_104, R.string.rsp_code_107, R.string.rsp_code_108, R.string.rsp_code_109,
				R.string.rsp_code_110, R.string.device_error_2 };
		for (int i = 0; i < codes.length; i++) {
			final List<List<Object>> calls = new ArrayList<List<Object>>();
			MParse.parse(1001, "{\"code\":" + codes[i] + ",\"message\":\"refused\"}", new MCallback() {
				public void mCallback(int rspType, int reqType) {
					calls.add(Arrays.<Object> asList(rspType, reqType));
				}

				public void mCallback(int rspType, int reqType, int code, String msg) {
					calls.add(Arrays.<Object> asList(rspType, reqType, code, msg));
				}
			});
			assertEquals(Arrays.asList(Arrays.<Object> asList(-1, 1001, codes[i], AppApplication.getIns().getString(texts[i]))),
					calls);
		}
	}
}
