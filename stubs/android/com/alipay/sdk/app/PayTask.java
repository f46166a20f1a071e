// Stand-in for the Alipay SDK's PayTask: Alipay's cashier is a payment service that can't be had here (the
// served SDK needs org.apache.http and Alipay's servers, and answers 4000). No payment is made, so the result
// is 6004, "result unknown, ask the merchant's server", where the order stays unpaid. Only a test may set
// another answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public static String resultStatus = "6004";

    public PayTask(Activity activity) {
    }

    public synchronized Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatus);
        result.put("result", "");
        result.put("memo", "6004".equals(resultStatus) ? "支付结果未知，请查询商户订单的支付状态" : "");
        return result;
    }
}
