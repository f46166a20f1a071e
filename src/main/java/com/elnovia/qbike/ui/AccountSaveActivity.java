/*
 * Settings screen showing whether a wallet account is bound, based on the user name stored under
 * the preference key qbao_login_user_name. Tapping the item opens the web login flow when no name
 * is stored, or asks for confirmation and posts an unbind request otherwise. A successful unbind
 * response clears the stored name and resets the item to the unbound labels. A successful login
 * event from the web flow reloads the name and shows the bound labels.
 */
package com.elnovia.qbike.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.elnovia.qbike.R;
import com.elnovia.qbike.model.HtmlConfig;
import com.elnovia.qbike.model.event.QbaoLoginEvent;
import com.elnovia.qbike.net.QBikeParams;
import com.elnovia.qbike.net.QbikeCallback;
import com.elnovia.qbike.utils.PreferenceUtils;
import com.elnovia.qbike.utils.ScreenUtils;
import com.elnovia.qbike.widget.CustomAlertDialog;
import com.elnovia.qbike.widget.MineCustomLayout;
import com.elnovia.qbike.widget.TitleBarLayout;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_account_save)
public class AccountSaveActivity extends BaseActivity{

    @ViewInject(R.id.account_save)
    MineCustomLayout accountItem;

    /**
     * Cached copy of the stored name. Null or empty means unbound, and both onClick and the labels
     * decide from it.
     */
    String userName;

    public static void start(Context context) {
        Intent intent = new Intent(context, AccountSaveActivity.class);
        context.startActivity(intent);
    }

    /**
     * Shows progress and posts the unbind request with code 256. The reply arrives in
     * handleResponse or handleResponseError, and both hide the progress.
     */
    private void unbindAccount() {
        showProgress();
        QBikeParams qBikeParams = new QBikeParams("https://api.rental.example/api/user/relieveAccount");
        qBikeParams.post(new QbikeCallback<>(this, 256));
    }

    @Event({R.id.account_save})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.account_save:
                if (TextUtils.isEmpty(userName)) {
                    // The web login runs in HtmlQbaoLoginActivity. Its outcome returns as a
                    // QbaoLoginEvent handled in onEventMainThread, not as an activity result.
                    HtmlConfig config = new HtmlConfig("https://open.wallet.example/wallet/authorize?client_id=YOUR_CLIENT_ID&redirect_uri=https://api.rental.example/api/open/login&response_type=code&scope=read", "云付网");
                    config.setSyncCookie(true);
                    HtmlQbaoLoginActivity.start(this, config);
                } else {
                    showUnbindDialog();
                }
                break;
        }
    }

    public void showUnbindDialog() {
        final CustomAlertDialog dialog = new CustomAlertDialog(this);
        dialog.setButtonMode(0);
        dialog.setMessage("确认解绑云付账号，成功解绑后将无法使用云付进行支付");

        dialog.setConfirmButton("确认解绑", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                unbindAccount();
            }
        });
        dialog.setCancelButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Any success is treated as a finished unbind without checking message.what, because
     * unbindAccount is the only request this screen sends.
     */
    @Override
    public void handleResponse(Message message) {
        hideProgress();
        PreferenceUtils.getInstance().putString("qbao_login_user_name", "");
        userName = "";
        accountItem.setText("云付账号(未绑定)");
        accountItem.setRightText("未绑定");
    }

    @Override
    public boolean handleResponseError(Message message) {
        hideProgress();
        return super.handleResponseError(message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar.setLeftResources(R.drawable.icon_gray, TitleBarLayout.DisplayMode.IMAGE);
        titleBar.setMiddResources("设置");
        accountItem.setRightTextColor(getResources().getColor(R.color.color_0a41f2));
        userName = PreferenceUtils.getInstance().getString("qbao_login_user_name");
        if (TextUtils.isEmpty(userName)) {
            accountItem.setText("云付账号(未绑定)");
            accountItem.setRightText("未绑定");
        } else {
            accountItem.setText("云付账号(已绑定)\n" + userName);
            accountItem.setRightText("已绑定");
            // In the bound state the name sits on a second line, so the item is raised to 65 dp to
            // fit both lines.
            accountItem.setHeight((int)ScreenUtils.dpToPx(65.0F));
        }
    }

    /**
     * EventBus calls this on the main thread by its method name. A successful login first opens
     * DepositRefundActivity with 0L and 102, then refreshes the labels from the newly stored name.
     */
    public void onEventMainThread(QbaoLoginEvent event) {
        if (event.isLogin) {
            DepositRefundActivity.start(this, 0L, 102);
            userName = PreferenceUtils.getInstance().getString("qbao_login_user_name");
            accountItem.setText("云付账号(已绑定)\n" + userName);
            accountItem.setRightText("已绑定");
            accountItem.setHeight((int)ScreenUtils.dpToPx(65.0F));
        }
    }
}
