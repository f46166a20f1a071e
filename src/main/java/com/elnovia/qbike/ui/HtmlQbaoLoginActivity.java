/*
 * Runs a web sign-in inside a WebView and turns its result into a stored app login. onCreate
 * configures the WebView, reads the HtmlConfig from the intent and loads its URL, first copying
 * the session cookie if the config asks for it. Navigation is limited to https pages on the start
 * URL's host or on its redirect_uri host. The page passes its payload to the qBaoLogin bridge,
 * which hands it to a QbikeCallback. handleResponse saves the session and account fields, posts a
 * QbaoLoginEvent with isLogin true and closes; handleQbaoLoginError posts one with isLogin false.
 */
package com.elnovia.qbike.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.igexin.sdk.PushManager;
import com.elnovia.qbike.QBikeApplication;
import com.elnovia.qbike.R;
import com.elnovia.qbike.config.ApiHost;
import com.elnovia.qbike.model.BaseModle;
import com.elnovia.qbike.model.HtmlConfig;
import com.elnovia.qbike.model.LoginModel;
import com.elnovia.qbike.model.event.QbaoLoginEvent;
import com.elnovia.qbike.net.QbikeCallback;
import com.elnovia.qbike.utils.AppUtils;
import com.elnovia.qbike.utils.Logger;
import com.elnovia.qbike.utils.PreferenceUtils;
import com.elnovia.qbike.utils.SessionCookies;
import com.elnovia.qbike.widget.TitleBarLayout;

import de.greenrobot.event.EventBus;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_html_show)
public class HtmlQbaoLoginActivity extends BaseActivity {

    @ViewInject(R.id.webview)
    WebView webView;

    /**
     * Read from the intent in onCreate; the title callback, the URL filter and loadHtml all read
     * it.
     */
    private HtmlConfig config;

    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // With a dynamic title, each title the page reports replaces the one from the config.
            if (config.isDynamicTitle()) {
                titleBar.setMiddResources(title);
                titleBar.setLeftResources(R.drawable.icon_gray, TitleBarLayout.DisplayMode.IMAGE);
            }
        }
    };

    private WebViewClient pageClient = new WebViewClient() {

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            // Resends a form POST on reload without asking the user.
            resend.sendToTarget();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Progress shown in loadHtml is hidden here, on a load error, or on an SSL error.
            hideProgress();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            hideProgress();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load; progress is hidden here too so the indicator
            // does not stay up.
            handler.cancel();
            hideProgress();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only the authorisation pages and their redirect load here, over https, since any page
            // shown can call the login bridge.
            Uri start = Uri.parse(config.getUrl());
            Uri next = Uri.parse(url);
            String host = next.getHost();
            // Returning true blocks the load. A URL passes only if its scheme is https and its
            // host matches, ignoring case, either the config URL's host or the host of its
            // redirect_uri parameter. An http link, or an https link to a third host, leaves the
            // current page in place.
            if (!"https".equals(next.getScheme()) || host == null || !(host.equalsIgnoreCase(start.getHost())
                    || host.equalsIgnoreCase(Uri.parse(start.getQueryParameter("redirect_uri")).getHost()))) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);

        }
    };

    public static void start(Context context, HtmlConfig config) {
        Intent intent = new Intent(context, HtmlQbaoLoginActivity.class);
        // Stored as a Serializable extra under html_config, the key that onCreate reads back.
        intent.putExtra("html_config", config);
        context.startActivity(intent);
    }

    public void loadHtml(String url, String title) {
        titleBar.setLeftResources(R.drawable.icon_gray, TitleBarLayout.DisplayMode.IMAGE);
        if (!TextUtils.isEmpty(title)) {
            titleBar.setMiddResources(title);
        }
        showProgress();
        // Cookies are copied before loadUrl so that the first request already carries the session.
        if (config.isSyncCookie()) {
            syncCookies(this, url);
        }


        webView.loadUrl(url);
    }

    public static void syncCookies(Context context, String url) {
        String host = Uri.parse(url).getHost();
        // Only URLs on the API host get the login cookie; other hosts, and URLs with no host, are
        // left as they are.
        if (!TextUtils.isEmpty(host) && host.equalsIgnoreCase(ApiHost.apiHost)) {
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            String session = SessionCookies.getInstance().getLoginCookie();
            // An empty session skips setCookie but still syncs the cookie store.
            if (!TextUtils.isEmpty(session)) {
                cookieManager.setCookie(url, session);
            }
            CookieSyncManager.getInstance().sync();
        }
    }

    @Override
    public boolean handleQbaoLoginError(Message msg) {
        hideProgress();
        // Expects msg.obj to be a BaseModle wrapping a LoginModel; its UUID goes into the
        // failed-login event.
        LoginModel model = (LoginModel) ((BaseModle) msg.obj).obj;

        QbaoLoginEvent event = new QbaoLoginEvent();
        event.isLogin = false;
        event.UUID = model.UUID;
        // The stored account name is set to empty before the event is posted.
        PreferenceUtils.getInstance().put("qbao_login_user_name", "");
        EventBus.getDefault().post(event);

        finish();
        return false;
    }

    @Override
    public void handleResponse(Message msg) {
        hideProgress();
        LoginModel model = (LoginModel) ((BaseModle) msg.obj).obj;
        // The session id is saved before the fields and the event below.
        SessionCookies.getInstance().saveSessionId(model.JSESSIONID);

        QbaoLoginEvent event = new QbaoLoginEvent();
        event.isLogin = true;
        PreferenceUtils.getInstance().put("login_user_paymentCash", model.paymentCash);
        PreferenceUtils.getInstance().put("qbao_login_user_name", model.qbaoUsername);
        PreferenceUtils.getInstance().put("login_user_nameAuth", model.nameAuth);
        PreferenceUtils.getInstance().put("login_user_isNewCustomer", model.isNewCustomer);
        PreferenceUtils.getInstance().put("login_user_isState", model.state);
        PreferenceUtils.getInstance().put("login_user_name", model.username);
        EventBus.getDefault().post(event);
        // Binds the push alias to the account name after the event is posted, then closes the
        // screen.
        PushManager.getInstance().bindAlias(QBikeApplication.getInstance(), model.username);
        finish();
    }

    @Override
    public boolean handleResponseError(Message msg) {
        hideProgress();
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first; only when none is left does it blank the page and
        // close the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            webView.loadUrl("about:blank");
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        // JavaScript must be enabled for the page to reach the bridge added below.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUserAgentString("");
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        // Exposed to page script under the name qBaoLogin.
        webView.addJavascriptInterface(new LoginJsInterface(), "qBaoLogin");

        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(pageClient);

        // Must come before loadHtml, which reads config.
        config = (HtmlConfig) getIntent().getSerializableExtra("html_config");
        loadHtml(config.getUrl(), config.getTitle());
    }

    private class LoginJsInterface{

        /**
         * Page script calls this on a WebView thread rather than the UI thread, passing the login
         * payload as a string.
         */
        @JavascriptInterface
        public void jumpToLogin(String content) {
            // A null or empty payload counts as a failed authorisation: show a toast and close.
            if (TextUtils.isEmpty(content)){
                AppUtils.showMessage("授权失败");
                finish();
            }else{
                // The payload goes to QbikeCallback as if it were a response body, with request
                // code 256 and LoginModel as the target type.
                QbikeCallback<LoginModel> callback = new QbikeCallback<LoginModel>(HtmlQbaoLoginActivity.this, 256, LoginModel.class);
                callback.onSuccess(content);
            }
            // Logs only the payload length, 0 for null, and never its text.
            Logger.getInstance().log("show", "content length=" + (content == null ? 0 : content.length()));

        }
    }
}
