/*
 * Replaces the platform's SDK-sandbox intent check with one that returns false for any context and
 * intent, so Robolectric activity launches take the ordinary path. isInAndroidSdk false lets the
 * shadow bind to a class outside the public SDK.
 */
package cn.prirator.magazinegirl;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host glue: Robolectric's package manager cannot answer the SDK-sandbox check that
 * ActivityThread makes when the pad's ActivityGroup launches a page; no app intent is a
 * sandbox intent.
 */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
