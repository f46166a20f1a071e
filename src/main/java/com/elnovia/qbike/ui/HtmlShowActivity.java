/*
 * Shows a web page described by an HtmlConfig passed as an extra. launch packs the config, and
 * onCreate unpacks it, sets up the WebView and title bar, optionally syncs cookies and then loads
 * the URL. Page titles replace the bar text when the config asks for it, and subclasses can veto
 * navigation through shouldOverrideUrl. Back walks the web history before closing, and any close
 * goes through finish, which opens the config's follow-up activity.
 */
package com.elnovia.qbike.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elnovia.qbike.R;
import com.elnovia.qbike.model.HtmlConfig;
import com.elnovia.qbike.widget.TitleBarLayout;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 网页展示界面：显示HtmlConfig的标题和网页，关闭时打开HtmlConfig指定的界面
 */
@ContentView(R.layout.activity_html_show)
public class HtmlShowActivity extends BaseActivity {

    @ViewInject(R.id.webview)
    WebView webView;

    private HtmlConfig config;

    /**
     * The key "html_config" must match the one read back with getSerializableExtra in onCreate.
     */
    public static void launch(Context context, HtmlConfig config) {
        Intent intent = new Intent(context, HtmlShowActivity.class);
        intent.putExtra("html_config", config);
        context.startActivity(intent);
    }

    /**
     * 网页跳转拦截，返回true时不加载该网址
     */
    protected boolean shouldOverrideUrl(String url) {
        // Hook for subclasses: returning true stops the WebView from loading the URL itself, while
        // the default lets every link load in place.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = (HtmlConfig) getIntent().getSerializableExtra("html_config");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Only dynamic-title configs follow the page's own title; otherwise the static
                // title set below stays.
                if (config.isDynamicTitle()) {
                    titleBar.setMiddResources(title);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideProgress();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return shouldOverrideUrl(url);
            }
        });
        titleBar.setLeftResources(R.drawable.icon_gray, TitleBarLayout.DisplayMode.IMAGE);
        if (!TextUtils.isEmpty(config.getTitle())) {
            titleBar.setMiddResources(config.getTitle());
        }
        // Cookies are synced before loadUrl so that the first request already carries them.
        if (config.isSyncCookie()) {
            HtmlQbaoLoginActivity.syncCookies(this, config.getUrl());
        }
        showProgress();
        webView.loadUrl(config.getUrl());
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        // Every close passes through here, from back or from any other caller. The follow-up
        // activity starts once the page finishes, and nothing opens when no class is set.
        super.finish();
        if (config != null && config.getClazz() != null) {
            startActivity(new Intent(this, config.getClazz()));
        }
    }
}
