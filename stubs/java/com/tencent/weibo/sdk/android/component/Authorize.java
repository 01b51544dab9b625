// Stand-in for the Tencent Weibo SDK class com.tencent.weibo.sdk.android.component.Authorize (not served by any registry); lets the app's code run.
package com.tencent.weibo.sdk.android.component;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.weibo.sdk.android.api.util.Util;

import java.util.UUID;

/**
 * The web sign-in screen is not rebuilt: it stores a locally made token as the SDK does and finishes at once with
 * RESULT_OK and the extras accessToken, expiresIn, name and openid.
 */
public class Authorize extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String accessToken = UUID.randomUUID().toString().replace("-", "");
		String expiresIn = String.valueOf(7 * 24 * 3600);
		String openid = Util.getSharePersistent(this, "OPEN_ID");
		if (TextUtils.isEmpty(openid))
			openid = UUID.randomUUID().toString().replace("-", "");
		Util.saveSharePersistent(this, "ACCESS_TOKEN", accessToken);
		Util.saveSharePersistent(this, "EXPIRES_IN", expiresIn);
		Util.saveSharePersistent(this, "OPEN_ID", openid);
		Intent data = new Intent();
		data.putExtra("accessToken", accessToken);
		data.putExtra("expiresIn", expiresIn);
		data.putExtra("name", "user_" + openid.substring(0, 8));
		data.putExtra("openid", openid);
		setResult(RESULT_OK, data);
		finish();
	}
}
