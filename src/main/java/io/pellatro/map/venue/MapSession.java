/*
 * Declares the map session contract: access to the underlying Mapbox map and its UI settings,
 * setters that each take one callback interface, and commands for zoom, routing, tracking,
 * annotations and selection. Because it extends LocationListener, an implementation also receives
 * location updates. The nested interfaces are the callback types those setters accept.
 */
package io.pellatro.map.venue;

import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.UiSettings;

import app.data.Direction;
import app.data.DirectionMode;
import app.data.Floor;
import app.data.Locatable;
import app.data.Universe;
import app.data.Venue;
import io.positioning.core.LocationListener;

import java.util.List;

/**
 * A location source can feed the session through LocationListener.
 */
public interface MapSession extends LocationListener {

    interface FloorListener {
        void onFloorSelected(Universe floor);
        void onFloorsLoaded(List<Universe> floors);
    }

    /**
     * ZoomLevelListener reports the outcome for a single level (loaded, failed with an error, or
     * cancelled), while ZoomLevelsCallback below receives a whole list of levels at once.
     */
    interface ZoomLevelListener {
        void onZoomLevelLoaded(Floor zoomLevel);
        void onZoomLevelError(Floor zoomLevel, Throwable error);
        void onZoomLevelCancelled(Floor zoomLevel);
    }

    interface ZoomLevelsCallback {
        void onZoomLevelsLoaded(List<Floor> zoomLevels);
    }

    /**
     * A site load is reported when it is requested, then ends in one of two outcomes, each passing
     * the Venue it concerns: loaded, or failed with its error.
     */
    interface SiteRequestListener {
        void onSiteLoaded(Venue site);
        void onSiteError(Venue site, Throwable error);
        void onSiteRequested(Venue site);
    }

    /**
     * SiteListener and SiteCallback both hand over a Selection, whereas SiteReadyCallback and
     * SiteRequestListener pass a Venue.
     */
    interface SiteListener {
        void onSiteSelected(Selection selection);
    }

    interface MarkerCallback {
        void onMarker(Annotation marker);
    }

    interface LayersCallback {
        void onLayersLoaded(List<DirectionMode> layers);
    }

    interface TrackingModeCallback {
        void onResult(TrackingMode result);
    }

    interface NameCallback {
        void onName(String name);
    }

    interface SiteReadyCallback {
        void onSiteReady(Venue site);
    }

    interface SiteCallback {
        void onSite(Selection site);
    }


    MapboxMap getMap();

    void setSiteSelectionListener(SiteListener siteSelectionListener);

    void setZoomLevelListener(ZoomLevelListener listener);

    void setLayerListener(ZoomLevelsCallback listener);

    void setRequestListener(SiteRequestListener listener);

    void setSiteReadyListener(SiteReadyCallback listener);

    void setFloorListener(FloorListener listener);

    void setSiteListener(SiteCallback listener);

    void setMarkerListener(MarkerCallback listener);

    void setTrackingModeListener(TrackingModeCallback listener);

    void setLanguageListener(NameCallback listener);

    void setDirectionModeListener(LayersCallback listener);

    /**
     * Takes a boxed Double, so null can be passed.
     */
    void setZoom(Double zoom);

    UiSettings getUiSettings();

    /**
     * Declares NoLocationException in its throws clause and returns nothing, so any route result
     * has to arrive through the given RouteListener.
     */
    void startRoute(Locatable from, DirectionMode mode, DirectionOptions options, RouteListener callback) throws NoLocationException;

    void showDirection(Direction direction, DirectionOptions options);

    void setTrackingMode(TrackingMode mode);

    void addAnnotation(Annotation annotation);

    void removeAnnotation(Annotation annotation);

    void clearSelection();

    void reset();

    Floor getSelectedContent();

    String getPlacesLanguage();
}
