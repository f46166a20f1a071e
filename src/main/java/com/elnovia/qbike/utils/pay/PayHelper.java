/*
 * Starts an Alipay or WeChat payment from payment data and reports results through the hosting
 * activity, which must implement PayCallback. setPayData must come before either start method.
 * Alipay runs its blocking cashier on a worker thread and maps the result code to a callback on
 * the UI thread. WeChat only sends the request here, and cancel suppresses only later Alipay
 * callbacks.
 */
package com.elnovia.qbike.utils.pay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.elnovia.qbike.QBikeApplication;
import com.elnovia.qbike.model.PayData;
import com.tencent.mm.opensdk.modelpay.PayReq;

/**
 * 支付宝、微信支付。微信的支付结果由WXPayEntryActivity以WxPayEvent发出
 */
public class PayHelper {

    public static final int PAY_ALI = 0;
    public static final int PAY_WX = 1;

    /**
     * 支付结果回调，界面只实现关心的方法
     */
    public interface PayCallback {
        default void onPaySuccess(int payType) {
        }

        default void onPayFailure(int payType) {
        }

        default void onPayClosed(int state) {
        }

        default void onPayPollRetry(int state) {
        }
    }

    private final Activity activity;
    private final PayCallback callback;
    private final String orderNo;
    private PayData payData;
    private boolean cancelled;

    /**
     * @param activity 实现PayCallback的界面
     * @param pollTimes 支付返回后查询订单状态的次数
     * @param orderNo 业务订单号
     */
    public PayHelper(Activity activity, int pollTimes, String orderNo) {
        this.activity = activity;
        // The cast throws ClassCastException if the activity does not implement PayCallback.
        this.callback = (PayCallback) activity;
        this.orderNo = orderNo;
    }

    public void setPayData(PayData payData) {
        this.payData = payData;
    }

    public void startWxPay() {
        // Without WeChat installed, failure is reported at once and no request is sent.
        if (!QBikeApplication.wxApi.isWXAppInstalled()) {
            callback.onPayFailure(PAY_WX);
            return;
        }
        PayReq req = new PayReq();
        req.appId = payData.getAppid();
        req.partnerId = payData.getPartnerid();
        req.prepayId = payData.getPrepayid();
        req.packageValue = payData.getPackageValue();
        req.nonceStr = payData.getNoncestr();
        req.timeStamp = payData.getTimestamp();
        req.sign = payData.getSign();
        // extData carries the business order number along with the request.
        req.extData = orderNo;
        QBikeApplication.wxApi.sendReq(req);
    }

    /**
     * 支付宝收银台阻塞至支付结束，结果回到主线程
     */
    public void startAliPay() {
        new Thread(() -> {
            // payV2 blocks until the cashier closes, hence the worker thread; true lets the SDK
            // show its loading UI.
            String status = new PayTask(activity).payV2(payData.getSignString(), true).get("resultStatus");
            activity.runOnUiThread(() -> onAliPayResult(status));
        }).start();
    }

    /**
     * 9000支付成功，6001用户取消；8000、6004结果未知，成功时也以服务端订单状态为准
     */
    private void onAliPayResult(String status) {
        // Checked on the UI thread, so a cancel made before the result arrives drops it, though
        // the worker thread itself still runs to the end.
        if (cancelled) {
            return;
        }
        // String.valueOf turns a null status into "null", which falls through to failure instead
        // of throwing NullPointerException from a switch on null.
        switch (String.valueOf(status)) {
            case "9000":
                callback.onPaySuccess(PAY_ALI);
                callback.onPayPollRetry(PAY_ALI);
                break;
            case "8000":
            case "6004":
                callback.onPayPollRetry(PAY_ALI);
                break;
            case "6001":
                callback.onPayClosed(PAY_ALI);
                break;
            default:
                callback.onPayFailure(PAY_ALI);
                break;
        }
    }

    public void cancel() {
        cancelled = true;
    }
}
