// Stand-in for AMap's ride route result: never produced here; it only fills the listener signature.
package com.amap.api.services.route;

public class RideRouteResult {
    private RideRouteResult() {
    }
}
