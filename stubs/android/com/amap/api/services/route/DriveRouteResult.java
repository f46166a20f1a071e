// Stand-in for AMap's drive route result: never produced here; it only fills the listener signature.
package com.amap.api.services.route;

public class DriveRouteResult {
    private DriveRouteResult() {
    }
}
