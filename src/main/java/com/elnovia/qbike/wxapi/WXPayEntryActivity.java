/*
 * Receives the WeChat SDK's callback intent and turns a payment response into a WxPayEvent on the
 * default EventBus, closing itself after any response.
 */
package com.elnovia.qbike.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnovia.qbike.QBikeApplication;
import com.elnovia.qbike.model.event.WxPayEvent;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import de.greenrobot.event.EventBus;

/**
 * 微信支付结果页，把支付结果以WxPayEvent发出
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK reads the intent and calls back onReq or onResp on this activity.
        QBikeApplication.wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent returning the latest intent when the activity is reused.
        setIntent(intent);
        QBikeApplication.wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            WxPayEvent event = new WxPayEvent();
            // Any other code, a cancel included, is reported as a failure.
            event.isSuccess = resp.errCode == BaseResp.ErrCode.ERR_OK;
            EventBus.getDefault().post(event);
        }
        // Runs for every response type, not only payments.
        finish();
    }
}
