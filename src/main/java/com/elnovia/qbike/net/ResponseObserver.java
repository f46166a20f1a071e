package com.elnovia.qbike.net;

import android.os.Message;

public interface ResponseObserver {

    void handleResponse(Message msg);
    /**
     * @return true if need to handle error elsewhere
     */
    boolean handleResponseError(Message msg);
    /**
     * Return true to have QbikeCallback open the login screen and clear login info, which happens
     * only if this observer is a Context.
     */
    boolean handleSessionTimeout(Message msg);
    /**
     * QbikeCallback ignores the return values of this method and of handleTipError.
     */
    boolean handleQbaoLoginError(Message msg);
    boolean handleTipError(Message msg);

}
