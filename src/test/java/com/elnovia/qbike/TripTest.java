/*
 * Follows a ride into the trip history. A paid user at the map is moved by setting the device
 * position, unlocks a bike, is moved again and returns the shut bike. tripList then walks from the
 * map through the user centre to the ride list. The detail screen's map is read by reflection to
 * check that the drawn route and its start and end markers sit at the two fixes. Without any ride,
 * the list shows its empty view.
 */
package com.elnovia.qbike;

import static com.elnovia.qbike.AppDriver.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.elnovia.qbike.utils.location.LocationHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TripTest {
    private static final String PHONE = "13500135000";
    private Activity main;

    @Before
    public void signedIn() {
        main = AppDriver.paidUserAtTheMap(PHONE);
    }

    /**
     * Opens the user centre from the map, then its riding record, and settles so the list's
     * request has been answered before it is read.
     */
    private Activity tripList() {
        AppDriver.click(main.findViewById(R.id.left_layout));
        Activity userCenter = AppDriver.next(main);
        AppDriver.click(userCenter.findViewById(R.id.mine_riding_record));
        Activity trips = AppDriver.next(userCenter);
        AppDriver.settle();
        return trips;
    }

    @Test
    public void aRideIsListedAndItsDetailDrawsTheRouteFromStartToEnd() throws Exception {
        // The fix at the bike before unlocking becomes the ride's start point.
        moveTo(31.0198, 121.4652); // at bike 100000000002
        AppDriver.unlock(main, "100000000002");
        // A second fix after unlocking gives the ride an end point apart from its start.
        moveTo(31.0235, 121.4690);
        AppDriver.server.closeLock("100000000002");
        AppDriver.tapReturn(main);
        AppDriver.next(main); // the bill

        Activity trips = tripList();
        RecyclerView list = (RecyclerView) trips.findViewById(R.id.trip_list);
        View row = list.getChildAt(0);
        assertEquals("车辆编码:100000000002", text(trips, R.id.item_trip_number));
        assertEquals("¥1.00元", text(trips, R.id.item_trip_money));
        AppDriver.click(row);
        Activity detail = AppDriver.next(trips);
        AppDriver.settle();
        assertEquals("车辆编号: 100000000002", text(detail, R.id.car_name));
        assertEquals("548米", text(detail, R.id.route_text_distance));

        MapView map = (MapView) detail.findViewById(R.id.route_map);
        // The route and markers are read from the AMap's private fields, since the test reads the
        // drawn route straight from them.
        List<Polyline> route = ReflectionHelpers.getField(map.getMap(), "polylines");
        List<LatLng> points = ReflectionHelpers.getField(route.get(0), "points");
        assertAt(31.0198, 121.4652, points.get(0));
        assertAt(31.0235, 121.4690, points.get(points.size() - 1));
        List<Marker> markers = ReflectionHelpers.getField(map.getMap(), "markers");
        // the start icon is drawn first, at the first point; the end icon at the last
        assertAt(31.0198, 121.4652, markers.get(0).getPosition());
        assertAt(31.0235, 121.4690, markers.get(1).getPosition());
    }

    /** The device moves and the app takes in its next fix. */
    private static void moveTo(double latitude, double longitude) {
        AppDriver.setPosition(latitude, longitude);
        // The coordinates are compared exactly, so the wait ends only once LocationHolder holds
        // these very values.
        AppDriver.waitFor(() -> LocationHolder.info.getLatitude() == latitude
                && LocationHolder.info.getLongitude() == longitude, "the fix");
    }

    /**
     * A tolerance of 1e-9 degrees still requires the drawn point to match the fix almost exactly.
     */
    private static void assertAt(double latitude, double longitude, LatLng point) {
        assertEquals(latitude, point.latitude, 1e-9);
        assertEquals(longitude, point.longitude, 1e-9);
    }

    @Test
    public void withoutRidesTheListShowsItsEmptyView() {
        Activity trips = tripList();
        // A user without rides gets the list's empty view.
        assertEquals(View.VISIBLE, trips.findViewById(R.id.list_empty).getVisibility());
    }
}
