/*
 * A WebView loads the given path as soon as it is constructed. It turns on zoom with built-in
 * controls, a wide viewport with a 10 percent initial scale, and JavaScript. Link clicks are kept
 * inside this view.
 */
package cn.prirator.magazinegirl.widget;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ZineWebView extends WebView {

    public ZineWebView(Context context,String filePath) {
        super(context);
        WebSettings webSetting = getSettings();
        loadUrl(filePath);
        webSetting.setSupportZoom(true);// 可以缩放
        webSetting.setBuiltInZoomControls(true);// 设置出现缩放工具
        // 自适应屏幕
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setLightTouchEnabled(true);// 激活控件
        // Starts at 10 percent zoom, so wide pages open zoomed out.
        setInitialScale(10);
        webSetting.setJavaScriptEnabled(true);
        setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // Loading the URL here and returning true keeps every clicked link inside this view.
        setWebViewClient(new WebViewClient() {
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                loadUrl(url);
                return true;
            }
        });
        setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
    }
}
