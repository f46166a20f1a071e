/*
 * Shows the summary of a finished ride. The order key arrives as an intent extra, onCreate posts a
 * query under tag 256, and handleResponse fills in cost, balance and duration. The balance is also
 * written to preferences, and a recharge hint appears when it is zero or less. The recharge button
 * routes by login, payment mode and certification state and then closes this screen. The other two
 * buttons open the purse list or the route detail for the same order key.
 */
package com.elnovia.qbike.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.elnovia.qbike.QBikeApplication;
import com.elnovia.qbike.R;
import com.elnovia.qbike.model.BaseModle;
import com.elnovia.qbike.model.LoginModel;
import com.elnovia.qbike.model.ReturnCartInfo;
import com.elnovia.qbike.net.QBikeParams;
import com.elnovia.qbike.net.QbikeCallback;
import com.elnovia.qbike.utils.AppUtils;
import com.elnovia.qbike.utils.PreferenceUtils;
import com.elnovia.qbike.widget.TitleBarLayout;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_return_cart)
public class ReturnCartActivity extends BaseActivity {

    @ViewInject(R.id.return_car_money)
    private TextView moneyText;

    @ViewInject(R.id.return_car_second)
    private TextView durationText;

    @ViewInject(R.id.return_car_yue)
    private TextView balanceText;

    @ViewInject(R.id.return_car_recharge_des)
    private TextView rechargeTipText;


    ReturnCartInfo cartInfo;
    String orderKey;

    /**
     * Stores the key under "orderkey", the same extra name onCreate reads; a different spelling
     * would leave orderKey null.
     */
    public static void start(Activity activity, String orderKey) {
        Intent intent = new Intent(activity, ReturnCartActivity.class);
        intent.putExtra("orderkey", orderKey);
        activity.startActivity(intent);
    }

    /**
     * Money goes through AppUtils.formatPrice and time through formatMinutes. The balance is saved
     * under login_user_yue, so the stored value matches the one shown. The hint is only ever made
     * visible here, never hidden, so a balance of 0 shows it.
     */
    private void showCartInfo(ReturnCartInfo cartInfo) {
        this.moneyText.setText("成功支付" + AppUtils.formatPrice(cartInfo.cost) + "元");
        this.balanceText.setText(AppUtils.formatPrice(cartInfo.purseBalance) + "元");
        this.durationText.setText(AppUtils.formatMinutes(cartInfo.useTime) + "分钟");
        PreferenceUtils.getInstance().putLong("login_user_yue", cartInfo.purseBalance);
        if (cartInfo.purseBalance <= 0) {
            rechargeTipText.setVisibility(View.VISIBLE);
        }
    }


    private void queryCartInfo(String orderKey) {
        showProgress();
        QBikeParams params = new QBikeParams("https://api.rental.example/api/route/biz/use/back/query");
        params.addParameter("orderKey", orderKey);
        // Tag 256 comes back as msg.what, so handleResponse knows the body is a ReturnCartInfo.
        params.post(new QbikeCallback<ReturnCartInfo>(this, 256, ReturnCartInfo.class));
    }

    @Event(type = View.OnClickListener.class, value = {R.id.return_car_see, R.id.return_car_see_relative, R.id.return_car_recharge})
    private void onButtonClick(View view) {
        switch (view.getId()) {
            case R.id.return_car_see:
                PurseListActivity.start(ReturnCartActivity.this);
                break;
            case R.id.return_car_see_relative:
                // orderKey is passed as RouteDetailActivity's id extra, so the detail screen looks
                // up the same order.
                RouteDetailActivity.start(ReturnCartActivity.this,orderKey);
                break;
            case R.id.return_car_recharge:
                // Decision order: not logged in goes to login, and paymentCash other than 1 goes
                // to DepositRechargeActivity. paymentCash 1 without certification goes to
                // AuthenticationActivity; otherwise RechargeActivity opens.
                if (QBikeApplication.getInstance().isLoggedIn()) {
                    if (QBikeApplication.getInstance().getPaymentCash() != 1) {
                        startActivity(new Intent(this, DepositRechargeActivity.class));
                    } else {
                        if (!QBikeApplication.getInstance().isCertified()) {
                            //跳转实名认证页面
                            startActivity(new Intent(this, AuthenticationActivity.class));
                        }else{
                            Intent intent = new Intent();
                            intent.setClass(this, RechargeActivity.class);
                            startActivity(intent);
                        }

                    }
                } else {
                    //跳转登录页面
                    LoginActivity.start(context);
                }
                // Runs after every branch of the recharge case, so this screen closes whichever
                // page opens; the other two buttons leave it open.
                finish();
                break;
        }
    }

    @Override
    public void onLoginSuccess(LoginModel userAccount) {
        hideProgress();
        queryCartInfo(orderKey);
    }

    @Override
    public void onLoginFailed() {
        hideProgress();
    }

    @Override
    public void handleResponse(Message msg) {
        hideProgress();
        BaseModle baseModle = (BaseModle) msg.obj;
        switch (msg.what) {
            case 256:
                cartInfo = (ReturnCartInfo) baseModle.obj;
                showCartInfo(cartInfo);
                break;
        }
    }

    @Override
    public boolean handleResponseError(Message msg) {
        hideProgress();
        switch (msg.what) {

        }
        return super.handleResponseError(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar.setLeftResources(R.drawable.icon_gray, TitleBarLayout.DisplayMode.IMAGE);
        titleBar.setMiddResources("骑行结束");
        // orderKey is read before the query because queryCartInfo and the route-detail button both
        // use it.
        orderKey = getIntent().getStringExtra("orderkey");
        queryCartInfo(orderKey);
    }


}
