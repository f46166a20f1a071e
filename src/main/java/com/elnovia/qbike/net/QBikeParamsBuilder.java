/*
 * Prepares each request made with QBikeParams. buildUri can send the URL to a host named by the
 * qbike.api system property, and buildParams gathers device, app, location and session values into
 * the headers map, then copies them onto the request. headers is instance state written by
 * setHeaders and read by setHeader, so commonHeader must fill it before copying. No cache key or
 * signature is produced, and xUtils receives the platform default socket factory.
 */
package com.elnovia.qbike.net;

import android.net.Uri;
import android.text.TextUtils;

import com.elnovia.qbike.config.StoragePaths;
import com.elnovia.qbike.utils.AppUtils;
import com.elnovia.qbike.utils.ScreenUtils;
import com.elnovia.qbike.utils.SessionCookies;
import com.elnovia.qbike.utils.location.LocationHolder;

import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;
import org.xutils.http.app.ParamsBuilder;

public class QBikeParamsBuilder implements ParamsBuilder {
    /**
     * Created lazily by getHeaders or setHeaders. A repeated key overwrites the old value, so a
     * reused builder keeps the latest value for each header.
     */
    private HashMap<String,String> headers;
    @Override
    public String buildUri(final RequestParams request, final HttpRequest httpRequest) {
        // Every request URI passes through apiUrl, so a configured override applies to all of
        // them.
        return apiUrl(request.getUri());
    }

    /**
     * 系统属性 qbike.api（如 http://127.0.0.1:8787）替换请求地址的协议和主机，未设置时地址不变
     */
    public static String apiUrl(String url) {
        String api = System.getProperty("qbike.api");
        String path = Uri.parse(url).getPath();
        // The URL is returned unchanged when the property is empty, the URL has no path, or the
        // path does not start with /api/, so other URLs are never redirected.
        if (TextUtils.isEmpty(api) || path == null || !path.startsWith("/api/")) {
            return url;
        }
        // Keeps everything from the first slash after the scheme separator, including path and
        // query, and puts the override in front of it.
        return api + url.substring(url.indexOf('/', url.indexOf("://") + 3));
    }

    public HashMap<String,String> getHeaders(){
        if(null == headers){
            headers = new HashMap<>();
        }
        return headers;
    }
    public void setHeaders(String key,String value){

        if(null == headers){
            headers = new HashMap<>();
        }
        headers.put(key,value);
    }
    /**
     * Fills the shared map and then copies it onto the request. cityId, district and the
     * coordinates come from LocationHolder.info, and Cookie comes from the stored login session.
     */
    public void commonHeader(RequestParams requestParams){

        setHeaders("Response-Content-Type","application/json");

        setHeaders("devId",AppUtils.getDeviceInfo());
        setHeaders("versionCode",AppUtils.getVersionCode()+"");
        setHeaders("channel", AppUtils.getChannel());
        setHeaders("macAddress",AppUtils.getMacAddress());
        setHeaders("cityId", LocationHolder.info.getCityCode());
        setHeaders("clientType", "client_android");
        setHeaders("devType", "android");
        // The district is URI-encoded, so non-ASCII names travel as percent-escapes in the header
        // value.
        setHeaders("district", Uri.encode(LocationHolder.info.getDistrict()));
        // Coordinates become text by string concatenation, which gives the default text form of a
        // double.
        setHeaders("latitude", ""+LocationHolder.info.getLatitude());
        setHeaders("longitude", ""+LocationHolder.info.getLongitude());
        setHeaders("phoneType", AppUtils.getPhoneModel());
        setHeaders("phoneNetWorkType", StoragePaths.networkType);
        setHeaders("phoneOSVersion", AppUtils.getOsVersion());
        setHeaders("phoneResolution", ScreenUtils.getScreenSizeString());
        setHeaders("Cookie", SessionCookies.getInstance().getLoginCookie());

        // Must come after the setHeaders calls above, because setHeader iterates the map and would
        // throw if no header had been stored yet.
        setHeader(requestParams);
    }

    /**
     * 网络请求host 域名
     * */
    private String getHost(final String input) {
        // Returns this constant host whenever it is non-empty; input is only the fallback for an
        // empty host.
        final String host = "https://api.rideshare.example/api/";
        if (!TextUtils.isEmpty(host)) {
            return host;
        }
        return input;
    }

    @Override
    public void buildParams(RequestParams requestParams) {
        // Filling headers is the only parameter work done here; buildSign does nothing and
        // buildCacheKey returns null.
        commonHeader(requestParams);
    }

    @Override
    public String buildCacheKey(RequestParams requestParams, String[] strings) {
        return null;
    }

    @Override
    public void buildSign(RequestParams requestParams, String[] strings) {

    }

    @Override
    public SSLSocketFactory getSSLSocketFactory() {
        // Hands xUtils the process-wide default factory from HttpsURLConnection rather than a
        // custom one.
        return HttpsURLConnection.getDefaultSSLSocketFactory();
    }
    // 忽略ssl证书认证
    private static SSLSocketFactory trustAllSSlSocketFactory;

    /**
     * Creates the factory once, with a double null check under the class lock. If SSLContext setup
     * throws, the error is logged and null is returned, and the next call tries again.
     */
    public static SSLSocketFactory getTrustAllSSLSocketFactory() {
        if (trustAllSSlSocketFactory == null) {
            synchronized (QBikeParamsBuilder.class) {
                if (trustAllSSlSocketFactory == null) {
                    // Create a trust manager that does not validate certificate chains
                    TrustManager[] trustAllCerts = new TrustManager[]{
                            new X509TrustManager() {
                                @Override
                                public X509Certificate[] getAcceptedIssuers() {
                                    return null;
                                }

                                @Override
                                public void checkClientTrusted(X509Certificate[] certs,
                                                               String authType) {
                                }

                                @Override
                                public void checkServerTrusted(X509Certificate[] certs,
                                                               String authType) {
                                }
                            }
                    };

                    try {
                        SSLContext sslContext = SSLContext.getInstance("TLS");
                        sslContext.init(null, trustAllCerts, null);
                        trustAllSSlSocketFactory = sslContext.getSocketFactory();
                    } catch (Throwable ex) {
                        LogUtil.e(ex.getMessage(), ex);
                    }
                }
            }
        }
        return trustAllSSlSocketFactory;
    }
    public void setHeader(RequestParams params){
        // Iterates headers directly, so the map must already exist. Each entry becomes one request
        // header, and a key set twice keeps its last value.
        for(Map.Entry<String,String> entries : headers.entrySet()){
            params.setHeader(entries.getKey(),entries.getValue());
        }
    }
}
