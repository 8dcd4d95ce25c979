/*
 * Adds nothing of its own; all behavior comes from the imported WXCallbackActivity.
 */
package com.tw.dm.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
