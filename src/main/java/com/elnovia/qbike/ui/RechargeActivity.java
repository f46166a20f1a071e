/*
 * Lets the user pick or type a recharge amount and create a recharge order through one of three
 * pay buttons. It then hands the returned order to PayHelper or to QbaoPayHtmlActivity, and polls
 * the order state until the server reports it paid. onClick stores the chosen path in payType
 * before createRechargeOrder posts the request. The reply reaches handleResponse under tag 100,
 * which reads payType to pick the pay path and keeps payData and payHelper. State queries come
 * back under tag 101 and either close the screen on state 2 or schedule another query three
 * seconds later. payData is shared by that poll, the pay callbacks and onDestroy.
 */
package com.elnovia.qbike.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnovia.qbike.R;
import com.elnovia.qbike.model.BaseModle;
import com.elnovia.qbike.model.HtmlConfig;
import com.elnovia.qbike.model.PayData;
import com.elnovia.qbike.model.PayStateModel;
import com.elnovia.qbike.model.event.UserInfoChangeEvent;
import com.elnovia.qbike.model.event.WxPayEvent;
import com.elnovia.qbike.net.QBikeParams;
import com.elnovia.qbike.net.QbikeCallback;
import com.elnovia.qbike.utils.AppUtils;
import com.elnovia.qbike.utils.PreferenceUtils;
import com.elnovia.qbike.utils.SpanUtils;
import com.elnovia.qbike.utils.pay.PayHelper;
import com.elnovia.qbike.widget.TitleBarLayout;

import de.greenrobot.event.EventBus;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_recharge)
public class RechargeActivity extends BaseActivity implements PayHelper.PayCallback {

    @ViewInject(R.id.money_et)
    EditText moneyEt;
    @ViewInject(R.id.ten_yuan_tv)
    TextView tenYuanTv;
    @ViewInject(R.id.twenty_yuan_tv)
    TextView twentyYuanTv;
    @ViewInject(R.id.fifty_yuan_tv)
    TextView fiftyYuanTv;
    @ViewInject(R.id.one_hundred_yuan_tv)
    TextView oneHundredYuanTv;
    @ViewInject(R.id.qbao_pay)
    TextView qbaoPayTv;
    @ViewInject(R.id.protocol_tv)
    TextView protocolTv;

    /**
     * Selected pay path, set to 0, 1 or 2 by the ali_pay, wx_pay and qbao_pay buttons just before
     * each order request. It is read when that request's reply arrives, so it has to keep its
     * value in between.
     */
    int payType;

    /**
     * One handler serves all eight clickable views. The three pay buttons refuse an empty amount
     * field with a prompt. The four amount buttons fill the field and highlight only themselves.
     * protocol_tv opens the recharge agreement page.
     */
    @Event({R.id.ali_pay, R.id.wx_pay, R.id.qbao_pay, R.id.ten_yuan_tv, R.id.twenty_yuan_tv, R.id.fifty_yuan_tv, R.id.one_hundred_yuan_tv, R.id.protocol_tv})
    private void onClick(View view) {

        switch (view.getId()) {
            case R.id.ali_pay:
                // Only emptiness is checked here, but the text must also parse as a whole number,
                // because createRechargeOrder passes it to Integer.parseInt.
                if (TextUtils.isEmpty(moneyEt.getText().toString())) {
                    AppUtils.showMessage("请输入充值金额");
                } else {

                    // payType is set before the request so handleResponse can choose the matching
                    // pay path when tag 100 returns.
                    payType = 0;
                    createRechargeOrder("ali_app");
                }

                break;
            case R.id.wx_pay:
                if (TextUtils.isEmpty(moneyEt.getText().toString())) {
                    AppUtils.showMessage("请输入充值金额");
                } else {


                    payType = 1;
                    createRechargeOrder("wx_app");
                }

                break;
            case R.id.qbao_pay:
                if (TextUtils.isEmpty(moneyEt.getText().toString())) {
                    AppUtils.showMessage("请输入充值金额");
                } else {


                    payType = 2;
                    createRechargeOrder("qbao_wap");
                }

                break;
            case R.id.ten_yuan_tv:
                // Setting the text fires the TextWatcher added in onCreate. That watcher leaves
                // the highlight alone because "10" is a preset value.
                moneyEt.setText("10");
                // Moving the selection to the text length puts the cursor at the end, after "10"
                // at index 2.
                moneyEt.setSelection(moneyEt.getText().toString().length());

                // Highlight this button and reset the other three so exactly one preset looks
                // selected.
                tenYuanTv.setTextColor(getResources().getColor(R.color.color_ff6008));
                tenYuanTv.setBackgroundResource(R.drawable.bg_recharge_select);

                twentyYuanTv.setTextColor(getResources().getColor(R.color.color_555555));
                twentyYuanTv.setBackgroundResource(R.drawable.bg_recharge_normal);

                fiftyYuanTv.setTextColor(getResources().getColor(R.color.color_555555));
                fiftyYuanTv.setBackgroundResource(R.drawable.bg_recharge_normal);

                oneHundredYuanTv.setTextColor(getResources().getColor(R.color.color_555555));
                oneHundredYuanTv.setBackgroundResource(R.drawable.bg_recharge_normal);
                break;
            case R.id.twenty_yuan_tv:

                // Same pattern as the ten case: fill the field, move the cursor to the end,
                // highlight only this preset.
                moneyEt.setText("20");
                moneyEt.setSelection(moneyEt.getText().toString().length());

                tenYuanTv.setTextColor(getResources().getColor(R.color.color_555555));
                tenYuanTv.setBackgroundResource(R.drawable.bg_recharge_normal);

                twentyYuanTv.setTextColor(getResources().getColor(R.color.color_ff6008));
                twentyYuanTv.setBackgroundResource(R.drawable.bg_recharge_select);

                fiftyYuanTv.setTextColor(getResources().getColor(R.color.color_555555));
                fiftyYuanTv.setBackgroundResource(R.drawable.bg_recharge_normal);

                oneHundredYuanTv.setTextColor(getResources().getColor(R.color.color_555555));
                oneHundredYuanTv.setBackgroundResource(R.drawable.bg_recharge_normal);
                break;
            case R.id.fifty_yuan_tv:

                moneyEt.setText("50");
                moneyEt.setSelection(moneyEt.getText().toString().length());

                tenYuanTv.setTextColor(getResources().getColor(R.color.color_555555));
                tenYuanTv.setBackgroundResource(R.drawable.bg_recharge_normal);
                twentyYuanTv.setTextColor(getResources().getColor(R.color.color_555555));
                twentyYuanTv.setBackgroundResource(R.drawable.bg_recharge_normal);

                fiftyYuanTv.setTextColor(getResources().getColor(R.color.color_ff6008));
                fiftyYuanTv.setBackgroundResource(R.drawable.bg_recharge_select);

                oneHundredYuanTv.setTextColor(getResources().getColor(R.color.color_555555));
                oneHundredYuanTv.setBackgroundResource(R.drawable.bg_recharge_normal);

                break;
            case R.id.one_hundred_yuan_tv:

                moneyEt.setText("100");
                moneyEt.setSelection(moneyEt.getText().toString().length());

                tenYuanTv.setTextColor(getResources().getColor(R.color.color_555555));
                tenYuanTv.setBackgroundResource(R.drawable.bg_recharge_normal);
                twentyYuanTv.setTextColor(getResources().getColor(R.color.color_555555));
                twentyYuanTv.setBackgroundResource(R.drawable.bg_recharge_normal);
                fiftyYuanTv.setTextColor(getResources().getColor(R.color.color_555555));
                fiftyYuanTv.setBackgroundResource(R.drawable.bg_recharge_normal);
                oneHundredYuanTv.setTextColor(getResources().getColor(R.color.color_ff6008));
                oneHundredYuanTv.setBackgroundResource(R.drawable.bg_recharge_select);

                break;
            case R.id.protocol_tv:
                // Opens the agreement page in HtmlShowActivity with its title; no amount is needed
                // for this button.
                HtmlConfig htmlConfig = new HtmlConfig("https://api.rental.example/api/wap/protocal/recharge.html", "充值协议");
                HtmlShowActivity.launch(this, htmlConfig);
                break;
        }
    }

    //创建充值订单
    private void createRechargeOrder(String payChannel) {
        // This progress indicator is hidden again by handleResponse or handleResponseError,
        // whichever receives tag 100.
        showProgress();
        QBikeParams params = new QBikeParams("https://api.rental.example/api/route/biz/cost/recharge");
        params.addParameter("payChannel", payChannel);
        // totalFee is the typed amount times 100, so "25" is sent as 2500. Text that is not an
        // integer, such as "12.5", makes parseInt throw NumberFormatException.
        params.addParameter("totalFee", Integer.parseInt(moneyEt.getText().toString()) * 100);
        params.addParameter("rechargeType", "3");
        // Tag 100 comes back as msg.what, which routes the parsed PayData to the first case of
        // handleResponse.
        params.post(new QbikeCallback<PayData>(this, 100, PayData.class));
    }

    /**
     * Order from the last create request. The state poll and the pay callbacks read its
     * bizOrderNo, and onDestroy sets it to null.
     */
    PayData payData;
    PayHelper payHelper;

    /**
     * Runs for each successful reply. Tag 100 starts payment for the new order, and tag 101
     * evaluates a state query.
     */
    @Override
    public void handleResponse(Message msg) {
        hideProgress();
        BaseModle baseModle = (BaseModle) msg.obj;
        switch (msg.what) {
            case 100:
                payData = (PayData) baseModle.obj;
                // A new PayHelper is made for each order and replaces any earlier one, so
                // onEventMainThread cancels only the latest.
                payHelper = new PayHelper(this, 1, payData.getBizOrderNo());
                payHelper.setPayData(payData);
                if (payType == 0) {
                    payHelper.startAliPay();//支付宝
                } else if (payType == 1) {
                    payHelper.startWxPay();//微信
                } else {
                    //钱宝
                    HtmlConfig htmlConfig = new HtmlConfig(payData.getPayGateway(), "钱宝支付");
                    // Cookie syncing is switched on before the web pay page starts, and the page
                    // also receives the order's success URL.
                    htmlConfig.setSyncCookie(true);
                    QbaoPayHtmlActivity.start(this, htmlConfig, payData.getPaySuccessUrl());
                }
                break;
            case 101:
                PayStateModel payStateModel = (PayStateModel) baseModle.obj;
                // State 2 is the only value that ends polling. It posts UserInfoChangeEvent on the
                // default EventBus, closes this screen and opens DepositRefundActivity with the
                // amount times 100 and the code 101.
                if (payStateModel.getState() == 2) {
                    EventBus.getDefault().post(new UserInfoChangeEvent());
                    finish();
                    // 跳转支付成功回调页面
                    DepositRefundActivity.start(RechargeActivity.this,
                            Integer.parseInt(moneyEt.getText().toString()) * 100,
                            101);
                } else {
                    // 尚未支付成功，3秒后再次查询
                    if (payData != null) {
                        // The payData check is repeated inside run because onDestroy can clear it
                        // during the three-second wait. Any state other than 2 loops through
                        // query, reply and wait, until the state becomes 2 or the screen is
                        // destroyed.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (payData != null) {
                                    queryPayState(payData.getBizOrderNo());
                                }
                            }
                        }, 3000);
                    }

                }

                break;
        }
    }

    //查询支付结果
    private void queryPayState(String bizOrderNo) {
        // Each query shows progress again, and its reply returns under tag 101.
        showProgress();
        QBikeParams params = new QBikeParams("https://api.rental.example/api/route/biz/order/state");
        params.addParameter("orderId", bizOrderNo);
        params.post(new QbikeCallback<PayStateModel>(RechargeActivity.this, 101, PayStateModel.class));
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
        titleBar.setMiddResources(R.string.recharge);
        // Builds the two-part agreement line. Each array index pairs a text segment with its
        // colour, given as the decimal string of the colour int, and with its size string.
        SpanUtils.appendStyledText(protocolTv,
                new String[]{"使用以上方式充值，即表示阅读已同意 ", "充值协议"},
                new String[]{String.valueOf(getResources().getColor(R.color.color_999999)), String.valueOf(getResources().getColor(R.color.color_2f2f2f))},
                new String[]{"12", "12"});
        moneyEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text equal to a preset amount keeps the current highlight, which lets a preset
                // click survive the watcher call its own setText triggers. Any other text, such as
                // "15" or an empty field, clears all four highlights. Typing "20" by hand leaves
                // the highlight as it was instead of selecting that preset.
                if ("10".equals(s.toString()) || "20".equals(s.toString()) || "50".equals(s.toString()) || "100".equals(s.toString())) {

                } else {
                    tenYuanTv.setTextColor(getResources().getColor(R.color.color_555555));
                    tenYuanTv.setBackgroundResource(R.drawable.bg_recharge_normal);
                    twentyYuanTv.setTextColor(getResources().getColor(R.color.color_555555));
                    twentyYuanTv.setBackgroundResource(R.drawable.bg_recharge_normal);

                    fiftyYuanTv.setTextColor(getResources().getColor(R.color.color_555555));
                    fiftyYuanTv.setBackgroundResource(R.drawable.bg_recharge_normal);

                    oneHundredYuanTv.setTextColor(getResources().getColor(R.color.color_555555));
                    oneHundredYuanTv.setBackgroundResource(R.drawable.bg_recharge_normal);
                }
            }
        });
        // The qbao_pay button is hidden when the stored qbao_login_user_name preference is empty
        // or null.
        if (TextUtils.isEmpty(PreferenceUtils.getInstance().getString("qbao_login_user_name"))) {
            qbaoPayTv.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Without an order the 3-second state check stops, so a closed screen polls no more
        payData = null;
        super.onDestroy();
    }

    @Override
    public void onPayClosed(int state) {

    }

    @Override
    public void onPayPollRetry(int state) {
        if (payData != null) {
            queryPayState(payData.getBizOrderNo());
        }
    }

    //处理支付成功回调
    public void onEventMainThread(WxPayEvent event) {
        if (event.isSuccess) {
            if (payHelper != null) {
                payHelper.cancel();
            }
            if (payData != null) {
                queryPayState(payData.getBizOrderNo());
            }

        }
    }
}
