// Stand-in for the Sina Weibo SDK class com.weibo.sdk.android.WeiboAuthListener (not served by any registry); lets the app's code run.
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {
	void onComplete(Bundle values);

	void onCancel();

	void onWeiboException(WeiboException e);
}
