/*
 * Empty subclass; all handling for this platform login entry screen is inherited from
 * BaseWXEntryActivity.
 */
package com.tencent.pao.wxapi;

import com.tencent.msdk.weixin.BaseWXEntryActivity;

public class WXEntryActivity extends BaseWXEntryActivity {
	// //////////////////////////////////////////////////////////////////////
	// 微信平台接入（无需任何接入代码，请勿改动此类）
	// //////////////////////////////////////////////////////////////////////
}
