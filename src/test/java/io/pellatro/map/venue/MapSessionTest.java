/*
 * Exercises a MapSession inside venue-a through MapHarness: annotations per floor and their
 * clicks, drawing and following the user's location, starting and re-asking a route, showing a
 * direction, and route errors. Before each test the harness starts with default options, enters
 * venue-a and clears events, so assertions see only what the test itself causes. Routes report
 * through a RouteListener that appends start, cost and error lines to route, and whose accept
 * answer comes from the reroute flag.
 */
package io.pellatro.map.venue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.geometry.LatLng;

import app.data.ApiException;
import app.data.Cache;
import app.data.DirectionMode;
import app.data.DirectionPoint;
import app.data.LatLngFloor;
import app.geo.GeoUtils;
import io.positioning.core.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandIn;

@RunWith(RobolectricTestRunner.class)
public class MapSessionTest {
    private static final DirectionMode WALKING = new DirectionMode("walking");
    private final MapHarness harness = new MapHarness();
    private final List<String> route = Collections.synchronizedList(new ArrayList<>());
    /**
     * The value accept returns for each route cost. False keeps the current route; true makes the
     * session ask for a new one, which shows up as another "start".
     */
    private boolean reroute;

    private final RouteListener routeListener = new RouteListener() {
        @Override
        public void start() {
            route.add("start");
        }

        @Override
        public void onError(Throwable error) {
            // The cast expects every route error to be an ApiException; the code logged is its
            // HTTP status, e.g. 404 for an unknown place.
            route.add("error " + ((ApiException) error).getCode());
        }

        @Override
        public boolean accept(RouteCost cost) {
            // The cost is rounded to whole units so it can be compared with the rounded distance
            // from the fix to its snapped point.
            route.add("cost " + Math.round(cost.getCost()));
            return reroute;
        }
    };

    @Before
    public void enterVenueA() throws Exception {
        harness.start(StandIn.config(), new MapOptions.Builder().build());
        harness.enter("venue-a", new LatLng(48.86, 2.34));
        harness.events.clear();
    }

    private static Location fix(double latitude, double longitude, Double floor) {
        Location location = new Location("test", latitude, longitude, null, 0);
        // Only latitude, longitude and the floor, which may be null, matter to these tests.
        location.setFloor(floor);
        return location;
    }

    private Feature user() {
        // The user-location source holds one feature for the drawn user, read fresh after every
        // update.
        return harness.map.getSource("user-location").features().get(0);
    }

    @Test
    public void annotationsShowOnTheirFloorAndAnswerClicks() throws Exception {
        harness.session.addAnnotation(new RemovableAnnotation("removable", new LatLngFloor(48.8598, 2.3398, 0.0)));
        harness.session.addAnnotation(new LocationAnnotation("location", new LatLngFloor(48.8602, 2.3398, 1.0)));
        harness.session.addAnnotation(new Annotation("everywhere", new LatLngFloor(48.8602, 2.3402, null)));
        // On the shown floor 0.0, the floor-0.0 annotation and the floorless one are shown and the
        // floor-1.0 one is hidden. Order is not fixed, hence the sets.
        assertEquals(Set.of("removable", "everywhere"), new HashSet<>(harness.shown("annotations")));

        // setZoom takes a floor number here. After switching to 1.0, the floor-1 annotation
        // replaces the floor-0 one, while the floorless one stays.
        harness.session.setZoom(1.0);
        harness.await("floor 1.0");
        assertEquals(Set.of("location", "everywhere"), new HashSet<>(harness.shown("annotations")));
        // Clicking the LocationAnnotation produces a long selection, not a marker event, and the
        // selection carries floor 1.0.
        harness.map.click(new LatLng(48.8602, 2.3398));
        harness.await("long selected 0");
        assertEquals(1.0, harness.selections.get(0).getLocation().getFloor(), 0);

        harness.session.setZoom(0.0);
        harness.await("floor 0.0");
        // Clicking the RemovableAnnotation on floor 0.0 reports it through the marker callback
        // with its id.
        harness.map.click(new LatLng(48.8598, 2.3398));
        harness.await("marker removable");

        // Removal matches by id alone, since the annotation passed has no position.
        harness.session.removeAnnotation(new Annotation("removable", null));
        assertEquals(List.of("everywhere"), harness.shown("annotations"));
        harness.session.setZoom(1.0);
        harness.await("floor 1.0");
        // clearSelection leaves the annotations in place.
        harness.session.clearSelection();
        assertEquals(List.of("everywhere"), harness.shown("annotations"));
        // Adding an annotation with an existing id replaces the old one. It now sits on floor 0.0,
        // so nothing is shown while floor 1.0 is displayed.
        harness.session.addAnnotation(new Annotation("everywhere", new LatLngFloor(48.8602, 2.3402, 0.0)));
        assertEquals(List.of(), harness.shown("annotations"));
    }

    @Test
    public void locationIsDrawnMarkedOnAnotherFloorAndTrackingFollowsItsFloor() throws Exception {
        harness.session.setTrackingMode(TrackingMode.FOLLOW_USER);
        MapHarness.waitFor(() -> true);
        // Following with no known location does not take effect: even after flushing the looper,
        // no "tracking FOLLOW_USER" event exists.
        assertFalse(harness.events.contains("tracking FOLLOW_USER"));

        harness.session.onLocationChanged(fix(48.8597, 2.3403, 1.0));
        // The fix is on floor 1.0 while 0.0 is shown, so the user is drawn marked other-floor,
        // with its floor as a property.
        assertTrue(user().getBooleanProperty("other-floor"));
        assertEquals(1.0, user().getNumberProperty("floor").doubleValue(), 0);

        // With a location now known, following switches the shown floor to the user's 1.0, centres
        // the camera on the fix and clears the other-floor mark.
        harness.session.setTrackingMode(TrackingMode.FOLLOW_USER);
        harness.await("floor 1.0");
        assertTrue(harness.events.contains("tracking FOLLOW_USER"));
        assertEquals(List.of("a-restroom-1", "a-cafe"), harness.shown("places"));
        assertFalse(user().getBooleanProperty("other-floor"));
        assertEquals(2.3403, harness.map.getTarget().getLongitude(), 1e-9);

        // Choosing a floor by hand ends following, which is reported as "tracking NONE".
        harness.session.setZoom(0.0);
        harness.await("tracking NONE");
    }

    @Test
    public void routeIsShownSnapsTheUserAndIsAskedAgainWhenAccepted() throws Exception {
        DirectionPoint cafe = new DirectionPoint.DirectionPointBuilder().setPlaceId("a-cafe").build();
        DirectionOptions options = new DirectionOptions(null);
        // startRoute needs a location with a floor: it throws NoLocationException both with no fix
        // and with a fix whose floor is null.
        assertThrows(NoLocationException.class, () -> harness.session.startRoute(cafe, WALKING, options, routeListener));
        harness.session.onLocationChanged(fix(48.8597, 2.3397, null));
        assertThrows(NoLocationException.class, () -> harness.session.startRoute(cafe, WALKING, options, routeListener));

        harness.session.onLocationChanged(fix(48.8597, 2.3397, 0.0));
        harness.session.startRoute(cafe, WALKING, options, routeListener);
        // The route arrives asynchronously; the route source appears only once it has been drawn.
        MapHarness.waitFor(() -> harness.map.getSource("route") != null);
        assertEquals(List.of("start"), route);
        LineString shown = (LineString) harness.map.getSource("route").features().get(0).geometry();
        // The drawn line runs from the fix to the end of this floor's step at (48.8597, 2.3397) →
        // (48.8599, 2.3401), longitude first.
        assertEquals(List.of(Point.fromLngLat(2.3397, 48.8597), Point.fromLngLat(2.3401, 48.8599)), shown.coordinates());
        // Showing the route sets the camera to zoom 18.
        assertEquals(18.0, harness.map.getZoom(), 0);

        // A fix beside the floor's step: the user is drawn on the step, turned as the fix is, and the rest of the step is shown.
        harness.session.setTrackingMode(TrackingMode.FOLLOW_USER_AND_HEADING);
        LatLng beside = new LatLng(48.8599, 2.3399);
        Location heading = fix(beside.getLatitude(), beside.getLongitude(), 0.0);
        heading.setBearing(90);
        harness.session.onLocationChanged(heading);
        // Following with heading turns the camera to the fix's bearing of 90.
        assertEquals(90, harness.map.getBearing(), 0);
        Point snapped = (Point) user().geometry();
        LatLng onRoute = new LatLng(snapped.latitude(), snapped.longitude());
        LatLng start = new LatLng(48.8597, 2.3397);
        LatLng lift = new LatLng(48.8599, 2.3401);
        // The fix (48.8599, 2.3399) lies off the line from start to lift. Its snapped point lies
        // on that line, so the two partial distances add up to the whole within 1e-3.
        assertEquals(GeoUtils.distance(start, lift), GeoUtils.distance(start, onRoute) + GeoUtils.distance(onRoute, lift), 1e-3);
        // accept sees the rounded distance from the fix to the snapped point. Since reroute is
        // false, no new start follows.
        assertEquals(List.of("start", "cost " + Math.round(GeoUtils.distance(beside, onRoute))), route);
        LineString left = (LineString) harness.map.getSource("route-steps").features().get(0).geometry();
        // route-steps holds the part of the step still ahead, from the snapped point to the step's
        // end.
        assertEquals(List.of(snapped, Point.fromLngLat(2.3401, 48.8599)), left.coordinates());

        reroute = true;
        // The same off-route fix with reroute true makes accept answer true. The session logs a
        // second cost and then asks again, so "start" becomes the fourth entry.
        harness.session.onLocationChanged(fix(48.8599, 2.3399, 0.0));
        MapHarness.waitFor(() -> route.size() == 4);
        assertEquals("start", route.get(3));

        // reset removes both route sources from the map.
        harness.session.reset();
        assertEquals(null, harness.map.getSource("route"));
        assertEquals(null, harness.map.getSource("route-steps"));
    }

    @Test
    public void aDirectionWhoseFirstPartIsOnEveryFloorKeepsTheShownFloor() throws Exception {
        harness.session.setZoom(1.0);
        harness.await("floor 1.0");
        harness.events.clear();
        // The first part has no floor and the second is on floor 1. A floorless first part counts
        // for every floor, so the shown floor 1.0 is kept: no events fire, the places stay floor
        // 1's, and the camera moves to the first point's longitude 2.3397.
        harness.session.showDirection(Cache.direction("{\"distance\": 30, \"routes\": ["
                + "{\"coordinates\": [[2.3397, 48.8597], [2.3401, 48.8599]]},"
                + "{\"floor\": 1, \"coordinates\": [[2.3401, 48.8599], [2.3403, 48.8601]]}]}"), new DirectionOptions(null));
        MapHarness.waitFor(() -> true);
        assertEquals(List.of(), harness.events);
        assertEquals(List.of("a-restroom-1", "a-cafe"), harness.shown("places"));
        assertEquals(2.3397, harness.map.getTarget().getLongitude(), 1e-9);
    }

    @Test
    public void failingDirectionsReachTheRouteListener() throws Exception {
        harness.session.onLocationChanged(fix(48.8597, 2.3397, 0.0));
        // An unknown place id makes the server answer 404, which reaches onError after start.
        harness.session.startRoute(new DirectionPoint.DirectionPointBuilder().setPlaceId("no-such-place").build(), WALKING,
                new DirectionOptions(null), routeListener);
        MapHarness.waitFor(() -> route.size() == 2);
        assertEquals(List.of("start", "error 404"), route);
    }
}
