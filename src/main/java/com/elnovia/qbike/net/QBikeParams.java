/*
 * Request parameters for the app's API, bound through @HttpRequest to QBikeParamsBuilder, which
 * may rewrite the URI and fills in the headers. post and get pass this object and the callback to
 * the xUtils http manager and return its Cancelable, which can stop the request.
 */
package com.elnovia.qbike.net;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;
import org.xutils.x;

@HttpRequest(host = "https://api.rideshare.example/api/",path = "xxx",builder = QBikeParamsBuilder.class)
public class QBikeParams extends RequestParams {

    public QBikeParams(String uri) {
        super(uri);
        // Connect timeout of 30000 ms, that is 30 seconds, for every request built through this
        // constructor.
        setConnectTimeout(30000);
    }
    public Callback.Cancelable post(QbikeCallback qbikeCallback){
        return x.http().post(this,qbikeCallback);
    }
    public Callback.Cancelable get(QbikeCallback qbikeCallback){
        return x.http().get(this,qbikeCallback);
    }
}
