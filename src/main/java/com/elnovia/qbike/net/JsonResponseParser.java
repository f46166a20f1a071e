/*
 * xUtils response parser that changes nothing. Its request hooks are empty, and parse returns the
 * raw response string whatever result type or class is requested.
 */
package com.elnovia.qbike.net;

import java.lang.reflect.Type;

import org.xutils.http.app.ResponseParser;
import org.xutils.http.request.UriRequest;

public class JsonResponseParser implements ResponseParser<String> {
    @Override
    public void beforeRequest(UriRequest request) {

    }

    @Override
    public void afterRequest(UriRequest request) {

    }

    @Override
    public Object parse(Type resultType, Class<?> resultClass, String result) {
        return result;
    }
}
