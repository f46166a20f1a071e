/*
 * Turns each xUtils string response into a BaseModle carried by one Android Message and routes it
 * to a ResponseObserver by the server's code field. onSuccess reads data, code and message from
 * the JSON envelope, converts data with Gson into the class or Type given at construction, and
 * calls the observer method matching the code. Network errors and cancellation go to
 * handleResponseError. The same Message is used for every delivery, with responseCode in what and
 * optional arg1 and arg2 from the varargs constructor.
 */
package com.elnovia.qbike.net;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elnovia.qbike.model.BaseModle;
import com.elnovia.qbike.ui.LoginActivity;
import com.elnovia.qbike.utils.AppUtils;
import com.elnovia.qbike.utils.Logger;
import com.elnovia.qbike.utils.SessionCookies;

import java.lang.reflect.Type;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class QbikeCallback<T> implements Callback.CommonCallback<String> {
    public ResponseObserver responseObserver;
    /**
     * Copied into msg.what before every delivery, so the observer can tell which request answered.
     */
    public int responseCode = 0;
    /**
     * Target class for Gson; when it is null, the type field is used instead.
     */
    public Class<T> clazz = null;
    private Type type = null;
    private Message msg;

    public QbikeCallback(ResponseObserver observerResponse, int responseCode) {
        this.responseObserver = observerResponse;
        this.responseCode = responseCode;
        // Without a class, data is converted as a plain String.
        type = new TypeToken<String>() {
        }.getType();
        msg = Message.obtain();
    }

    public QbikeCallback(ResponseObserver observerResponse, int responseCode, Class<T> responseJavaBean) {
        this.responseObserver = observerResponse;
        this.responseCode = responseCode;
        clazz = responseJavaBean;
        msg = Message.obtain();
    }
    /**
     * Up to two extra ints go into msg.arg1 and msg.arg2, and any further values are ignored.
     */
    public QbikeCallback(ResponseObserver observerResponse, int responseCode, Class<T> responseJavaBean,int ...value) {
        this.responseObserver = observerResponse;
        this.responseCode = responseCode;
        clazz = responseJavaBean;
        // msg is still null at this point, so a fresh Message is always obtained.
        if(null == msg){
            msg = Message.obtain();
        }
        int length = value.length;//规定有最多2个值，分别为arg1,arg2
        if(length >= 1){
            msg.arg1 = value[0];
        }
        if(length >= 2){
            msg.arg2 = value[1];
        }


    }

    /**
     * Takes a full Type, such as a TypeToken for a generic list; clazz stays null, so parsing uses
     * this Type.
     */
    public QbikeCallback(ResponseObserver observerResponse, int responseCode, Type resultType){
        this.responseObserver = observerResponse;
        this.responseCode = responseCode;
        this.type = resultType;
        msg = Message.obtain();
    }

    @Override
    public void onSuccess(String result) {
        // msg.obj points at this model before parsing starts, so every observer call receives it,
        // filled or not.
        BaseModle resultModel = new BaseModle();
        Gson gson = new Gson();
        msg.what = responseCode;
        msg.obj = resultModel;

        try {
            // All three keys are required: a missing data, code or message field throws, and the
            // catch below treats it as a parse failure.
            JSONObject json= new JSONObject(result);
            String data= json.getString("data");
            int code= json.getInt("code");
            String message = json.getString("message");
            resultModel.data=data;
            resultModel.code=code;
            resultModel.message=message;

        } catch (Exception e) {
            // On a bad envelope the observer gets the error path, and the toast is shown only if
            // handleResponseError returns true.
            resultModel.obj = null;
            if (responseObserver.handleResponseError(msg)) {
                AppUtils.showMessage("数据解析异常");
            }
            Logger.getInstance().logError(e);
            return;
        }
        // A code not listed below, for example 1002, matches no case, so no observer method is
        // called.
        switch (resultModel.code) {
            case ResponseCode.SUCCESS_CODE:
                try {
                    // Empty data leaves obj null. A Gson failure still calls handleResponse, but
                    // with data cleared and the message replaced.
                    if(!TextUtils.isEmpty(resultModel.data)) {
                        resultModel.obj = gson.fromJson(resultModel.data,clazz==null?type:clazz);
                    }
                }catch (Exception e){
                    resultModel.message = "数据解析异常";
                    resultModel.data = null;
                }
                responseObserver.handleResponse(msg);

                break;
            case ResponseCode.SESSION_TIMEOUT:
                // The login screen opens and login info is cleared only when the observer returns
                // true and is itself a Context, such as an Activity.
                if (responseObserver.handleSessionTimeout(msg)&&responseObserver instanceof Context) {
                    LoginActivity.start(((Context) responseObserver));
                    SessionCookies.getInstance().clearLoginInfo();
                }
                break;
            // After the error toast there is no break, so code 1005 also parses data and then
            // calls handleQbaoLoginError.
            case ResponseCode.ERROR_CODE:
                if (responseObserver.handleResponseError(msg)) {
                    if(TextUtils.isEmpty(resultModel.message)){
                        AppUtils.showMessage("网络开小差～");
                    }else {
                        AppUtils.showMessage("" +resultModel.message);
                    }
                }
                // 继续按 QBAO_LOGIN_CODE 处理
            case ResponseCode.QBAO_LOGIN_CODE:
                try {
                    if(!TextUtils.isEmpty(resultModel.data)) {
                        resultModel.obj = gson.fromJson(resultModel.data,clazz==null?type:clazz);
                    }
                }catch (Exception e){
                    resultModel.message = "数据解析异常";
                    resultModel.data = null;
                }
                responseObserver.handleQbaoLoginError(msg);
                break;
            case ResponseCode.CAPTRUE_CODE:
                // Code 2005 goes to handleResponse with obj set to the string "2005_captrue" and
                // data left unparsed.
                resultModel.obj="2005_captrue";
                responseObserver.handleResponse(msg);
                break;
            case ResponseCode.ERROR_TIP_CODE:
                // Code 1008 passes only the envelope fields; obj stays null because data is not
                // parsed.
                responseObserver.handleTipError(msg);
                break;
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        // Errors raised inside an observer callback, where isOnCallback is true, are only logged,
        // so a failure in handleResponse does not cause a second error delivery.
        if (!isOnCallback) {
            msg.what = responseCode;
            if (responseObserver.handleResponseError(msg)) {
                AppUtils.showMessage("网络开小差～");
            }
        }
        Logger.getInstance().logError(ex);
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
        // Cancellation is reported through handleResponseError with no toast, whatever the
        // observer returns.
        msg.what = responseCode;
        responseObserver.handleResponseError(msg);
    }

    @Override
    public void onFinished() {

    }
}
