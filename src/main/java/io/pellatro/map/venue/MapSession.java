package io.pellatro.map.venue;

import com.mapbox.mapboxsdk.maps.l;
import com.mapbox.mapboxsdk.maps.m;

import app.data.DirectionMode;
import app.data.Floor;
import app.data.Universe;
import app.data.Venue;

import java.util.List;

public interface MapSession {

    interface FloorListener {
        void onFloorSelected(Universe floor);
        void onFloorsLoaded(List<Universe> floors);
    }

    /**
     * Each load outcome is reported with the Floor it concerns, as loaded, failed with its error,
     * or cancelled.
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
     * A site load ends in one of three outcomes, each passing the Venue it concerns: loaded,
     * failed with its error, or cancelled.
     */
    interface SiteRequestListener {
        void onSiteLoaded(Venue site);
        void onSiteError(Venue site, Throwable error);
        void onSiteCancelled(Venue site);
    }

    interface SiteListener {
        void  onSiteSelected(MapContext context);
    }

    interface MarkerCallback {
        void onMarker(Annotation marker);
    }

    interface LayersCallback {
        void onLayersLoaded(List<DirectionMode> layers);
    }

    interface ResultCallback {
        void onResult(TrackingMode result);
    }

    interface NameCallback {
        void onName(String name);
    }

    interface SiteReadyCallback {
        void onSiteReady(MapContext context);
    }

    interface SiteCallback {
        void onSite(Venue site);
    }


    l getMap();

    void setSiteSelectionListener(SiteListener siteSelectionListener);

    void setZoomLevelListener(ZoomLevelListener listener);

    /**
     * This takes a ZoomLevelsCallback, which receives a list of Floor values.
     */
    void setLayerListener(ZoomLevelsCallback listener);

    void setRequestListener(SiteRequestListener listener);

    void setZoom(Double zoom);

    m getUiSettings();
}
