/*
 * Checks how QbikeCallback sorts a server answer by its code. Each case builds a callback with
 * request code 7, feeds a raw JSON string to onSuccess, and records through Observer which
 * handlers were called and with what parsed BaseModle. The assertions compare the handler
 * sequence, the parsed data and, for failures, the latest toast that Robolectric's ShadowToast
 * captured. Running under Robolectric supplies the Android Message and Toast classes the test
 * reads.
 */
package com.elnovia.qbike.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Message;

import com.elnovia.qbike.model.BaseModle;
import com.elnovia.qbike.model.LoginModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QbikeCallbackTest {

    /** Records which handler each answer reached, with the request code and the parsed body. */
    static class Observer implements ResponseObserver {
        final List<String> calls = new ArrayList<>();
        BaseModle last;

        /**
         * Every handler funnels here, so calls keeps the order of the handler calls, such as
         * "error 7" then "wallet 7". last is overwritten each time, so it holds only the body of
         * the final call. Each boolean handler returns true through it.
         */
        private boolean record(String handler, Message msg) {
            calls.add(handler + " " + msg.what);
            // msg.obj must be a BaseModle or null; any other type throws ClassCastException and
            // fails the test.
            last = (BaseModle) msg.obj;
            return true;
        }

        @Override public void handleResponse(Message msg) {
            record("response", msg);
        }

        @Override public boolean handleResponseError(Message msg) {
            return record("error", msg);
        }

        @Override public boolean handleSessionTimeout(Message msg) {
            return record("timeout", msg);
        }

        @Override public boolean handleQbaoLoginError(Message msg) {
            return record("wallet", msg);
        }

        @Override public boolean handleTipError(Message msg) {
            return record("tip", msg);
        }
    }

    /**
     * A fresh Observer for each call keeps the calls lists apart. The 7 comes back as msg.what,
     * and model is the class the data field is parsed into; it is null in the cases that check no
     * parsed model.
     */
    private static Observer answer(String body, Class<?> model) {
        Observer observer = new Observer();
        new QbikeCallback<>(observer, 7, model).onSuccess(body);
        return observer;
    }

    @Test
    public void successParsesTheDataAndACaptchaAnswerComesAsAMarkedSuccess() {
        Observer ok = answer("{\"code\":1000,\"message\":\"成功\",\"data\":{\"username\":\"13800138000\",\"nameAuth\":true}}",
                LoginModel.class);
        assertEquals(List.of("response 7"), ok.calls);
        assertEquals("13800138000", ((LoginModel) ok.last.obj).username);

        // Code 2005 is not reported as an error: it reaches handleResponse with the string
        // "2005_captrue" in place of data, so a caller tells a captcha request from a real success
        // by that marker.
        Observer captcha = answer("{\"code\":2005,\"message\":\"请输入图形验证码\",\"data\":\"\"}", null);
        assertEquals(List.of("response 7"), captcha.calls);
        assertEquals("2005_captrue", captcha.last.obj);

        // A body that is not JSON goes to handleResponseError and raises the parse-failure toast
        // rather than throwing out of onSuccess.
        Observer broken = answer("not json", LoginModel.class);
        assertEquals(List.of("error 7"), broken.calls);
        assertEquals("数据解析异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void errorCodesReachTheirHandlers() {
        // 1001 reaches only handleSessionTimeout and 1008 reaches only handleTipError; no other
        // handler is called.
        assertEquals(List.of("timeout 7"), answer("{\"code\":1001,\"message\":\"\",\"data\":\"\"}", null).calls);
        assertEquals(List.of("tip 7"), answer("{\"code\":1008,\"message\":\"余额不足\",\"data\":\"\"}", null).calls);

        // an error shows its message and goes on as a wallet answer
        Observer error = answer("{\"code\":1005,\"message\":\"验证码错误\",\"data\":\"\"}", LoginModel.class);
        // Both handlers run, in this order. data is an empty string here, and last.obj stays null
        // even though LoginModel was given.
        assertEquals(List.of("error 7", "wallet 7"), error.calls);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertNull(error.last.obj);

        // 3005 skips the error handler and hands the parsed data, here a LoginModel carrying its
        // UUID, straight to handleQbaoLoginError.
        Observer wallet = answer("{\"code\":3005,\"message\":\"请绑定手机号\",\"data\":{\"UUID\":\"u-1\"}}", LoginModel.class);
        assertEquals(List.of("wallet 7"), wallet.calls);
        assertEquals("u-1", ((LoginModel) wallet.last.obj).UUID);
    }
}
