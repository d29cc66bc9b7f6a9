package io.pellatro.map.venue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.Polygon;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

import app.config.PellatroConfiguration;
import app.data.Cache;
import app.data.LatLngFloor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.StandIn;

@RunWith(RobolectricTestRunner.class)
public class VenueViewTest {
    private static final LatLng VENUE_A = new LatLng(48.86, 2.34);
    /**
     * JUnit 4 builds a new VenueViewTest for every test method, so each test gets its own harness
     * and map.
     */
    private final MapHarness harness = new MapHarness();

    @Test
    public void startShowsTheVenuesAndHandsTheSessionToEachListenerOnce() throws Exception {
        List<MapSession> sessions = new ArrayList<>();
        VenueView view = harness.show(StandIn.config(), new MapOptions.Builder().build());
        view.whenStarted(sessions::add);
        view.whenStarted(sessions::add);
        MapHarness.waitFor(() -> sessions.size() == 2);
        // This listener is added after start has finished, and the count of 3 is checked with no
        // further wait, so a late listener must be called at once and the first two must not be
        // called again.
        view.whenStarted(sessions::add);

        assertEquals(3, sessions.size());
        // Each venue id is expected twice in what the harness reports shown for the venues source,
        // in list order.
        assertEquals(List.of("venue-a", "venue-a", "venue-b", "venue-b"), harness.shown("venues"));
        assertNotNull(harness.map.getImage("venue-a-icon"));
        assertNotNull(harness.map.getImage("venue-b-icon"));
        assertEquals("title", harness.map.getTextField("venues"));
    }

    @Test
    public void startMovesTheMapToTheOptionsPlace() throws Exception {
        harness.start(StandIn.config(), new MapOptions.Builder().setCenterOnPlaceId("a-cafe").build());
        MapHarness.waitFor(() -> harness.map.getZoom() == 18);
        assertEquals(48.8603, harness.map.getTarget().getLatitude(), 1e-9);
        assertEquals(2.3397, harness.map.getTarget().getLongitude(), 1e-9);
    }

    @Test
    public void failingVenueListShowsAnError() throws Exception {
        // ApiServer runs on a plain HTTP HttpServer, so a request using the https scheme cannot
        // succeed against it and the venue list fails.
        harness.show(StandIn.config(StandIn.API_KEY, "https"), new MapOptions.Builder().build());
        MapHarness.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error fetching venues: "));
    }

    @Test
    public void movingOntoAVenueEntersItAndDrawsItsDefaultFloor() throws Exception {
        harness.start(StandIn.config(), new MapOptions.Builder().setCenterOnVenueId("venue-a").build());
        harness.await("language en");

        // The default floor 0.0 is reported twice: right after the request, and again once the
        // venue's two floors are known, before the language.
        assertEquals(List.of("requested venue-a", "floor 0.0", "loaded venue-a", "universes 1", "universe universe-main",
                "modes walking", "floors 2", "floor 0.0", "language en"), harness.events.subList(0, 9));
        assertEquals(List.of("a-entrance", "a-restroom-0"), harness.shown("places"));
        // ApiServer names the tile layer venueId + "-tiles-" + format(floor), and format(0.0)
        // gives "0", hence venue-a-tiles-0.
        assertTrue(harness.map.getLayers().containsKey("venue-a-tiles-0"));
        assertTrue(harness.map.getLayers().get("venue-a-places").contains("#3366cc"));
        // ApiServer's placeFeature adds a title_ property for each translation language, and the
        // labels must use the one for en, the language reported above.
        assertEquals("title_en", harness.map.getTextField("places"));
        for (Feature venue : harness.map.getSource("venues").features()) {
            // Once the venue is entered, only venue-a is flagged is-hidden; every other venue must
            // carry false.
            assertEquals(venue.getStringProperty("_id").equals("venue-a"), venue.getBooleanProperty("is-hidden"));
        }
    }

    @Test
    public void selectionSkipsVenueShapesThatAreNoPolygon() throws Exception {
        List<Point> ring = List.of(Point.fromLngLat(2.33, 48.85), Point.fromLngLat(2.35, 48.85),
                Point.fromLngLat(2.35, 48.87), Point.fromLngLat(2.33, 48.85));
        Feature line = Feature.fromGeometry(LineString.fromLngLats(ring));
        line.addStringProperty("_id", "line");
        Feature shape = Feature.fromGeometry(Polygon.fromLngLats(List.of(ring)));
        shape.addStringProperty("_id", "venue-a");
        LatLngBounds bounds = new LatLngBounds.Builder().includes(List.of(new LatLng(48.859, 2.339), VENUE_A)).build();
        // The list is synchronized because select may add to it from another thread while waitFor
        // reads it.
        List<String> selected = Collections.synchronizedList(new ArrayList<>());

        new FeatureSelector().select(FeatureCollection.fromFeatures(List.of(line, shape)), bounds,
                new LatLngFloor(VENUE_A), 17.0, selected::add);
        MapHarness.waitFor(() -> !selected.isEmpty());
        assertEquals(List.of("venue-a"), selected);
    }

    @Test
    public void failingContentReachesTheRequestListener() throws Exception {
        // A cached universe the server no longer has.
        Cache.put("venue_metadata", "venueId", "venue-a", "object",
                StandIn.get("v1/sdk/venues/venue-a").replace("universe-main", "universe-old"));
        // replace renames every universe-main in the cached body, so the content request names
        // universe-old; ApiServer.venueContent then finds no floors array for that universe in its
        // metadata and answers 404.
        harness.start(StandIn.config(), new MapOptions.Builder().build());
        harness.map.moveCamera(VENUE_A, 17);
        harness.await("error venue-a");

        assertFalse(harness.events.contains("loaded venue-a"));
        // The failure clears the floor without the venue ever being reported loaded.
        assertTrue(harness.events.contains("floor null"));
        assertEquals(List.of(), harness.shown("places"));
    }

    @Test
    public void setZoomDrawsThatFloorAndIgnoresAFloorTheVenueLacks() throws Exception {
        harness.start(StandIn.config(), new MapOptions.Builder().build());
        harness.enter("venue-a", VENUE_A);
        harness.events.clear();

        harness.session.setZoom(1.0);
        harness.await("floor 1.0");
        // The first event logged, before floor 1.0 is drawn, is a cancellation naming that floor.
        assertEquals("floor cancelled 1.0", harness.events.get(0));
        assertEquals(List.of("a-restroom-1", "a-cafe"), harness.shown("places"));
        assertTrue(harness.map.getLayers().containsKey("venue-a-tiles-1"));
        // Only the chosen floor's tiles remain: the floor 0 layer is removed when floor 1 is
        // drawn.
        assertFalse(harness.map.getLayers().containsKey("venue-a-tiles-0"));
        assertEquals(1.0, harness.session.getSelectedContent().getNumber(), 0);

        harness.events.clear();
        // venue-a has only floors 0 and 1 ("floors 2" above), so 7.0 must log no event and keep
        // floor 1.0 selected.
        harness.session.setZoom(7.0);
        MapHarness.waitFor(() -> true);
        assertEquals(List.of(), harness.events);
        assertEquals(1.0, harness.session.getSelectedContent().getNumber(), 0);
    }

    @Test
    public void zoomingOutOrMovingOffLeavesTheVenue() throws Exception {
        harness.start(StandIn.config(), new MapOptions.Builder().build());
        harness.enter("venue-a", VENUE_A);
        harness.map.moveCamera(new LatLng(48.87, 2.30), 17);
        harness.await("ready venue-a");
        // Leaving reports, in order, no floor, no floors, no universes and then ready, and venue-a
        // is shown again in the venues source.
        assertEquals(List.of("floor null", "floors 0", "universes 0", "ready venue-a"),
                harness.events.subList(harness.events.size() - 4, harness.events.size()));
        assertEquals(List.of(), harness.shown("places"));
        assertFalse(harness.map.getSource("venues").features().get(0).getBooleanProperty("is-hidden"));

        harness.events.clear();
        harness.enter("venue-a", VENUE_A);
        // Zoom 12 must leave the venue even though the camera stays on venue-a's position.
        harness.map.moveCamera(VENUE_A, 12);
        harness.await("ready venue-a");
        assertEquals(null, harness.session.getSelectedContent());
    }

    @Test
    public void refreshBypassesTheCacheAndRepeatsEveryTimeout() throws Exception {
        JSONObject cached = new JSONObject(StandIn.get("v1/sdk/venues/venue-a"));
        // Dropping the second floor of universe-main from the cached copy makes the cached answer
        // report one floor, so "floors 2" can only come from a fresh server request.
        cached.getJSONObject("floors").getJSONArray("universe-main").remove(1);
        Cache.put("venue_metadata", "venueId", "venue-a", "object", cached);
        PellatroConfiguration config = StandIn.config();
        harness.start(config, new MapOptions.Builder().build());
        harness.enter("venue-a", VENUE_A);
        assertTrue(harness.events.contains("floors 1"));

        harness.await("floors 2");
        MapHarness.waitFor(() -> true);
        // One refresh task is left scheduled exactly one timeout ahead. After the looper is idled
        // for that long, the next task is again one timeout ahead, so the refresh repeats.
        assertEquals(SystemClock.uptimeMillis() + config.getTimeout(),
                shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(config.getTimeout()));
        assertEquals(SystemClock.uptimeMillis() + config.getTimeout(),
                shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis());
    }

    @Test
    public void clicksGiveSiteOrPlaceOrEmptySelectionsAndLongClicksPersist() throws Exception {
        harness.start(StandIn.config(), new MapOptions.Builder().build());
        harness.enter("venue-a", VENUE_A);
        harness.events.clear();

        // The number after "selected" tells the kinds apart, as the selections read below confirm:
        // 2 for the site venue-b, 1 for a place, 0 for an empty tap.
        harness.map.click(new LatLng(48.86, 2.36));
        harness.map.click(new LatLng(48.8597, 2.3397));
        // A tap on venue-a itself, which is entered, gives the empty selection; that selection
        // carries the tapped location checked last.
        harness.map.click(VENUE_A);
        harness.map.longClick(new LatLng(48.8603, 2.3403));
        harness.await("selected 0");

        assertEquals(List.of("selected 2", "selected 1", "long selected 1", "selected 0"), harness.events);
        SiteSelection site = (SiteSelection) harness.selections.get(0).getSelection();
        assertEquals("venue-b", site.getId());
        assertEquals("Beta Centre", site.getTitle());
        PlaceSelection place = (PlaceSelection) harness.selections.get(1).getSelection();
        assertEquals("Entrance", place.getTitle());
        assertEquals(0.0, place.getCenter().getFloor(), 0);
        assertEquals("a-restroom-0", ((PlaceSelection) harness.selections.get(2).getSelection()).getId());
        assertEquals(48.86, harness.selections.get(3).getLocation().getLatitude(), 0);
    }
}
