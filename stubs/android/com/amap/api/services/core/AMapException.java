// Stand-in for AMap's service error type: only the success code the app compares against.
package com.amap.api.services.core;

/**
 * This does not extend Exception, unlike the AMap SDK's class. Only the success code is kept.
 */
public class AMapException {
    public static final int CODE_AMAP_SUCCESS = 1000;
}
