/*
 * Shows the wallet: purse balance, deposit amount and a deposit action label, with buttons for
 * recharge and for deposit refund. The account comes from the launching intent when present,
 * otherwise from a GET request. That request's reply updates the balance, caches it in
 * PreferenceUtils and recomputes the deposit labels. Recharge and refund choices depend on the
 * payment status from QBikeApplication: 0 and 2 lead toward paying a deposit, and 1 leads to
 * recharge or refund. A confirmed refund request ends in DepositRefundActivity with the loaded
 * deposit balance.
 */
package com.elnovia.qbike.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.elnovia.qbike.QBikeApplication;
import com.elnovia.qbike.R;
import com.elnovia.qbike.model.BaseModle;
import com.elnovia.qbike.model.LoginModel;
import com.elnovia.qbike.model.UserAcount;
import com.elnovia.qbike.model.event.UserInfoChangeEvent;
import com.elnovia.qbike.net.QBikeParams;
import com.elnovia.qbike.net.QbikeCallback;
import com.elnovia.qbike.utils.AppUtils;
import com.elnovia.qbike.utils.PreferenceUtils;
import com.elnovia.qbike.widget.CustomAlertDialog;
import com.elnovia.qbike.widget.TitleBarLayout;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 我的钱包界面
 */
@ContentView(R.layout.activity_user_purse)
public class UserPurseActivity extends BaseActivity {

    @ViewInject(R.id.user_purse_money)
    private TextView moneyText;              // 账户余额

    @ViewInject(R.id.user_purse_deposit)
    private TextView depositText;            // 账户押金

    @ViewInject(R.id.user_purse_back)
    private TextView refundText;             // 押金状态

    private UserAcount userAcount;

    CustomAlertDialog dialog;                // 弹出框

    public final int userAcountWhat = 0x101;       // 用户账户交易信息响应码

    private void showDepositState() {
        // Status 0 or 2 shows the unpaid labels. Status 1 shows the formatted deposit, or 0 while
        // no account is loaded. Any other value leaves both labels unchanged.
        int status = QBikeApplication.getInstance().getPaymentCash();
        if (status == 0 || status == 2) {
            depositText.setText("未交押金");
            refundText.setText("押金缴纳");
        } else if (status == 1) {
            if (userAcount != null) {
                depositText.setText("押金  " + AppUtils.formatPrice(userAcount.depositBalance) + "元");
                refundText.setText("退还押金");
            } else {
                depositText.setText("押金 " + 0 + "元");
                refundText.setText("退还押金");
            }
        }
    }

    /**
     * 启动方法
     * @param context
     * @param userAcount 账户交易信息
     */
    public static void start(Context context, UserAcount userAcount) {
        Intent intent = new Intent(context, UserPurseActivity.class);
        // The account travels as an intent extra and is read back with getSerializableExtra under
        // the same "userAcount" key.
        intent.putExtra("userAcount", userAcount);
        context.startActivity(intent);
    }

    private void loadAccountFromIntent() {
        // A null extra, as when UserCenterActivity had no account yet, triggers a fetch instead;
        // the deposit labels themselves are drawn by onResume and by the fetch reply.
        userAcount = (UserAcount) getIntent().getSerializableExtra("userAcount");
        if (userAcount != null) {
            moneyText.setText(AppUtils.formatPrice(userAcount.purseBalance));
        } else {
            fetchUserAccount();
        }
    }

    // 获取用户账户交易信息
    private void fetchUserAccount() {
        showProgress();
        new QBikeParams("https://api.rideshare.example/api/route/payment/asset/account/user").get(new QbikeCallback<UserAcount>(this, userAcountWhat, UserAcount.class));
    }

    private void requestDepositRefund() {
        showProgress();
        // This request is tagged with the literal 0x100, which handleResponse matches with the
        // same literal.
        new QBikeParams("https://api.rideshare.example/api/route/biz/refund/deposit").get(new QbikeCallback<Object>(this, 0x100));
    }

    @Event(value = {R.id.user_purse_rechange, R.id.user_purse_relative }, type = View.OnClickListener.class)
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_purse_rechange:      // 充值
                int status = QBikeApplication.getInstance().getPaymentCash();
                // Without a paid deposit, recharge first asks the user to pay one; statuses other
                // than 0, 1 and 2 do nothing.
                if (status == 0 || status == 2) {
                    showDepositDialog(false);
                } else if (status == 1) {
                    Intent intent = new Intent();
                    intent.setClass(this, RechargeActivity.class);
                    startActivity(intent);
                }
                break;

            case R.id.user_purse_relative:      // 退还押金
                int cashStatus = QBikeApplication.getInstance().getPaymentCash();
                // Here 0 or 2 goes straight to deposit recharge, and 1 asks the user to confirm
                // the refund first.
                if (cashStatus == 0 || cashStatus == 2) {
                    DepositRechargeActivity.start(this);
                } else if (cashStatus == 1) {
                    showDepositDialog(true);
                }
                break;
        }
    }

    @Override
    public void onLoginSuccess(LoginModel model) {
        hideProgress();
    }

    public void showDepositDialog(boolean isRefund) {
        // A new dialog replaces the field on each call; its buttons and the 0x100 reply dismiss
        // through this field, so they act on the latest dialog.
        dialog = new CustomAlertDialog(this);
        dialog.setButtonMode(0);
        if (isRefund) {
            dialog.setMessage("押金退还时间未1-7个工作日,在此期间您的账号将无法用车。是否仍然退还押金？");
            dialog.setConfirmButton("退还押金", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    requestDepositRefund();
                }
            });
            dialog.setCancelButton("取消", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else {
            dialog.setMessage("您还未缴纳押金 请先去缴纳押金 ");
            dialog.setConfirmButton("继续", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DepositRechargeActivity.start(UserPurseActivity.this);
                    dialog.dismiss();
                }
            });
            dialog.setCancelButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    @Override
    public void onLoginFailed() {
        hideProgress();
    }

    @Override
    public void handleResponse(Message msg) {
        hideProgress();
        BaseModle baseModel = (BaseModle) msg.obj;
        switch (msg.what) {
            case userAcountWhat:
                // The deposit labels are recomputed after a fresh account arrives, since onResume
                // may have drawn them before the account existed.
                userAcount = (UserAcount) baseModel.obj;
                moneyText.setText(AppUtils.formatPrice(userAcount.purseBalance));
                PreferenceUtils.getInstance().put("login_user_yue", userAcount.purseBalance);
                showDepositState();
                break;
            case 0x100:
                // This branch depends on dialog and userAcount both being set: the refund is
                // requested from the dialog, and depositBalance is read from the loaded account.
                dialog.dismiss();
                DepositRefundActivity.start(this, userAcount.depositBalance, 100);
                break;
        }
    }

    @Override
    public boolean handleResponseError(Message msg) {
        hideProgress();
        // Every code falls to the default branch, so the base class result is returned in all
        // cases.
        boolean result = false;
        switch (msg.what) {
            default:
                result = super.handleResponseError(msg);
                break;
        }
        return result;
    }

    /**
     * 初始化主界面
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleBar.setLeftResources(R.drawable.icon_gray, TitleBarLayout.DisplayMode.IMAGE);
        titleBar.setMiddResources("我的钱包");
        titleBar.setRightResources("明细");
        titleBar.setOnRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PurseListActivity.start(UserPurseActivity.this);
            }
        });

        loadAccountFromIntent();

    }

    public void onEventMainThread(UserInfoChangeEvent changeEvent) {
        // A user-info change refetches the account with the progress indicator shown.
        fetchUserAccount();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on each return to the screen, using the payment status current
        // at that moment.
        showDepositState();
    }

}
