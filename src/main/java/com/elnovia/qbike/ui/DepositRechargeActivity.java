/*
 * Charges the user's deposit. onCreate hides the Qbao option when no Qbao user name is stored and
 * hides the progress image once name authentication is recorded, then fetches the deposit amount
 * with tag 101. Choosing a channel records payChannelType and posts a recharge for that amount
 * with tag 100. The reply builds a PayHelper and starts Alipay or WeChat Pay, or opens the payment
 * web page. Success through onPaySuccess or a WeChat Pay event refreshes user info, records the
 * deposit as paid, sends uncertified users to authentication, and finishes the screen.
 */
package com.elnovia.qbike.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnovia.qbike.QBikeApplication;
import com.elnovia.qbike.R;
import com.elnovia.qbike.model.BaseModle;
import com.elnovia.qbike.model.HtmlConfig;
import com.elnovia.qbike.model.ParamValModel;
import com.elnovia.qbike.model.PayData;
import com.elnovia.qbike.model.event.UserInfoChangeEvent;
import com.elnovia.qbike.model.event.WxPayEvent;
import com.elnovia.qbike.net.QBikeParams;
import com.elnovia.qbike.net.QbikeCallback;
import com.elnovia.qbike.utils.AppUtils;
import com.elnovia.qbike.utils.PreferenceUtils;
import com.elnovia.qbike.utils.ToastUtils;
import com.elnovia.qbike.utils.pay.PayHelper;
import com.elnovia.qbike.widget.TitleBarLayout;

import de.greenrobot.event.EventBus;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.activity_deposit_recharge)
public class DepositRechargeActivity extends BaseActivity implements PayHelper.PayCallback{
  @ViewInject(value = R.id.recharge_tv)
  TextView                        rechargeText;
  @ViewInject(value = R.id.qbao_pay)
  TextView                        qbaoPayView;
  @ViewInject(value = R.id.deposit_recharge_progress)
  ImageView                          progressView;
  /**
   * Built anew for each recharge reply and kept so a later WeChat Pay event can cancel it.
   */
  PayHelper payHelper;
  /**
   * Set only by the tag 101 reply; requestRecharge reads its value as the amount to charge.
   */
  ParamValModel depositParam;

  // 0 = Alipay, 1 = WeChat Pay, otherwise the web payment page
  int    payChannelType;

  /**
   * With no type given, xUtils binds these ids as click listeners.
   */
  @Event(value = { R.id.wx_pay, R.id.ali_pay, R.id.qbao_pay })
  private void onClick(View view) {
    switch (view.getId()) {
    case R.id.ali_pay:
      payChannelType = 0;
      requestRecharge("ali_app");
      break;

    case R.id.wx_pay:
      payChannelType = 1;
      requestRecharge("wx_app");
      break;

    case R.id.qbao_pay:
      payChannelType = 2;
      requestRecharge("qbao_wap");
      break;

    default:
      break;
    }
  }
  
  /**
   * The progress shown here is hidden at the start of both response handlers, whatever the
   * outcome.
   */
  private void loadDepositAmount() {
    showProgress();
    QBikeParams params = new QBikeParams("https://api.bike-rental.example/api/route/biz/get/param");
    params.addParameter("configCode", "deposit_amount");
    params.post(new QbikeCallback<>(this, 101, ParamValModel.class));
  }

  public static void start(Context context) {
    Intent starter = new Intent(context, DepositRechargeActivity.class);
    context.startActivity(starter);
  }
  
  private void requestRecharge(String payChannel) {
    showProgress();
    QBikeParams params = new QBikeParams("https://api.bike-rental.example/api/route/biz/cost/recharge");
    params.addParameter("payChannel", payChannel);
    // The deposit value is sent as the raw string received from the server, and rechargeType "1"
    // marks this recharge.
    params.addParameter("totalFee", depositParam.getParamVal());
    params.addParameter("rechargeType", "1");
    params.post(new QbikeCallback<>(DepositRechargeActivity.this, 100, PayData.class));
  }

  @Override
  public void onPaySuccess(int payType) {
    EventBus.getDefault().post(new UserInfoChangeEvent());

    // Stores the deposit as paid so other screens can read it from preferences.
    PreferenceUtils.getInstance().put("login_user_paymentCash", 1);
    if (!QBikeApplication.getInstance().isCertified()) {
      startActivity(new Intent(DepositRechargeActivity.this, AuthenticationActivity.class));
    }
    ToastUtils.trackEvent(R.string.string_talkingdata_0x1002);
    finish();
  }

  @Override
  public void onPayFailure(int payType) {
    
  }
  @Override
  public void handleResponse(Message msg) {
    hideProgress();
    BaseModle baseModel = (BaseModle) msg.obj;
    switch (msg.what) {
    case 100:
      PayData payData = (PayData) baseModel.obj;
      // The PayHelper takes its order number and pay data from the recharge reply, and
      // payChannelType chooses how the payment is started.
      payHelper = new PayHelper(this, 1, payData.getBizOrderNo());
      payHelper.setPayData(payData);
      if (payChannelType == 0) {
	payHelper.startAliPay();
      } else if (payChannelType == 1) {
	payHelper.startWxPay();
      } else {
	HtmlConfig config = new HtmlConfig(payData.getPayGateway(), "钱宝支付");
	config.setSyncCookie(true);
	QbaoPayHtmlActivity.start(this, config, payData.getPaySuccessUrl());
      }
      break;
    case 101:
      depositParam = (ParamValModel) baseModel.obj;
      // The amount string is parsed as an int, formatted by AppUtils.formatPrice, and shown with a
      // ¥ prefix.
      rechargeText.setText("¥" + AppUtils.formatPrice(Integer.parseInt(depositParam.getParamVal())));
      break;
    default:
      break;
    }
  }

  @Override
  public boolean handleResponseError(Message msg) {
    hideProgress();
    switch (msg.what) {
    // If the amount cannot be fetched there is nothing to charge, so the screen closes; super's
    // error handling still runs and its result is returned.
    case 101:
      finish();
      break;
    default:
      break;
    }
    return super.handleResponseError(msg);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    titleBar.setLeftResources(R.drawable.icon_gray, TitleBarLayout.DisplayMode.IMAGE);
    titleBar.setMiddResources(R.string.deposit_recharge);
    if (TextUtils.isEmpty(PreferenceUtils.getInstance().getString("qbao_login_user_name"))) {
      qbaoPayView.setVisibility(View.GONE);
    }

    if(PreferenceUtils.getInstance().getBoolean("login_user_nameAuth", false)){
      progressView.setVisibility(View.GONE);
    }
    
    loadDepositAmount();
  }
  /**
   * greenrobot EventBus delivers onEventMainThread methods on the main thread. Only a successful
   * WeChat Pay event is handled: it repeats the success steps of onPaySuccess, then cancels the
   * stored PayHelper.
   */
  public void onEventMainThread(WxPayEvent event) {
    if (event.isSuccess) {
        EventBus.getDefault().post(new UserInfoChangeEvent());

        PreferenceUtils.getInstance().put("login_user_paymentCash", 1);
        if (!QBikeApplication.getInstance().isCertified()) {
          startActivity(new Intent(DepositRechargeActivity.this, AuthenticationActivity.class));
        }
        ToastUtils.trackEvent(R.string.string_talkingdata_0x1002);
        finish();
        if (null != payHelper) {
      payHelper.cancel();
    }
    }

  }
}
