// Stand-in for AMap's geocode server: reverse geocoding answers from the query point, on the main looper.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;

public class GeocodeSearch {
    public static final String AMAP = "amap";
    static final int ERROR_NO_POINT = -1;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        // No lookup is made and the result only wraps the query, whereas the real search asks the
        // AMap service for the address.
        handler.post(() -> {
            if (listener == null) {
                return;
            }
            if (query.point == null) {
                listener.onRegeocodeSearched(null, ERROR_NO_POINT);
            } else {
                listener.onRegeocodeSearched(new RegeocodeResult(query), AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
