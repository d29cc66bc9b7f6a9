/*
 * Puts a VenueView into a Robolectric Activity, waits for its MapSession and registers itself as
 * every listener and callback the session offers. Each notification becomes a short string in
 * events, and each selection is also kept in selections. Tests drive the session or the map, then
 * block in await or waitFor until an expected string appears, while the main looper keeps running
 * so posted work completes. start must come before enter, await and shown, since those use the
 * session and map fields it fills.
 */
package io.pellatro.map.venue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import app.config.PellatroConfiguration;
import app.data.DirectionMode;
import app.data.Floor;
import app.data.Universe;
import app.data.Venue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * Starts a VenueView in an Activity and records, as short lines, what its session tells the
 * listeners registered on it.
 */
class MapHarness implements MapSession.SiteRequestListener, MapSession.SiteReadyCallback, MapSession.FloorListener,
        MapSession.ZoomLevelListener, MapSession.ZoomLevelsCallback, MapSession.LayersCallback, MapSession.NameCallback,
        MapSession.SiteListener, MapSession.SiteCallback, MapSession.MarkerCallback, MapSession.TrackingModeCallback {
    /**
     * Synchronized lists, so appends from callbacks and reads by waitFor do not interleave. Tests
     * match the strings exactly, e.g. "loaded venue-a", "floor 1.0" or "tracking NONE".
     */
    final List<String> events = Collections.synchronizedList(new ArrayList<>());
    final List<Selection> selections = Collections.synchronizedList(new ArrayList<>());
    VenueView view;
    MapSession session;
    MapboxMap map;

    /**
     * The view, once built and shown; the session arrives when it starts.
     */
    VenueView show(PellatroConfiguration config, MapOptions options) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new VenueView(activity, config, options);
        activity.setContentView(view);
        // map is read from the view's package-private field, which this helper can reach only
        // because it sits in the same package.
        map = view.map;
        return view;
    }

    MapHarness start(PellatroConfiguration config, MapOptions options) throws InterruptedException {
        List<MapSession> sessions = new ArrayList<>();
        // The session arrives through the callback, which runs only once waitFor idles the main
        // looper.
        show(config, options).whenStarted(sessions::add);
        waitFor(() -> !sessions.isEmpty());
        session = sessions.get(0);
        // The same object takes every role, so a single events list records all notifications in
        // the order they arrive.
        session.setRequestListener(this);
        session.setSiteReadyListener(this);
        session.setFloorListener(this);
        session.setZoomLevelListener(this);
        session.setLayerListener(this);
        session.setDirectionModeListener(this);
        session.setLanguageListener(this);
        session.setSiteSelectionListener(this);
        session.setSiteListener(this);
        session.setMarkerListener(this);
        session.setTrackingModeListener(this);
        return this;
    }

    /**
     * Moves the camera onto the point at zoom 17 and waits until the venue there is entered.
     */
    void enter(String venueId, LatLng point) throws InterruptedException {
        // Moving the camera alone is enough for the session to request and load the venue under
        // it; no tap is needed.
        map.moveCamera(point, 17);
        await("loaded " + venueId);
    }

    void await(String event) throws InterruptedException {
        // Matches whole strings, so await("floor 1") would not match "floor 1.0".
        waitFor(() -> events.contains(event));
    }

    /**
     * Ids of the features the map holds under the source id, in order.
     */
    List<String> shown(String sourceId) {
        List<String> ids = new ArrayList<>();
        FeatureCollection source = map.getSource(sourceId);
        // A missing source gives an empty list instead of a NullPointerException, so tests can
        // assert that nothing is shown.
        for (Feature feature : source == null ? Collections.<Feature>emptyList() : source.features()) {
            ids.add(feature.getStringProperty("_id"));
        }
        return ids;
    }

    /**
     * Runs the main looper's due tasks until the condition holds, for at most 10 seconds.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before the deadline, so a condition that is already true
        // returns after one idle pass. waitFor(() -> true) uses this to flush pending main-looper
        // work.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not within 10 s");
            }
            // The 10 ms sleep gives other threads, such as network responses, time to post results
            // before the next idle.
            Thread.sleep(10);
        }
    }

    private static String number(Floor floor) {
        // The number goes through String.valueOf, so floor 1.0 gives "1.0" and a null floor gives
        // "null", as in "floor null".
        return floor == null ? "null" : String.valueOf(floor.getNumber());
    }

    @Override
    public void onSiteLoaded(Venue site) {
        events.add("loaded " + site.getId());
    }

    @Override
    public void onSiteError(Venue site, Throwable error) {
        events.add("error " + site.getId());
    }

    @Override
    public void onSiteRequested(Venue site) {
        events.add("requested " + site.getId());
    }

    @Override
    public void onSiteReady(Venue site) {
        events.add("ready " + site.getId());
    }

    @Override
    public void onFloorSelected(Universe floor) {
        events.add("universe " + floor.getId());
    }

    @Override
    public void onFloorsLoaded(List<Universe> floors) {
        events.add("universes " + floors.size());
    }

    @Override
    public void onZoomLevelLoaded(Floor zoomLevel) {
        events.add("floor " + number(zoomLevel));
    }

    @Override
    public void onZoomLevelError(Floor zoomLevel, Throwable error) {
        events.add("floor error " + number(zoomLevel));
    }

    @Override
    public void onZoomLevelCancelled(Floor zoomLevel) {
        events.add("floor cancelled " + number(zoomLevel));
    }

    @Override
    public void onZoomLevelsLoaded(List<Floor> zoomLevels) {
        events.add("floors " + zoomLevels.size());
    }

    @Override
    public void onLayersLoaded(List<DirectionMode> layers) {
        // Logs only the first mode's id, or "modes null" when no list is given; an empty list
        // throws IndexOutOfBoundsException here.
        events.add("modes " + (layers == null ? "null" : layers.get(0).getId()));
    }

    @Override
    public void onName(String name) {
        events.add("language " + name);
    }

    @Override
    public void onSiteSelected(Selection context) {
        // Both selection callbacks keep the Selection object so tests can inspect its location,
        // and log its type, e.g. "selected 0" or "long selected 0".
        selections.add(context);
        events.add("selected " + context.getType());
    }

    @Override
    public void onSite(Selection site) {
        selections.add(site);
        events.add("long selected " + site.getType());
    }

    @Override
    public void onMarker(Annotation marker) {
        events.add("marker " + marker.getId());
    }

    @Override
    public void onResult(TrackingMode result) {
        // The tracking mode prints by name, giving strings such as "tracking FOLLOW_USER".
        events.add("tracking " + result);
    }
}
