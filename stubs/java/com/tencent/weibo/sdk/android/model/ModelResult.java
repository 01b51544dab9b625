// Stand-in for the Tencent Weibo SDK class com.tencent.weibo.sdk.android.model.ModelResult (not served by any registry); lets the app's code run.
package com.tencent.weibo.sdk.android.model;

/** The result handed to HttpCallback.onResult; callers treat null as failure. */
public class ModelResult {
}
