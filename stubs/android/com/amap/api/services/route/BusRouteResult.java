// Stand-in for AMap's bus route result: never produced here; it only fills the listener signature.
package com.amap.api.services.route;

public class BusRouteResult {
    private BusRouteResult() {
    }
}
