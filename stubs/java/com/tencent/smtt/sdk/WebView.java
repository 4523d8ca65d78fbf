// Stand-in for Tencent X5's WebView (not served by any registry): a FrameLayout holding a platform android.webkit.WebView,
// which does the work; the X5 clients, listener and settings are handed on to it. Night mode lays a dim layer over the page.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.interfaces.JsResult;

public class WebView extends FrameLayout {
    private final android.webkit.WebView webView;
    private final WebSettings settings;

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new android.webkit.WebView(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        settings = new WebSettings(webView.getSettings());
    }

    public WebSettings getSettings() {
        return settings;
    }

    public void setWebViewClient(WebViewClient client) {
        // Only these four callbacks reach the X5 client; the platform's other WebViewClient calls
        // keep their defaults.
        webView.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                client.onPageStarted(WebView.this, url, favicon);
            }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                client.onPageFinished(WebView.this, url);
            }

            @Override
            public void onReceivedError(android.webkit.WebView view, int errorCode, String description,
                    String failingUrl) {
                client.onReceivedError(WebView.this, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                return client.shouldOverrideUrlLoading(WebView.this, url);
            }
        });
    }

    public void setWebChromeClient(WebChromeClient client) {
        webView.setWebChromeClient(new android.webkit.WebChromeClient() {
            @Override
            public void onProgressChanged(android.webkit.WebView view, int newProgress) {
                client.onProgressChanged(WebView.this, newProgress);
            }

            @Override
            public boolean onJsAlert(android.webkit.WebView view, String url, String message,
                    android.webkit.JsResult result) {
                // The client gets a fresh JsResult that is not tied to the platform's result, so
                // it cannot answer the dialog through it, unlike X5, which hands over the result
                // to confirm or cancel.
                return client.onJsAlert(WebView.this, url, message, new JsResult() { });
            }

            @Override
            public boolean onJsConfirm(android.webkit.WebView view, String url, String message,
                    android.webkit.JsResult result) {
                return client.onJsConfirm(WebView.this, url, message, new JsResult() { });
            }

            @Override
            public void onReceivedIcon(android.webkit.WebView view, Bitmap icon) {
                client.onReceivedIcon(WebView.this, icon);
            }

            @Override
            public void onReceivedTitle(android.webkit.WebView view, String title) {
                client.onReceivedTitle(WebView.this, title);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                client.onShowCustomView(view, callback::onCustomViewHidden);
            }

            @Override
            public void onHideCustomView() {
                client.onHideCustomView();
            }
        });
    }

    public void setDownloadListener(DownloadListener listener) {
        webView.setDownloadListener(listener);
    }

    /** X5's day/night switch: at night a translucent black layer dims the page. */
    public void setDayOrNight(boolean day) {
        setForeground(day ? null : new ColorDrawable(0x99000000));
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public String getUrl() {
        return webView.getUrl();
    }

    public String getTitle() {
        return webView.getTitle();
    }

    public void goBack() {
        webView.goBack();
    }

    public void goForward() {
        webView.goForward();
    }

    public void destroy() {
        webView.destroy();
    }
}
