/*
 * Drives a venue-aware map session. It loads the venue collection through VenueLoader, and once
 * both the venue response (onVenuesReady) and the view (onReady) have arrived, flushPending pushes
 * the venue data to the view and runs the queued start listeners. Selecting a venue fetches or
 * reuses a cached VenueFloorState and applies selections that were requested earlier. It then
 * fetches the chosen floor's content, marks the venue hidden in the venue layer, styles the floor
 * features and notifies the registered listeners, and a self-reposting task refreshes the entered
 * venue. Location updates feed the floor indicator, follow-mode floor changes and route progress,
 * and most repository and direction callbacks are posted to the main looper before they touch the
 * view or listeners.
 */
package io.pellatro.map.venue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.JsonObject;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.Polygon;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.UiSettings;

import app.config.PellatroConfiguration;
import app.data.PellatroApi;
import app.data.Callback;
import app.data.Direction;
import app.data.DirectionMode;
import app.data.Floor;
import app.data.HttpClientFactory;
import app.data.Level;
import app.data.LatLngFloor;
import app.data.Layer;
import app.data.Locatable;
import app.data.Place;
import app.data.PoiCollection;
import app.data.ResultCallback;
import app.data.Route;
import app.data.Translation;
import app.data.Universe;
import app.data.Venue;
import app.data.VenueContent;
import app.data.VenueData;
import app.data.VenueRepository;
import app.geo.GeoUtils;
import io.positioning.core.Location;
import io.positioning.core.LocationListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each set…Listener method appends to its list rather than replacing it, so a listener registered
 * twice is called twice.
 */
class VenueController implements MapSession, LocationListener {

    private Context context;
    private VenueRepository repository;
    private PellatroApi api;
    private FeatureSelector featureSelector;
    private PellatroConfiguration config;

    /**
     * Direction currently drawn. refreshZoom redraws it for each loaded floor, showDirection
     * clears the previous selection when one is set, and clearSelection sets it back to null.
     */
    private Direction shownDirection;
    /**
     * Route being followed. While it is non-null, onLocationChanged hands each location to
     * checkRouteProgress instead of drawing it directly; reset sets it back to null.
     */
    private PendingRoute pendingRoute;

    /**
     * Venue-level features from the PoiCollection; applyHidden writes is-hidden onto them and
     * selectFeatures hit-tests against them.
     */
    private FeatureCollection venues;
    /**
     * Levels from the same response, pushed to the view by flushPending.
     */
    private List<Level> venueList;
    /**
     * Layers and features of the floor on screen, replaced on each content load and set to null by
     * unload.
     */
    private List<Layer> selectedContents;
    private FeatureCollection selectedFeatures;

    /**
     * Entered venue, set when floor content for it arrives or fails in loadPendingVenue, or on a
     * content reload; it decides what getSelectedContent and getPlacesLanguage return.
     */
    private VenueFloorState selectedVenue;
    /**
     * Universe requested by the loader before any venue state exists; applyVenueState keeps it
     * until some venue's state accepts it.
     */
    private Universe pendingUniverse;
    /**
     * Floor number requested while no venue was entered, by the loader or by setFloorInternal;
     * consumed the same way as pendingUniverse.
     */
    private Double selectedFloor;
    /**
     * Language from the loader; an entered venue's own language takes over in getPlacesLanguage,
     * and notifyLanguage compares against this value.
     */
    private String placesLanguage;
    /**
     * Last reported location, null until the first onLocationChanged; while it is null startRoute
     * throws and setTrackingMode returns early.
     */
    private LocationAdapter userLocation;

    /**
     * Venue ids to hide in the venue layer; applyHidden tests only for the key, so the stored
     * Boolean does not affect the result.
     */
    private Map<String, Boolean> hiddenVenueIds = new HashMap<>();
    /**
     * Id of the venue most recently asked for. loadPendingVenue enters a venue only when its
     * response matches this id, so a slow response for an earlier choice is not entered.
     */
    private String pendingVenueId;

    /**
     * Per-place style keyed by feature _id; applyStyles writes it onto matching features and
     * strips custom style from the rest.
     */
    private Map<String, FeatureStyle> placeStates = new HashMap<>();
    /**
     * Ids whose features get the promoted flag and a custom order in applyPromotion.
     */
    private Set<String> promotedIds = new HashSet<>();
    /**
     * Places to show even when the floor content lacks them; applyPromotion builds features for
     * the missing ones.
     */
    private Map<String, Place> placeMetadata = new HashMap<>();
    /**
     * An id's position in this list becomes its order value; indexOf gives -1 for an id not
     * listed, which sorts ahead of index 0 in compareByOrder since -1 - 0 is negative.
     */
    private List<String> orderedIds = new ArrayList<>();
    /**
     * Language per venue id; applyVenueState applies it after placesLanguage, so it wins for that
     * venue.
     */
    private Map<String, String> titleOverrides = new HashMap<>();
    /**
     * Universe per venue id, applied and removed the first time that venue's state passes through
     * applyVenueState.
     */
    private Map<String, Universe> pendingUniverses = new HashMap<>();
    /**
     * One VenueFloorState per venue id, so a venue's selected universe, zoom and language are kept
     * after leaving it and are found again on re-entry.
     */
    private Map<String, VenueFloorState> venueCache = new HashMap<>();

    /**
     * Every added annotation, keyed by id, including ones not drawn because they belong to another
     * floor.
     */
    private Map<String, Annotation> annotations = new HashMap<>();

    /**
     * Annotations that clearSelection removes; selectAnnotation does not report
     * RemovableAnnotation instances already in this list.
     */
    private List<Annotation> removableAnnotations = new ArrayList<>();

    private RouteListener routeListener;

    /**
     * NONE until setTrackingMode succeeds; the follow modes make onLocationChanged switch floors.
     */
    private TrackingMode trackingMode;

    private VenueView view;

    private List<MapSession.SiteRequestListener> requestListeners = new ArrayList<>();
    private List<MapSession.SiteReadyCallback> siteReadyListeners = new ArrayList<>();
    private List<MapSession.FloorListener> floorListeners = new ArrayList<>();
    private List<MapSession.ZoomLevelListener> zoomLevelListeners = new ArrayList<>();
    private List<MapSession.ZoomLevelsCallback> zoomLevelsListeners = new ArrayList<>();
    private List<MapSession.SiteListener> siteSelectionListeners = new ArrayList<>();
    private List<MapSession.SiteCallback> siteListeners = new ArrayList<>();
    private List<MapSession.MarkerCallback> annotationListeners = new ArrayList<>();
    private List<MapSession.TrackingModeCallback> trackingListeners = new ArrayList<>();
    private List<MapSession.NameCallback> languageListeners = new ArrayList<>();
    private List<MapSession.LayersCallback> directionModeListeners = new ArrayList<>();

    /**
     * flushPending is posted by whichever of onVenuesReady and onReady runs second, when it finds
     * the other's flag already set.
     */
    private boolean venuesLoaded = false;
    private boolean readyFlag = false;
    /**
     * Set by flushPending; before that, whenStarted queues listeners in pendingStarts.
     */
    private boolean started = false;

    private List<VenueView.StartListener> pendingStarts = new ArrayList<>();

    /**
     * Created without a Looper, so it posts to the looper of the thread that constructs this
     * controller; it carries only the periodic refresh task.
     */
    private Handler handler = new Handler();
    /**
     * Current periodic refresh task, null when none is scheduled; scheduleUpdate and exitVenue
     * cancel it through handler.
     */
    private Runnable updateRunnable = null;

    /**
     * Loading of the venue collection starts before the constructor returns; the repository and
     * the API client are both built from config.
     */
    VenueController(Context context, VenueView view, PellatroConfiguration config, MapOptions options, VenueLoader.LoadCallback callback) {
        trackingMode = TrackingMode.NONE;
        this.context = context;
        this.view = view;
        this.config = config;
        api = HttpClientFactory.getApiRepository(config);
        repository = new VenueRepository(config);
        featureSelector = new FeatureSelector();
        initialize(repository, api, options, callback);
    }

    /**
     * Orders features by a custom-prefixed order, falling back to the plain order property and
     * then to 1000. Example: custom order 2 against plain order 5 gives 2 - 5 = -3, so the first
     * sorts earlier; no order against order 3 gives 1000 - 3 = 997, so the ordered feature comes
     * first.
     */
    private static int compareByOrder(Feature feature1, Feature feature2) {
        Integer order1 = null;
        if(feature1.hasNonNullValueForProperty(MapDefaults.prefixCustom("order"))) {
            order1 = feature1.getNumberProperty(MapDefaults.prefixCustom("order")).intValue();
        }
        // The plain property is read only when no custom order was found, so a custom order of 0
        // still takes precedence.
        if(order1 == null && feature1.hasNonNullValueForProperty("order")) {
            order1 = feature1.getNumberProperty("order").intValue();
        }

        Integer order2 = null;
        if(feature2.hasNonNullValueForProperty(MapDefaults.prefixCustom("order"))) {
            order2 = feature2.getNumberProperty(MapDefaults.prefixCustom("order")).intValue();
        }
        if(order2 == null && feature2.hasNonNullValueForProperty("order")) {
            order2 = feature2.getNumberProperty("order").intValue();
        }

        if(order1 == null) {
            order1 = 1000;
        }
        if(order2 == null) {
            order2 = 1000;
        }
        return order1 - order2;
    }

    /**
     * Returns the cached state when one exists for the venue id; the new data is not copied into
     * it here, which updateVenueContent does on refresh.
     */
    private VenueFloorState toVenueState(VenueData data) {
        VenueFloorState state = venueCache.get(data.getVenue().getId());
        if (state == null) {
            state = new VenueFloorState(data.getVenue(), data.getUniverses(), data.getFloorsByUniverse(), data.getCategoriesById(), data.getPlacesByUniverse());
            venueCache.put(data.getVenue().getId(), state);
        }
        return state;
    }

    /**
     * Applies selections requested before this venue's state existed. pendingUniverse and selectedFloor are
     * cleared only when the state accepts them, so a value that does not fit this venue stays
     * pending for the next one. Order matters: a per-venue language in titleOverrides replaces
     * placesLanguage, and an active tracking mode replaces the pending zoom with the user's floor.
     */
    private VenueFloorState applyVenueState(VenueFloorState state) {
        if (pendingUniverse != null && state.selectFloor(pendingUniverse)) {
            pendingUniverse = null;
        }
        // Unlike pendingUniverse, the per-venue entry is removed whether or not selectFloor
        // accepts it.
        if (pendingUniverses.containsKey(state.getVenue().getId())) {
            state.selectFloor(pendingUniverses.get(state.getVenue().getId()));
            pendingUniverses.remove(state.getVenue().getId());
        }
        if (placesLanguage != null) {
            state.setLanguage(placesLanguage);
        }
        if (titleOverrides.containsKey(state.getVenue().getId())) {
            state.setLanguage(titleOverrides.get(state.getVenue().getId()));
        }
        if (selectedFloor != null && state.selectZoom(selectedFloor)) {
            selectedFloor = null;
        }
        if (trackingMode != TrackingMode.NONE && userLocation != null && userLocation.getFloor() != null) {
            state.selectZoom(userLocation.getFloor());
        }
        return state;
    }

    /**
     * Cache lookup only; null means loadVenueState has to fetch the venue first.
     */
    private VenueFloorState findVenueState(String id) {
        return venueCache.get(id);
    }

    /**
     * Builds progress figures for a followed route: remaining distance is the direction's distance
     * minus what was traveled, time is that distance divided by 1.3, and cost is the geographic
     * distance from the user to the nearest route point. Example: distance 130 with 26 traveled
     * gives 104 remaining and a time of 80.
     */
    private RouteCost computeCost(PendingRoute route, Location from, Location to) {
        double traveledDistance = route.getTraveledDistance();

        RouteCost cost = new RouteCost();

        cost.setDistance(route.direction.getDistance() - traveledDistance);
        cost.setTime(cost.getDistance() / 1.3);

        LatLng p1 = new LatLng(from.getLatitude(), from.getLongitude());
        LatLng p2 = new LatLng(to.getLatitude(), to.getLongitude());

        cost.setCost(GeoUtils.distance(p1, p2));

        // match stays true unless some step shares the location's floor; it also stays true when
        // the location or every step has no floor, which yields the maximum cost.
        boolean match = true;

        for (Route step : route.direction.getRoutes()) {
            if (from.getFloor() != null && step.getFloor() != null) {
                if (step.getFloor().equals(from.getFloor())) {
                    match = false;
                }
            }
        }

        // No step of the route is on the user's floor
        if (match) {
            cost.setCost(Double.MAX_VALUE);
        }

        return cost;
    }


    /**
     * Builds generated features for an injected place: a point at its center and, when its
     * geometry is a Polygon, that polygon too, both sharing one properties object. was-invisible
     * marks them so applyPromotion can drop them later; a null place yields an empty list.
     */
    private List<Feature> buildPlaceFeatures(Place place) {
        if (place == null){
            return new ArrayList<>();
        }
        List<Feature> features = new ArrayList<>();
        JsonObject properties = new JsonObject();
        // Keys take the form title_<language>, e.g. title_fr for language fr, matching the lookup
        // in notifyPlaceSelected.
        for (Translation translation : place.getTranslations()) {
            properties.addProperty("title_" + translation.getLanguage(), translation.getTitle());
            properties.addProperty("subtitle_" + translation.getLanguage(), translation.getSubtitle());
        }

        properties.addProperty("_id", place.getId());
        properties.addProperty("icon-url", place.getIconUrl());
        properties.addProperty("is-clickable", place.isClickable());
        // Index in orderedIds, or -1 for a place not listed there.
        properties.addProperty("order", orderedIds.indexOf(place.getId()));
        properties.addProperty("fill-color", place.getFillColor());
        properties.addProperty("fill-opacity", place.getFillOpacity());
        properties.addProperty("stroke-color", place.getStrokeColor());
        properties.addProperty("stroke-opacity", place.getStrokeOpacity());
        properties.addProperty("stroke-width", place.getStrokeWidth());
        properties.addProperty("was-invisible", true);
        properties.addProperty("isPromoted", true);
        properties.addProperty("object-class", "place");
        properties.addProperty("marker-display", place.getMarkerDisplay());
        properties.addProperty("polygon-display", true);
        // Point.fromLngLat takes longitude first, the reverse of LatLng.
        Point centerPoint = Point.fromLngLat(place.getLatLng().getLongitude(), place.getLatLng().getLatitude());
        features.add(Feature.fromGeometry(centerPoint, properties));

        if (place.getGeometry() instanceof Polygon) {
            features.add(Feature.fromGeometry(place.getGeometry(), properties));
        }

        return features;
    }

    /**
     * Removes exactly the nine custom-prefixed keys that applyFeatureStyle writes, so a feature
     * whose style entry disappears falls back to its own properties.
     */
    private void clearFeatureStyle(Feature feature) {
        feature.removeProperty(MapDefaults.prefixCustom("icon-url"));
        feature.removeProperty(MapDefaults.prefixCustom("fill-color"));
        feature.removeProperty(MapDefaults.prefixCustom("fill-opacity"));
        feature.removeProperty(MapDefaults.prefixCustom("marker-display"));
        feature.removeProperty(MapDefaults.prefixCustom("polygon-display"));
        feature.removeProperty(MapDefaults.prefixCustom("stroke-opacity"));
        feature.removeProperty(MapDefaults.prefixCustom("stroke-width"));
        feature.removeProperty(MapDefaults.prefixCustom("stroke-color"));
        feature.removeProperty(MapDefaults.prefixCustom("title_"));
    }

    private void applyFeatureStyle(Feature feature, FeatureStyle state) {
        feature.addStringProperty(MapDefaults.prefixCustom("icon-url"), state.getIconUrl());
        feature.addStringProperty(MapDefaults.prefixCustom("fill-color"), state.getFillColor());
        feature.addNumberProperty(MapDefaults.prefixCustom("fill-opacity"), state.getFillOpacity());
        feature.addNumberProperty(MapDefaults.prefixCustom("stroke-opacity"), state.getStrokeOpacity());
        feature.addNumberProperty(MapDefaults.prefixCustom("stroke-width"), state.getStrokeWidth());
        feature.addStringProperty(MapDefaults.prefixCustom("stroke-color"), state.getStrokeColor());
        // Marker and polygon display both follow the one isVisible flag.
        feature.addBooleanProperty(MapDefaults.prefixCustom("marker-display"), state.isVisible());
        feature.addBooleanProperty(MapDefaults.prefixCustom("polygon-display"), state.isVisible());
        feature.addStringProperty(MapDefaults.prefixCustom("title_"), state.getTitle());
    }

    /**
     * Matches styles to features by _id; a null feature list leaves the collection untouched.
     */
    private void applyStyles(FeatureCollection collection, Map<String, FeatureStyle> styles) {
        if (collection.features() == null) {
            return;
        }

        for (int i = 0; i < collection.features().size(); i++) {
            Feature feature = collection.features().get(i);
            String id = feature.getStringProperty("_id");
            FeatureStyle style = styles.get(id);
            if (style != null) {
                applyFeatureStyle(feature, style);
            } else {
                clearFeatureStyle(feature);
            }
        }
    }

    /**
     * Reconciles the collection with the promoted ids and the injected place data. Promoted
     * features get their custom order and flag, and features known from placeDatas are kept as
     * they are. All others lose their promotion, and those created by buildPlaceFeatures are
     * removed. Places in placeDatas with no feature in the collection get fresh features appended.
     */
    private void applyPromotion(FeatureCollection collection, Map<String, Place> placeDatas, Set<String> promoted) {
        if (collection.features() == null) {
            return;
        }

        // A List, so contains is a linear scan for each place in placeDatas.
        List<String> knownIds = new ArrayList<>();
        List<Feature> featureToRemove = new ArrayList<>();
        for (int i = 0; i < collection.features().size(); i++) {
            Feature feature = collection.features().get(i);
            String id = feature.getStringProperty("_id");
            if (promoted.contains(id)) {
                // Order comes from orderedIds, -1 when the promoted id is not listed there.
                feature.addNumberProperty(MapDefaults.prefixCustom("order"), orderedIds.indexOf(id));
                feature.addBooleanProperty("isPromoted", true);
                knownIds.add(id);
            } else if (placeDatas.containsKey(id)) {
                knownIds.add(id);
            } else {
                // Only features built by buildPlaceFeatures carry was-invisible; other features
                // stay and only lose their promotion.
                if (feature.getProperty("was-invisible") != null) {
                    featureToRemove.add(feature);
                }
                feature.removeProperty(MapDefaults.prefixCustom("order"));
                feature.removeProperty("isPromoted");
            }
        }

        // Removal waits until after the index loop, which would otherwise skip the feature
        // following each removed one.
        for (Feature feature : featureToRemove) {
            collection.features().remove(feature);
        }

        for (String id : placeDatas.keySet()) {
            if (knownIds.contains(id)) {
                continue;
            }
            List<Feature> placeFeatures = buildPlaceFeatures(placeDatas.get(id));
            collection.features().addAll(placeFeatures);
        }
    }

    /**
     * Shows the other-floor indicator only when both the location's floor and the given floor are
     * known and differ, e.g. location on 1.0 while 2.0 is shown. A missing floor on either side
     * counts as the current floor, and a null location changes nothing.
     */
    private void updateFloorVisibility(Location previous, Double floor) {
        if (previous == null) {
            return;
        }

        if (previous.getFloor() != null && floor != null && !floor.equals(previous.getFloor())) {
            view.showLocationOnOtherFloor();
        } else {
            view.showLocationOnCurrentFloor();
        }
    }

    /**
     * Reports the venue's selected universe through onFloorSelected.
     */
    private void notifyLoaded(Universe loaded) {
        for (MapSession.FloorListener listener : floorListeners) {
            listener.onFloorSelected(loaded);
        }
    }

    /**
     * The null guard lets refreshZoom pass shownDirection even when nothing is drawn.
     */
    private void showDirectionOnFloor(Direction direction, Double floor) {
        if (direction == null) {
            return;
        }

        showRoutesOnFloor(direction, floor);
    }

    private void notifySiteReady(Venue venue) {
        for (MapSession.SiteReadyCallback listener : siteReadyListeners) {
            listener.onSiteReady(venue);
        }
    }

    /**
     * Errors go to SiteRequestListener, the same listeners that receive onSiteRequested and
     * onSiteLoaded.
     */
    private void notifySiteError(Venue venue, Throwable error) {
        for (MapSession.SiteRequestListener listener : requestListeners) {
            listener.onSiteError(venue, error);
        }
    }

    private void notifyZoomLevelLoaded(Floor metadata) {
        for (MapSession.ZoomLevelListener listener : zoomLevelListeners) {
            listener.onZoomLevelLoaded(metadata);
        }
    }

    private void notifyZoomLevelError(Floor metadata, Throwable error) {
        for (MapSession.ZoomLevelListener listener : zoomLevelListeners) {
            listener.onZoomLevelError(metadata, error);
        }
    }

    /**
     * Sets the floor content on the view, then lets refreshZoom redraw annotations, location
     * indicator and routes for that floor and report it loaded.
     */
    private void applyContents(Floor metadata, List<Layer> contents, FeatureCollection features) {
        setContents(contents, features);
        refreshZoom(metadata);
    }

    /**
     * Copies the loader's zoom and universe into the pending fields, overwriting them even with
     * null, while the language is copied only when set. callback.onLoaded runs right after the
     * venue fetch is requested, without waiting for its result.
     */
    private void loadVenue(VenueRepository repository, Callback<PoiCollection> listener, VenueLoader.LoadCallback callback, VenueLoader loader) {
        if (loader.language != null) {
            placesLanguage = loader.language;
        }
        selectedFloor = loader.zoom;
        pendingUniverse = loader.universe;
        repository.fetchPoiCollection(loader.venue, true, false, listener);
        callback.onLoaded(loader);
    }

    /**
     * A fetch failure is only shown as an error; venuesLoaded stays false, so flushPending does
     * not run from this path.
     */
    private void initialize(final VenueRepository repository, PellatroApi api, MapOptions options, final VenueLoader.LoadCallback callback) {
        final Callback<PoiCollection> listener = new Callback<PoiCollection>() {
            @Override
            public void onSuccess(PoiCollection response) {
                venues = response.getFeatures();
                venueList = response.getLevels();
                onVenuesReady();
            }

            @Override
            public void onError(Throwable error) {
                String message = error != null ? error.getLocalizedMessage() : "Unresolved error";
                view.showError("Error fetching venues: " + message);
            }
        };

        loadWith(options, api, loader -> loadVenue(repository, listener, callback, loader));
    }

    /**
     * Defers startRouteBeginning to the main looper instead of running it inside the directions
     * callback.
     */
    private void postRouteStart(PendingRoute route, RouteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            startRouteBeginning(listener, route);
        });
    }

    /**
     * Collects polylines of route steps on the given floor plus steps without a floor. With floor
     * null, any step that has a floor is skipped, since equals(null) is false; e.g. steps on 0.0,
     * 1.0 and none, with floor 1.0, keep the last two. A null route leaves the view untouched.
     */
    private void showRouteSteps(PendingRoute route, Double floor) {
        if (route == null) {
            return;
        }
        List<List<LatLng>> contents = new ArrayList<>();
        for (Map.Entry<Route, List<LatLng>> entry : route.routeLayers.entrySet()) {
            Route step = entry.getKey();
            if (step.getFloor() != null && !step.getFloor().equals(floor)) {
                continue;
            }
            contents.add(entry.getValue());
        }
        view.showRouteSteps(contents);
    }

    /**
     * Adapts ResultHandler to the callback VenueLoader.load expects through a method reference.
     */
    private void loadWith(MapOptions options, PellatroApi api, ResultHandler<VenueLoader> handler) {
        VenueLoader.load(options, api, handler::accept);
    }

    /**
     * Only the listener notification is posted to the main looper; applyVenueState and the content
     * fetch run on the thread that delivered the state.
     */
    private void showVenue(VenueFloorState state) {
        new Handler(Looper.getMainLooper()).post(() -> notifyVenueMetadata(state));
        applyVenueState(state);
        loadPendingVenue(state);
    }

    /**
     * Merges refreshed data into a cached state. Counts are compared before the setters overwrite
     * the state, so for the entered venue listeners hear of universes or zoom levels only when the
     * count changed; a change with the same count is not announced.
     */
    private void updateVenueContent(VenueFloorState state, VenueData data) {
        notifyVenueList(data.getLevels());
        if (selectedVenue == state) {
            if (state.getFloors().size() != data.getUniverses().size()) {
                notifyBuildings(data.getUniverses());
            }
            // Looks up the zoom levels under the entered venue's current universe id.
            if (data.getFloorsByUniverse().get(selectedVenue.getFloor().getId()).size() != selectedVenue.getZoomLevels().size()) {
                notifyZoomLevelsLoaded(data.getFloorsByUniverse().get(selectedVenue.getFloor().getId()));
            }
        }
        state.setFloors(data.getUniverses());
        state.setZoomLevels(data.getFloorsByUniverse());
        state.setLayersByFloor(data.getPlacesByUniverse());
        // Layers are announced after every merge, whether or not they changed.
        notifyLayersLoaded(state.getLayers());
    }

    /**
     * Route and listener are stored before drawing, so location updates from then on go to
     * checkRouteProgress.
     */
    private void startRouteBeginning(RouteListener listener, PendingRoute route) {
        routeListener = listener;
        pendingRoute = route;
        showDirection(route.direction, route.options);
    }

    /**
     * With an entered venue, an accepted zoom triggers onZoomLevelCancelled for the new zoom and a
     * content fetch; a refused one does nothing. Without a venue the number waits in selectedFloor
     * for applyVenueState. cancel turns tracking off, which setTrackingMode ignores while there is
     * no user location.
     */
    private void setFloorInternal(Double zoom, boolean cancel) {
        if (selectedVenue != null) {
            if (selectedVenue.selectZoom(zoom)) {
                notifyZoomLevelCancelled(selectedVenue.getZoom());
                loadSelectedVenue(selectedVenue);
            }
        } else {
            selectedFloor = zoom;
        }
        if (cancel) {
            setTrackingMode(TrackingMode.NONE);
        }
    }

    /**
     * Fetches a venue's data, caches its state via toVenueState and hands it to callback. On
     * failure the error is only logged, the callback is not called and pendingVenueId keeps the
     * requested id.
     */
    private void loadVenueState(String id, final VenueStateCallback callback) {
        repository.fetchVenue(id, true, false, new Callback<VenueData>() {
            private void notifyLoadedVenue(final VenueData data) {
                view.setVenueList(data.getLevels());
            }

            @Override
            public void onSuccess(final VenueData data) {
                // Only the venue list update is posted to the main looper; conversion and the
                // callback run on the fetch callback's thread.
                new Handler(Looper.getMainLooper()).post(() -> notifyLoadedVenue(data));
                VenueFloorState state = toVenueState(data);
                callback.onLoaded(state);
            }

            @Override
            public void onError(final Throwable e) {
                String message = e != null ? e.getLocalizedMessage() : "Unresolved error";
                Log.e("floorplan.sdk", "Error retrieving venue metadata :" + message);
            }
        });
    }

    /**
     * Passes the live list; notifyPending removes each entry as it starts it, so the queue ends
     * empty.
     */
    private void runPendingStarts(final List<VenueView.StartListener> pending) {
        new Handler(Looper.getMainLooper()).post(() -> notifyPending(pending));
    }

    /**
     * Promotion runs before styling so features appended by applyPromotion get their styles too.
     */
    private void setContents(List<Layer> contents, FeatureCollection features) {
        applyPromotion(features, placeMetadata, promotedIds);
        applyStyles(features, placeStates);
        view.setContents(contents, features);
    }

    /**
     * persist selects SiteCallback.onSite; otherwise SiteListener.onSiteSelected is used.
     */
    private void notifySelection(boolean persist, Selection selection) {
        if (persist) {
            for (MapSession.SiteCallback listener : siteListeners) {
                listener.onSite(selection);
            }
        } else {
            for (MapSession.SiteListener listener : siteSelectionListeners) {
                listener.onSiteSelected(selection);
            }
        }
    }

    /**
     * Sets is-hidden on each venue feature, true when its _id is a key in hiddenSites, then hands
     * the whole collection to the view.
     */
    private void applyHidden(FeatureCollection venues, Map<String, Boolean> hiddenSites) {
        if (venues.features() == null) {
            return;
        }

        for (int i = 0; i < venues.features().size(); i++) {
            Feature feature = venues.features().get(i);
            String id = feature.getStringProperty("_id");
            feature.addBooleanProperty("is-hidden", hiddenSites.containsKey(id));
        }
        view.setFeatures(venues);
    }

    /**
     * When routeListener accepts the cost, the route is requested again from the current location
     * to the same destination. Otherwise the steps for the shown floor are drawn and the user is
     * drawn at the nearest route point. The pendingRoute fields are read as arguments before
     * startRoute resets the route.
     */
    private void checkRouteProgress(Location location) {
        // Nearest point on the followed route to the new location, used both for the cost and for
        // the drawn location.
        Location nearest = RouteHelper.nearestPoint(pendingRoute, location);
        RouteCost cost = computeCost(pendingRoute, location, nearest);
        boolean outside = !routeListener.accept(cost);

        if (outside) {
            // Steps are filtered by the floor shown now, not by the location's floor.
            showRouteSteps(pendingRoute, getSelectedContent() != null ? getSelectedContent().getNumber() : null);
            view.showUserLocation(nearest);
        } else {
            redrawUserLocation();
            try {
                startRoute(pendingRoute.destination, pendingRoute.mode, pendingRoute.options, routeListener);
            } catch (NoLocationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same floor filter as showRouteSteps, applied to the direction's routes.
     */
    private void showRoutesOnFloor(Direction direction, Double floor) {
        List<Route> routes = new ArrayList<>();
        for(Route route : direction.getRoutes()) {
            if (route.getFloor() != null && !route.getFloor().equals(floor)) {
                continue;
            }

            routes.add(route);
        }
        showRoutes(routes);
    }

    /**
     * Entering a venue is reported as onSiteLoaded.
     */
    private void notifySiteEntered(Venue venue) {
        for (MapSession.SiteRequestListener listener : requestListeners) {
            listener.onSiteLoaded(venue);
        }
    }

    /**
     * setFloorInternal passes the zoom just selected.
     */
    private void notifyZoomLevelCancelled(Floor metadata) {
        for (MapSession.ZoomLevelListener listener : zoomLevelListeners) {
            listener.onZoomLevelCancelled(metadata);
        }
    }

    /**
     * Reports the venue as requested, like notifyVenueMetadata.
     */
    private void notifyVenue(VenueFloorState state) {
        notifySiteRequested(state.getVenue());
    }

    private void notifyAnnotation(Annotation annotation) {
        for (MapSession.MarkerCallback listener : annotationListeners) {
            listener.onMarker(annotation);
        }
    }

    /**
     * Compares with placesLanguage, not with the previous venue's language; e.g. with
     * placesLanguage en, a venue in de notifies and a venue in en does not.
     */
    private void notifyLanguage(String language) {
        if (!language.equals(placesLanguage)) {
            for (MapSession.NameCallback listener : languageListeners) {
                listener.onName(language);
            }
        }
    }

    /**
     * Universe lists are delivered through onFloorsLoaded.
     */
    private void notifyBuildings(List<Universe> buildings) {
        for (MapSession.FloorListener listener : floorListeners) {
            listener.onFloorsLoaded(buildings);
        }
    }

    private void notifySiteRequested(Venue venue) {
        for (MapSession.SiteRequestListener listener : requestListeners) {
            listener.onSiteRequested(venue);
        }
    }

    /**
     * Runs after each floor content load: annotations are refiltered for the floor, the location
     * indicator, direction and route steps are redrawn for it, and the floor is reported loaded.
     */
    private void refreshZoom(Floor floor) {
        replaceAnnotations(new ArrayList<>(annotations.values()));
        updateFloorVisibility(userLocation, getSelectedContent() != null ? getSelectedContent().getNumber() : null);
        showDirectionOnFloor(shownDirection, floor != null ? floor.getNumber() : null);
        showRouteSteps(pendingRoute, floor != null ? floor.getNumber() : null);
        notifyZoomLevelLoaded(floor);
    }

    private void notifyVenueMetadata(VenueFloorState state) {
        notifySiteRequested(state.getVenue());
    }

    /**
     * pendingVenueId is set before any lookup so the later content response can be matched. A
     * cached state skips the venue fetch but still fetches floor content.
     */
    private void selectVenueById(String id) {
        pendingVenueId = id;
        VenueFloorState state = findVenueState(id);
        if (state == null) {
            loadVenueState(id, s -> showVenue(s));
        } else {
            new Handler(Looper.getMainLooper()).post(() -> notifyVenue(state));
            applyVenueState(state);
            loadPendingVenue(state);
        }
    }

    /**
     * Sends the state's DirectionMode list as onLayersLoaded.
     */
    private void notifyLayersLoaded(List<DirectionMode> layers) {
        for (MapSession.LayersCallback listener : directionModeListeners) {
            listener.onLayersLoaded(layers);
        }
    }

    /**
     * Keeps one refresh chain per entered venue: the previous task is removed, a new one reposts
     * itself every config.getTimeout() milliseconds, and one refresh runs at once. Example: a
     * timeout of 30000 refreshes now, then about every 30 seconds.
     */
    private void scheduleUpdate(Venue venue) {
        if (handler != null && updateRunnable != null) {
            handler.removeCallbacks(updateRunnable);
            updateRunnable = null;
        }
        updateRunnable = new Runnable() {
            @Override public void run() {
                VenueController.this.refreshVenue(venue);
                handler.postDelayed(this, config.getTimeout());
            }
        };
        handler.postDelayed(updateRunnable, config.getTimeout());
        refreshVenue(venue);
    }

    /**
     * Fetches content for the zoom just chosen by setFloorInternal. Ids and floor number are read
     * when the request starts, and the result is applied on the main looper.
     */
    private void loadSelectedVenue(VenueFloorState state) {
        String id = state.getVenue().getId();
        String universeId = state.getFloor().getId();
        Double floor = state.getZoom().getNumber();
        repository.fetchVenueContent(id, universeId, floor, true, false, new Callback<VenueContent>() {
            private void showContent(final VenueFloorState state, final VenueContent content) {
                selectedVenue = state;
                selectedContents = new ArrayList<>();
                for (Layer layer : content.getLayers()) {
                    // GeoJSON layers get the category the state holds for their source id.
                    if (layer.getType().equals("GeoJSON")) {
                        layer.setCategory(selectedVenue.getCategory(layer.getSourceId()));
                    }
                    selectedContents.add(layer);
                }
                selectedFeatures = content.getFeatures();
                applyContents(selectedVenue.getZoom(), selectedContents, selectedFeatures);
                // applyContents already reports the zoom through refreshZoom, so listeners receive
                // onZoomLevelLoaded twice on this path.
                notifyZoomLevelLoaded(state.getZoom());
            }

            // On failure the error is reported, the state's zoom is cleared and the view gets
            // empty content.
            private void handleError(final VenueFloorState state, final Throwable error) {
                notifyZoomLevelError(state.getZoom(), error == null ? new Throwable("Unresolved error") : error);
                state.selectZoom(null);
                setContents(new ArrayList<>(), FeatureCollection.fromFeatures(new ArrayList<>()));
            }

            @Override
            public void onSuccess(final VenueContent content) {
                // A null result leaves the screen as it was.
                if (content == null) return;
                new Handler(Looper.getMainLooper()).post(() -> showContent(state, content));
            }

            @Override
            public void onError(final Throwable error) {
                String message = error != null ? error.getLocalizedMessage() : "Unresolved error";
                Log.e("floorplan.sdk", "Error retrieving venue content : " + message);
                new Handler(Looper.getMainLooper()).post(() -> handleError(state, error));
            }
        });
    }

    /**
     * A null id leaves the entered venue, if any; any other id selects that venue.
     */
    private void updateVenueSelection(String id) {
        if (id == null) {
            if (selectedVenue != null) {
                exitVenue();
            }
        } else {
            selectVenueById(id);
        }
    }

    private void notifyZoomLevelsLoaded(List<Floor> floors) {
        for (MapSession.ZoomLevelsCallback listener : zoomLevelsListeners) {
            listener.onZoomLevelsLoaded(floors);
        }
    }

    /**
     * Background refresh of the venue's data, using the opposite flag pair to the interactive
     * fetches. On the main looper it merges the data into the cache and reloads the entered
     * floor's content.
     */
    private void refreshVenue(Venue venue) {
        repository.fetchVenue(venue.getId(), false, true, new Callback<VenueData>() {
            private void applyUpdate(final VenueData data) {
                // The venue may have been left while the request was in flight.
                if (selectedVenue == null) {
                    return;
                }
                if (data != null) {
                    updateVenueContent(toVenueState(data), data);
                }
                // Content is reloaded even when data is null.
                loadVenueContent(selectedVenue);
            }

            @Override
            public void onSuccess(final VenueData data) {
                new Handler(Looper.getMainLooper()).post(() -> applyUpdate(data));
            }

            @Override
            public void onError(final Throwable error) {
                String message = error != null ? error.getLocalizedMessage() : "Unresolved error";
                Log.e("floorplan.sdk", "Error updating venue " + message);
            }
        });
    }

    /**
     * Unlike loadSelectedVenue, this reload sends no extra zoom notification and on failure only
     * logs, keeping the current floor on screen.
     */
    private void loadVenueContent(VenueFloorState state) {
        String id = state.getVenue().getId();
        String universeId = state.getFloor().getId();
        Double floor = state.getZoom().getNumber();
        repository.fetchVenueContent(id, universeId, floor, false, true, new Callback<VenueContent>() {
            private void notifyContent(final VenueFloorState state, final VenueContent content) {
                selectedVenue = state;
                selectedContents = new ArrayList<>();
                for (Layer layer : content.getLayers()) {
                    if (layer.getType().equals("GeoJSON")) {
                        layer.setCategory(selectedVenue.getCategory(layer.getSourceId()));
                    }
                    selectedContents.add(layer);
                }
                selectedFeatures = content.getFeatures();
                applyContents(selectedVenue.getZoom(), selectedContents, selectedFeatures);
            }

            @Override
            public void onSuccess(final VenueContent content) {
                if (content == null) return;
                new Handler(Looper.getMainLooper()).post(() -> notifyContent(state, content));
            }

            @Override
            public void onError(final Throwable error) {
                String message = error != null ? error.getLocalizedMessage() : "Unresolved error";
                Log.e("floorplan.sdk", "Error retrieving venue content : " + message);
            }
        });
    }

    private void forwardSelection(String id) {
        updateVenueSelection(id);
    }

    /**
     * Null entries are skipped but still removed; removing through the iterator avoids a
     * ConcurrentModificationException.
     */
    private void notifyPending(List<VenueView.StartListener> pending) {
        Iterator<VenueView.StartListener> iterator = pending.iterator();
        while (iterator.hasNext()) {
            VenueView.StartListener listener = iterator.next();
            if (listener != null) {
                listener.start(this);
            }
            iterator.remove();
        }
    }

    /**
     * The refresh chain is stopped before unload so no further refresh is posted after leaving.
     */
    private void exitVenue() {
        if (selectedVenue == null) {
            return;
        }
        if (updateRunnable != null) {
            handler.removeCallbacks(updateRunnable);
            updateRunnable = null;
        }
        unload();
    }

    /**
     * Fetches the first floor content for a venue being entered and, on the main looper, either
     * enters it or reports it ready.
     */
    private void loadPendingVenue(VenueFloorState state) {
        String id = state.getVenue().getId();
        String universeId = state.getFloor().getId();
        Double floor = state.getZoom().getNumber();
        repository.fetchVenueContent(id, universeId, floor, true, false, new Callback<VenueContent>() {
            private void notifyContent(final VenueContent content, final VenueFloorState state) {
                // A null result returns before any listener is told anything.
                if (content == null) return;
                // Only enter the venue if it is still the one that was requested
                if (pendingVenueId != null && pendingVenueId.equals(state.getVenue().getId())) {
                    pendingVenueId = null;
                    selectedVenue = state;
                    selectedContents = new ArrayList<>();
                    for (Layer layer : content.getLayers()) {
                        if (layer.getType().equals("GeoJSON")) {
                            layer.setCategory(selectedVenue.getCategory(layer.getSourceId()));
                        }
                        selectedContents.add(layer);
                    }
                    selectedFeatures = content.getFeatures();
                    // The entered venue is hidden in the venue layer while its floor content is
                    // shown; unload removes the entry again.
                    hiddenVenueIds.put(selectedVenue.getVenue().getId(), true);
                    view.setPlacesLanguage(state.getLanguage());
                    applyHidden(venues, hiddenVenueIds);
                    applyContents(selectedVenue.getZoom(), selectedContents, selectedFeatures);
                    // The periodic refresh starts only once the venue is entered.
                    scheduleUpdate(selectedVenue.getVenue());
                    notifySiteEntered(state.getVenue());
                    notifyBuildings(state.getFloors());
                    notifyLoaded(state.getFloor());
                    notifyLayersLoaded(state.getLayers());
                    notifyZoomLevelsLoaded(state.getZoomLevels());
                    notifyZoomLevelLoaded(state.getZoom());
                    notifyLanguage(state.getLanguage());
                    return;
                }
                // A response for a venue no longer requested only reports it as ready.
                notifySiteReady(state.getVenue());
            }

            // On failure the venue is still entered and hidden, without comparing pendingVenueId,
            // and listeners receive the error, the venue's universes and layers, and a null zoom
            // before the zoom selection is cleared.
            private void notifyFailure(VenueFloorState state, Throwable error) {
                selectedVenue = state;
                hiddenVenueIds.put(selectedVenue.getVenue().getId(), true);
                view.setPlacesLanguage(state.getLanguage());
                applyHidden(venues, hiddenVenueIds);
                notifySiteError(state.getVenue(), error == null ? new Throwable("Unresolved error") : error);
                notifyBuildings(state.getFloors());
                notifyLoaded(state.getFloor());
                notifyLayersLoaded(state.getLayers());
                notifyZoomLevelsLoaded(state.getZoomLevels());
                notifyZoomLevelLoaded(null);
                state.selectZoom(null);
                notifyLanguage(state.getLanguage());
            }

            @Override
            public void onSuccess(final VenueContent content) {
                new Handler(Looper.getMainLooper()).post(() -> notifyContent(content, state));
            }

            @Override
            public void onError(final Throwable error) {
                String errorMessage = error != null ? error.getLocalizedMessage() : "Unresolved error";
                Log.e("floorplan.sdk", "Error retrieving venue content : " + errorMessage);
                new Handler(Looper.getMainLooper()).post(() -> notifyFailure(state, error));
            }
        });
    }

    /**
     * Moves the id chosen by featureSelector onto the main looper before selection runs.
     */
    private void scheduleVenue(String id) {
        new Handler(Looper.getMainLooper()).post(() -> forwardSelection(id));
    }

    private void notifyVenueList(List<Level> venues) {
        view.setVenueList(venues);
    }

    /**
     * Runs when both the venue list and the view are ready. started is set before the queued
     * listeners run, and those run in a later post, so a listener passed to whenStarted in between
     * may start before them.
     */
    private void flushPending() {
        view.setVenuesLanguage(placesLanguage);
        notifyVenueList(venueList);
        applyHidden(venues, hiddenVenueIds);
        view.loader.load();
        started = true;
        runPendingStarts(pendingStarts);
    }

    /**
     * Shows annotations with no floor and those Floor.isSameFloor places on the entered floor; the
     * rest stay in the map but are not drawn. The view is not cleared here; replaceAnnotations
     * does that first.
     */
    private void updateMarkers(List<Annotation> annotations) {
        List<Annotation> visible = new ArrayList<>();
        for (Annotation annotation : annotations) {
            if (annotation.getInfo().getFloor() == null || Floor.isSameFloor(annotation.getInfo().getFloor(), getSelectedContent())) {
                visible.add(annotation);
            }
        }
        view.showAnnotations(visible);
    }

    /**
     * venuesLoaded is set before readyFlag is checked, so an onReady arriving later posts
     * flushPending itself.
     */
    private void onVenuesReady() {
        venuesLoaded = true;
        if (readyFlag) {
            new Handler(Looper.getMainLooper()).post(this::flushPending);
        }
    }

    private void showRoutes(List<Route> routes) {
        view.showRoutes(routes);
    }

    /**
     * Nothing is drawn before the first location update.
     */
    private void redrawUserLocation() {
        if (userLocation != null) {
            view.showUserLocation(userLocation);
        }
    }

    /**
     * Clearing first keeps annotations from the previous floor off the map.
     */
    private void replaceAnnotations(List<Annotation> annotations) {
        view.clearAnnotations();
        updateMarkers(annotations);
    }

    /**
     * Collects LocationAnnotation entries first, since removeAnnotation changes the map being
     * iterated, which would throw ConcurrentModificationException.
     */
    private void removeEditableAnnotations() {
        List<Annotation> toRemove = new ArrayList<>();
        for (Map.Entry<String, Annotation> entry : annotations.entrySet()) {
            if (entry.getValue() instanceof LocationAnnotation) {
                toRemove.add(entry.getValue());
            }
        }
        for (Annotation annotation : toRemove) {
            removeAnnotation(annotation);
        }
    }

    private void resetView() {
        view.clearFeatures();
        view.clearSelectionLayers();
    }

    /**
     * Expects an entered venue, which exitVenue checks. The state is captured before the fields
     * are cleared so its id can be unhidden and the venue reported ready; listeners get a null
     * zoom and empty zoom and universe lists.
     */
    private void unload() {
        VenueFloorState state = selectedVenue;
        selectedVenue = null;
        selectedFeatures = null;
        selectedContents = null;
        hiddenVenueIds.remove(state.getVenue().getId());
        applyHidden(venues, hiddenVenueIds);
        resetView();
        notifyZoomLevelLoaded(null);
        notifyZoomLevelsLoaded(new ArrayList<>());
        notifyBuildings(new ArrayList<>());
        notifySiteReady(state.getVenue());
    }

    /**
     * Exposes the view's map field.
     */
    @Override
    public MapboxMap getMap() {
        return view.map;
    }

    @Override
    public UiSettings getUiSettings() {
        return view.uiSettings;
    }

    /**
     * Zoom of the entered venue; null when none is entered.
     */
    public Floor getSelectedContent() {
        if (selectedVenue != null) {
            return selectedVenue.getZoom();
        }

        return null;
    }

    public PellatroApi getApi() {
        return api;
    }

    /**
     * The entered venue's language wins over placesLanguage.
     */
    public String getPlacesLanguage() {
        if (selectedVenue != null) {
            return selectedVenue.getLanguage();
        }
        return placesLanguage;
    }

    @Override
    public void onStart() {
        view.start();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Null locations are ignored.
        if (location == null) {
            return;
        }

        // The indicator is compared with the new location's floor before it is stored.
        updateFloorVisibility(location, getSelectedContent() != null ? getSelectedContent().getNumber() : null);

        userLocation = new LocationAdapter(location);
        if (pendingRoute == null) {
            view.showUserLocation(location);
        } else {
            checkRouteProgress(location);
        }

        // Follow modes move to the location's floor without cancelling tracking, unlike setZoom.
        if (trackingMode == TrackingMode.FOLLOW_USER || trackingMode == TrackingMode.FOLLOW_USER_AND_HEADING) {
            setFloorInternal(location.getFloor(), false);
        }
    }

    /**
     * Draws a direction and moves the camera to the first coordinate of its first route, so the
     * direction needs at least one route with one coordinate. When that route has a floor the map
     * switches to it first, and only steps on that floor or without one are drawn.
     */
    public void showDirection(Direction direction, DirectionOptions options) {
        if (shownDirection != null) {
            clearSelection();
        }
        shownDirection = direction;
        final Route first = direction.getRoutes().get(0);
        final Double floor = first.getFloor();
        LatLngFloor destination = new LatLngFloor(first.getCoordinates().get(0), floor);
        // options.apply() runs before the camera move that reads options.getZoom().
        options.apply();
        if (floor != null) {
            setFloorInternal(floor, false);
        }
        showDirectionOnFloor(direction, floor);
        view.map.moveCamera(destination, options.getZoom());
    }

    /**
     * Needs a user location with a known floor, else throws NoLocationException. An existing route
     * is reset, callback.start runs before the request, and the route starts on the main looper
     * once directions arrive; checkRouteProgress passes pendingRoute.destination back in as the
     * Locatable.
     */
    public void startRoute(Locatable from, DirectionMode mode, DirectionOptions options, RouteListener callback) throws NoLocationException {
        if (userLocation == null || userLocation.getFloor() == null) {
            throw new NoLocationException();
        }
        if (pendingRoute != null) {
            reset();
        }
        callback.start();

        LatLngFloor origin = new LatLngFloor(userLocation.getLatitude(), userLocation.getLongitude(), userLocation.getFloor());
        // A fresh client is built from config for this request instead of using the api field.
        PellatroApi api = HttpClientFactory.getApiRepository(config);
        api.fetchDirections(origin, from, mode, new ResultCallback<Direction>() {
            @Override
            public void onSuccess(Direction direction) {
                postRouteStart(new PendingRoute(direction, from, options, mode), callback);
            }

            @Override
            public void onError(Throwable error) {
                // Errors go to the callback only; the route state reset above stays reset.
                callback.onError(error);
            }
        });
    }

    /**
     * The feature selector hands the chosen venue id to scheduleVenue, which forwards it on the main
     * thread.
     */
    void selectFeatures(LatLngFloor location, double zoom, LatLngBounds box) {
        featureSelector.select(venues, box, location, zoom, this::scheduleVenue);
    }

    /**
     * Reports a tapped venue feature. The title is read for the current places language and falls
     * back to title; default-center and the default-zoom, -floor, -bearing and -pitch numbers must
     * be present. Listeners run on the calling thread, unlike notifySiteSelected, which posts.
     */
    void notifyFeatureSelected(LatLngFloor location, Feature feature, boolean persist) {
        String id = feature.getStringProperty("_id");
        String title = feature.getStringProperty("title_" + getPlacesLanguage());
        if (title == null) {
            title = feature.getStringProperty("title");
        }
        String icon = feature.getStringProperty("icon-url");
        JsonObject defaultCenter = feature.getProperty("default-center").getAsJsonObject();
        double latitude = defaultCenter.get("latitude").getAsDouble();
        double longitude = defaultCenter.get("longitude").getAsDouble();
        LatLng center = new LatLng(latitude, longitude);
        Double zoom = feature.getNumberProperty("default-zoom").doubleValue();
        Double floor = feature.getNumberProperty("default-floor").doubleValue();
        Double bearing = feature.getNumberProperty("default-bearing").doubleValue();
        Double pitch = feature.getNumberProperty("default-pitch").doubleValue();

        Selection.Builder builder = new Selection.Builder();
        builder.setLocation(location);
        builder.setType(2);
        builder.setSelection(new SiteSelection(id, title, icon, center, zoom, bearing, floor, pitch, api));
        Selection selection = builder.build();

        if (persist) {
            for (MapSession.SiteCallback listener : siteListeners) {
                listener.onSite(selection);
            }
        } else {
            for (MapSession.SiteListener listener : siteSelectionListeners) {
                listener.onSiteSelected(selection);
            }
        }
    }

    /**
     * Sorts the caller's list in place with compareByOrder and reports the first feature, so the
     * list must not be empty. Example: a feature with custom order 0 beats one with no order,
     * which counts as 1000.
     */
    void notifyPlaceSelected(LatLngFloor location, List<Feature> features, boolean persist) {
        Collections.sort(features, (feature1, feature2) -> compareByOrder(feature1,feature2));
        Feature feature = features.get(0);
        String id = feature.getStringProperty("_id");
        String title = feature.getStringProperty("title_" + getPlacesLanguage());
        if (title == null) {
            title = feature.getStringProperty("title");
        }
        String subtitle = feature.getStringProperty("subtitle_" + getPlacesLanguage());
        if (subtitle == null) {
            subtitle = feature.getStringProperty("subtitle");
        }
        String icon = feature.getStringProperty("icon-url");
        JsonObject defaultCenter = feature.getProperty("default-center").getAsJsonObject();
        double latitude = defaultCenter.get("latitude").getAsDouble();
        double longitude = defaultCenter.get("longitude").getAsDouble();
        // floor is optional; the zoom below is fixed at 18.
        Double floor = feature.hasNonNullValueForProperty("floor") ? feature.getNumberProperty("floor").doubleValue() : null;
        LatLngFloor center = new LatLngFloor(latitude, longitude, floor);
        Double zoom = 18.0d;

        Selection.Builder builder = new Selection.Builder();
        builder.setLocation(location);
        builder.setType(1);
        builder.setSelection(new PlaceSelection(id, title, subtitle, icon, center, zoom, api));
        Selection selection = builder.build();

        if (persist) {
            for (MapSession.SiteCallback listener : siteListeners) {
                listener.onSite(selection);
            }
        } else {
            for (MapSession.SiteListener listener : siteSelectionListeners) {
                listener.onSiteSelected(selection);
            }
        }
    }

    /**
     * A selection carrying only a location, posted to the main looper before listeners run.
     */
    void notifySiteSelected(LatLngFloor location, boolean persist) {
        Selection.Builder builder = new Selection.Builder();
        builder.setLocation(location);
        builder.setType(0);
        Selection selection = builder.build();
        new Handler(Looper.getMainLooper()).post(() -> notifySelection(persist, selection));
    }

    /**
     * Without a user location the call is ignored and no listener is told. Follow modes move to
     * the user's floor when it is known and differs from the entered one; listeners hear the new
     * mode after the view is updated.
     */
    public void setTrackingMode(TrackingMode mode) {
        if (userLocation == null) {
            return;
        }

        trackingMode = mode;
        switch (trackingMode) {
            case NONE:
                view.hideTracking();
                break;
            case FOLLOW_USER:
                view.showFollowUser();
                if (!Floor.isSameFloor(userLocation.getFloor(), getSelectedContent()) && userLocation.getFloor() != null) {
                    setFloorInternal(userLocation.getFloor(), false);
                }
                break;
            case FOLLOW_USER_AND_HEADING:
                view.showFollowUserAndHeading();
                if (!Floor.isSameFloor(userLocation.getFloor(), getSelectedContent()) && userLocation.getFloor() != null) {
                    setFloorInternal(userLocation.getFloor(), false);
                }
                break;
            default:
                break;
        }

        for (MapSession.TrackingModeCallback listener : trackingListeners) {
            listener.onResult(mode);
        }
    }

    @Override
    public void setSiteSelectionListener(MapSession.SiteListener listener) {
        siteSelectionListeners.add(listener);
    }

    @Override
    public void setZoomLevelListener(MapSession.ZoomLevelListener listener) {
        zoomLevelListeners.add(listener);
    }

    @Override
    public void setLayerListener(MapSession.ZoomLevelsCallback listener) {
        zoomLevelsListeners.add(listener);
    }

    @Override
    public void setRequestListener(MapSession.SiteRequestListener listener) {
        requestListeners.add(listener);
    }

    /**
     * Runs the listener at once, on the calling thread, when started; otherwise queues it for
     * flushPending.
     */
    void whenStarted(VenueView.StartListener listener) {
        if (started) {
            listener.start(this);
        } else {
            pendingStarts.add(listener);
        }
    }

    @Override
    public void setSiteReadyListener(MapSession.SiteReadyCallback listener) {
        siteReadyListeners.add(listener);
    }

    @Override
    public void setFloorListener(MapSession.FloorListener listener) {
        floorListeners.add(listener);
    }

    @Override
    public void setSiteListener(MapSession.SiteCallback listener) {
        siteListeners.add(listener);
    }

    @Override
    public void setMarkerListener(MapSession.MarkerCallback listener) {
        annotationListeners.add(listener);
    }

    @Override
    public void setTrackingModeListener(MapSession.TrackingModeCallback listener) {
        trackingListeners.add(listener);
    }

    @Override
    public void setLanguageListener(MapSession.NameCallback listener) {
        languageListeners.add(listener);
    }

    @Override
    public void setDirectionModeListener(MapSession.LayersCallback listener) {
        directionModeListeners.add(listener);
    }

    /**
     * Shown on its floor, or on every floor when it has none.
     */
    public void addAnnotation(Annotation annotation) {
        // A previous entry under the same id makes the view remove the annotation before it is
        // redrawn.
        if (annotations.put(annotation.getId(), annotation) != null) {
            view.removeAnnotation(annotation);
        }
        // Only the added annotation goes through the floor filter and is drawn.
        updateMarkers(Collections.singletonList(annotation));
    }

    public void removeAnnotation(Annotation annotation) {
        annotations.remove(annotation.getId());
        view.removeAnnotation(annotation);
    }

    @Override
    public void setZoom(Double zoom) {
        // A floor chosen through setZoom turns tracking off.
        setFloorInternal(zoom, true);
    }

    @Override
    public void onError(Error e) {
    }

    /**
     * An unknown id is ignored. The two type checks are independent, so an annotation that is both
     * a RemovableAnnotation and a LocationAnnotation triggers both reports.
     */
    void selectAnnotation(String id) {
        Annotation marker = annotations.get(id);
        if (marker == null) {
            return;
        }

        if (marker instanceof RemovableAnnotation && !removableAnnotations.contains(marker)) {
            new Handler(Looper.getMainLooper()).post(() -> notifyAnnotation(marker));
        }

        if (marker instanceof LocationAnnotation) {
            LocationAnnotation location = (LocationAnnotation)marker;
            // Reported as a persistent selection at the annotation's location.
            notifySiteSelected(location.getLocation(), true);
        }
    }

    @Override
    public void onStop() {
        view.stop();
    }

    /**
     * Mirror of onVenuesReady.
     */
    void onReady() {
        readyFlag = true;
        if (venuesLoaded) {
            new Handler(Looper.getMainLooper()).post(this::flushPending);
        }
    }

    /**
     * removeAnnotation changes only the annotations map, so looping over removableAnnotations
     * while calling it leaves the list intact until it is cleared afterwards. The followed route
     * in pendingRoute is not touched.
     */
    public void clearSelection() {
        for (Annotation marker : removableAnnotations) {
            removeAnnotation(marker);
        }
        removableAnnotations.clear();
        removeEditableAnnotations();
        view.clearRoute();
        shownDirection = null;
    }

    /**
     * Route state is dropped first, so redrawUserLocation redraws the plain user location.
     */
    public void reset() {
        pendingRoute = null;
        routeListener = null;
        redrawUserLocation();
        clearSelection();
        // The view reset runs last, after route and selection drawings are cleared.
        view.reset();
    }

    /**
     * Single-method callback used by loadWith.
     */
    private interface ResultHandler<T> { void accept(T value); }

    /**
     * Called by loadVenueState only on success.
     */
    interface VenueStateCallback {
        void onLoaded(VenueFloorState state);
    }
}
