/*
 * Values of the code field in server JSON envelopes; QbikeCallback.onSuccess switches on them to
 * choose the observer method.
 */
package com.elnovia.qbike.net;

public class ResponseCode {
    public final static int SESSION_TIMEOUT = 1001;

    public final static int SUCCESS_CODE = 1000;

    public final static int ERROR_CODE = 1005;
    public final static int QBAO_LOGIN_CODE= 3005;
    public final static int CAPTRUE_CODE= 2005;
    public final static int ERROR_TIP_CODE = 1008;

}
