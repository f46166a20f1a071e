/*
 * Settings screen that links to account security, feedback and about pages, shows the app version,
 * and logs the user out. Logout takes two steps: logout shows a progress indicator and sends a GET
 * request tagged with requestCode. On success, handleResponse unbinds the push alias, clears
 * WebView cookies and the session login info, posts LoginOut and returns to MainActivity. The
 * logout button is shown only when the application reports a logged-in user at creation.
 */
package com.elnovia.qbike.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.elnovia.qbike.QBikeApplication;
import com.elnovia.qbike.R;
import com.elnovia.qbike.model.event.LoginOut;
import com.elnovia.qbike.net.QBikeParams;
import com.elnovia.qbike.net.QbikeCallback;
import com.elnovia.qbike.utils.AppUtils;
import com.elnovia.qbike.utils.PreferenceUtils;
import com.elnovia.qbike.utils.SessionCookies;
import com.elnovia.qbike.widget.MineCustomLayout;
import com.elnovia.qbike.widget.TitleBarLayout;

import de.greenrobot.event.EventBus;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 系统设置页面
 */
@ContentView(R.layout.activity_setting)
public class SettingActivity extends BaseActivity {
    public static void start(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);

    }

    @ViewInject(R.id.setting_version)
    MineCustomLayout versionLayout;
    @ViewInject(R.id.setting_logout)
    TextView logoutButton;

    @Event(value = {R.id.setting_save, R.id.setting_to_backforward, R.id.setting_about_us, R.id.setting_logout}, type = View.OnClickListener.class)
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_save:
                AccountSaveActivity.start(this);
                break;
            case R.id.setting_to_backforward:
                FeedbackActivity.start(this);
                break;
            case R.id.setting_about_us:
                AboutActivity.start(this);
                break;
            case R.id.setting_logout:
                // The cleanup happens in handleResponse.
                logout();
                break;
        }
    }

    /**
     * Final, so it can serve as a case label; the same value is matched against msg.what in both
     * response handlers.
     */
    public final int requestCode = 256;
    public void logout() {
        showProgress();
        QBikeParams params = new QBikeParams("https://api.service.example/api/logout");
        params.get(new QbikeCallback(this, requestCode));
    }

    public void clearCookies(){
        // createInstance sets up the sync manager that older platforms need before CookieManager
        // is used; removeAllCookie then drops every WebView cookie.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    @Override
    public void handleResponse(Message msg) {
        // The progress indicator is hidden before msg.what is checked, so any response ends it.
        hideProgress();
        switch (msg.what) {
            case requestCode:
                AppUtils.showMessage("退出成功");
                // Unbinds the push alias registered under the user name saved in the
                // login_user_name preference.
                PushManager.getInstance().unBindAlias(this, PreferenceUtils.getInstance().getString("login_user_name"), false);
                clearCookies();
                SessionCookies.getInstance().clearLoginInfo();
                EventBus.getDefault().post(new LoginOut());
                // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front, finishes
                // everything above it (this screen included), and delivers the intent through
                // onNewIntent instead of recreating it.
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
    }

    @Override
    public boolean handleResponseError(Message msg) {
        // On failure only the progress indicator is hidden; no local login state is cleared, and
        // error display is left to the base class.
        hideProgress();
        switch (msg.what) {
            case requestCode:
                break;
        }
        return super.handleResponseError(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar.setLeftResources(R.drawable.icon_gray, TitleBarLayout.DisplayMode.IMAGE);
        titleBar.setMiddResources("设置");
        versionLayout.setRightText("V" + AppUtils.getVersionName());
        versionLayout.setRightTextColor(getResources().getColor(R.color.color_999999));

        // Logged-in state is checked once at creation, so the button does not change while this
        // screen stays open.
        if (QBikeApplication.getInstance().isLoggedIn()) {
            logoutButton.setVisibility(View.VISIBLE);
        } else {
            logoutButton.setVisibility(View.GONE);
        }
    }
}
