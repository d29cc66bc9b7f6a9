/*
 * Wraps a MapboxMap in a FrameLayout and draws for VenueController. The constructor wires camera
 * moves, clicks and the style load to the controller. The controller calls back into the
 * package-private show, set and clear methods, each of which replaces or removes a whole GeoJSON
 * source. Local state covers the content layer ids to remove later, the annotation features keyed
 * by id, the last user location with its other-floor flag, and the tracking mode that decides
 * whether new locations move the camera.
 */
package io.pellatro.map.venue;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.UiSettings;

import app.config.PellatroConfiguration;
import app.data.GeoJsonBuilder;
import app.data.LatLngFloor;
import app.data.Layer;
import app.data.Level;
import app.data.Route;
import io.positioning.core.Location;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * The map of venues that an app adds to its layout. It draws on the map what its session hands
 * it, and passes the map's camera moves, clicks and long clicks to the session. Sources drawn:
 * "venues", "places" (the shown floor), "annotations", "route", "route-steps" and "user-location".
 */
public class VenueView extends FrameLayout {
    private static final String VENUES = "venues";
    private static final String PLACES = "places";
    private static final String ANNOTATIONS = "annotations";
    private static final String ROUTE = "route";
    private static final String ROUTE_STEPS = "route-steps";
    private static final String USER_LOCATION = "user-location";

    final MapboxMap map;
    final UiSettings uiSettings;
    VenueLoader loader;

    private final VenueController controller;
    private final List<String> contentLayerIds = new ArrayList<>();
    private final Map<String, Feature> annotationFeatures = new LinkedHashMap<>();
    private Location userLocation;
    private boolean locationOnOtherFloor;
    private TrackingMode tracking = TrackingMode.NONE;

    public interface StartListener {
        void start(MapSession session);
    }

    public VenueView(Context context, PellatroConfiguration config, MapOptions options) {
        super(context);
        map = new MapboxMap();
        uiSettings = map.getUiSettings();
        // The controller hands back the loader once it is ready. Giving the loader the map here is
        // what lets VenueLoader.load() move the camera later.
        controller = new VenueController(context, this, config, options, loader -> {
            this.loader = loader;
            loader.map = map;
        });
        // Every camera move sends the centre, the zoom and the visible bounds, so the controller
        // can choose which features to show.
        map.addOnCameraMoveListener(() ->
                controller.selectFeatures(new LatLngFloor(map.getTarget()), map.getZoom(), map.getVisibleBounds()));
        map.setOnMapClickListener(this::onClick);
        map.setStyle(config.getStyleUrl(), controller::onReady);
    }

    /**
     * The listener gets the session once the map is ready and the venues are shown.
     */
    public void whenStarted(StartListener listener) {
        controller.whenStarted(listener);
    }

    /**
     * An annotation wins over a shown venue's marker, which wins over the places of the shown
     * floor; a click on none of them selects the empty location.
     */
    private void onClick(LatLng point, boolean persist) {
        // The click floor is the selected content's number, or null when no content is selected.
        Double floor = controller.getSelectedContent() != null ? controller.getSelectedContent().getNumber() : null;
        LatLngFloor location = new LatLngFloor(point, floor);
        List<Feature> annotations = map.queryFeatures(point, ANNOTATIONS);
        if (!annotations.isEmpty()) {
            // Only the first annotation under the point counts, found by the _id property that
            // showAnnotations writes.
            controller.selectAnnotation(annotations.get(0).getStringProperty("_id"));
            return;
        }
        for (Feature venue : map.queryFeatures(point, VENUES)) {
            // Only point features that are not hidden count as venue markers. Other venue features
            // and hidden markers fall through to the place check.
            if (venue.geometry() instanceof Point && !venue.getBooleanProperty("is-hidden")) {
                controller.notifyFeatureSelected(location, venue, persist);
                return;
            }
        }
        List<Feature> places = map.queryFeatures(point, PLACES);
        if (!places.isEmpty()) {
            controller.notifyPlaceSelected(location, places, persist);
        } else {
            controller.notifySiteSelected(location, persist);
        }
    }

    void showError(String message) {
        // Posted to the main looper because a Toast must be shown from the main thread, so callers
        // on any thread can use this.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show());
    }

    void setFeatures(FeatureCollection venues) {
        map.setSource(VENUES, venues);
    }

    /**
     * Registers each icon's image under its name.
     */
    void setVenueList(List<Level> levels) {
        for (Level level : levels) {
            // Each level's image data is a Base64 string, decoded to bytes and then to a bitmap
            // registered under the level's icon name.
            byte[] image = Base64.decode(level.getImageData(), Base64.DEFAULT);
            map.addImage(level.getIcon(), BitmapFactory.decodeByteArray(image, 0, image.length));
        }
    }

    void setVenuesLanguage(String language) {
        // A null language falls back to the plain title property. Otherwise a suffixed property is
        // used: for language "en" that is title_en.
        map.setTextField(VENUES, language == null ? "title" : "title_" + language);
    }

    void setPlacesLanguage(String language) {
        map.setTextField(PLACES, "title_" + language);
    }

    /**
     * GeoJSON layers are drawn with their style sheet, tile layers from their URL template.
     */
    void setContents(List<Layer> layers, FeatureCollection features) {
        // Old content layers and the places source go first, so repeated calls replace the content
        // instead of stacking it.
        clearFeatures();
        for (Layer layer : layers) {
            contentLayerIds.add(layer.getId());
            // A layer with a category is drawn with that category's style; a layer without one is
            // drawn from its tiles URL template.
            map.addLayer(layer.getId(), layer.getCategory() != null ? layer.getCategory().getStyle() : layer.getTilesUrlTemplate());
        }
        map.setSource(PLACES, features);
    }

    void clearFeatures() {
        for (String id : contentLayerIds) {
            map.removeLayer(id);
        }
        contentLayerIds.clear();
        map.removeSource(PLACES);
    }

    void clearSelectionLayers() {
        clearAnnotations();
        clearRoute();
        reset();
    }

    void showAnnotations(List<Annotation> annotations) {
        // Annotations are keyed by id, so an annotation whose id is already shown replaces its
        // feature. The insertion-ordered map keeps the feature order stable.
        for (Annotation annotation : annotations) {
            JsonObject properties = new JsonObject();
            properties.addProperty("_id", annotation.getId());
            Point point = Point.fromLngLat(annotation.getInfo().getLongitude(), annotation.getInfo().getLatitude());
            annotationFeatures.put(annotation.getId(), Feature.fromGeometry(point, properties));
        }
        drawAnnotations();
    }

    void removeAnnotation(Annotation annotation) {
        annotationFeatures.remove(annotation.getId());
        drawAnnotations();
    }

    void clearAnnotations() {
        annotationFeatures.clear();
        drawAnnotations();
    }

    private void drawAnnotations() {
        // The whole annotations source is rebuilt on every change. An empty map draws an empty
        // collection; it does not remove the source.
        map.setSource(ANNOTATIONS, FeatureCollection.fromFeatures(new ArrayList<>(annotationFeatures.values())));
    }

    void showRoutes(List<Route> routes) {
        try {
            // GeoJsonBuilder builds the route lines as JSON, which is parsed back into a
            // FeatureCollection. A JSONException skips setSource, so the error is only logged and
            // the previously drawn route stays.
            map.setSource(ROUTE, FeatureCollection.fromJson(GeoJsonBuilder.linesToFeatureCollection(routes).toString()));
        } catch (JSONException e) {
            Log.e("floorplan.sdk", "Error drawing route : " + e.getMessage());
        }
    }

    /**
     * Each step is the part of a route still to walk.
     */
    void showRouteSteps(List<List<LatLng>> steps) {
        try {
            map.setSource(ROUTE_STEPS, FeatureCollection.fromJson(GeoJsonBuilder.routesToGeoJson(steps)));
        } catch (JSONException e) {
            Log.e("floorplan.sdk", "Error drawing route steps : " + e.getMessage());
        }
    }

    void clearRoute() {
        // Removes only the full route. What is left of the walked route, in route-steps, stays
        // until reset().
        map.removeSource(ROUTE);
    }

    /**
     * Drops what is left of a route being walked.
     */
    void reset() {
        map.removeSource(ROUTE_STEPS);
    }

    void showUserLocation(Location location) {
        // The location is kept even while nothing is drawn, so start() and the floor flag methods
        // can redraw it later.
        userLocation = location;
        drawUserLocation();
        // A new location moves the camera only while a follow mode is on.
        if (tracking != TrackingMode.NONE) {
            follow();
        }
    }

    void showLocationOnOtherFloor() {
        locationOnOtherFloor = true;
        drawUserLocation();
    }

    void showLocationOnCurrentFloor() {
        locationOnOtherFloor = false;
        drawUserLocation();
    }

    private void drawUserLocation() {
        // Nothing is drawn before the first location arrives, so the floor flag methods and
        // start() do nothing until then.
        if (userLocation == null) {
            return;
        }
        JsonObject properties = new JsonObject();
        properties.addProperty("floor", userLocation.getFloor());
        properties.addProperty("other-floor", locationOnOtherFloor);
        Point point = Point.fromLngLat(userLocation.getLongitude(), userLocation.getLatitude());
        map.setSource(USER_LOCATION, FeatureCollection.fromFeature(Feature.fromGeometry(point, properties)));
    }

    /**
     * The location source started: the last location shows again.
     */
    void start() {
        drawUserLocation();
    }

    void stop() {
        // Removes the drawn point but keeps userLocation, which is how start() can show it again.
        map.removeSource(USER_LOCATION);
    }

    void hideTracking() {
        tracking = TrackingMode.NONE;
    }

    void showFollowUser() {
        // Centres at once on the last known location, then again on each new one.
        tracking = TrackingMode.FOLLOW_USER;
        follow();
    }

    void showFollowUserAndHeading() {
        tracking = TrackingMode.FOLLOW_USER_AND_HEADING;
        follow();
    }

    /**
     * Centres the map on the user, and turns it to the user's heading in that mode.
     */
    private void follow() {
        if (userLocation == null) {
            return;
        }
        if (tracking == TrackingMode.FOLLOW_USER_AND_HEADING) {
            // Heading mode turns the map to the location's bearing before centring. The camera
            // keeps its current zoom, so following only pans.
            map.setBearing(userLocation.getBearing());
        }
        map.moveCamera(new LatLng(userLocation.getLatitude(), userLocation.getLongitude()), map.getZoom());
    }
}
