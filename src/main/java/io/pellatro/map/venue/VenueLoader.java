/*
 * Turns MapOptions into map settings in two phases. The static load fills the language, the zoom
 * and a venue QueryFilter from the options, fetches the universe if one is named, and hands the
 * loader to the callback, even when that fetch fails. Later, the instance load() fetches the venue
 * or place to centre on and moves map on the main thread. map must therefore be set before that
 * answer arrives.
 */
package io.pellatro.map.venue;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mapbox.mapboxsdk.maps.MapboxMap;

import app.data.PellatroApi;
import app.data.Place;
import app.data.QueryFilter;
import app.data.ResultCallback;
import app.data.Universe;
import app.data.Venue;

/**
 * What MapOptions ask of the map: the language, the floor (zoom), the universe and the venues to
 * show, and where the map opens once the venues are shown.
 */
class VenueLoader {
    private static final double PLACE_ZOOM = 18.0;

    String language;
    Double zoom;
    Universe universe;
    QueryFilter venue;
    /**
     * The map that load() moves, set by the view that owns it.
     */
    MapboxMap map;

    private final MapOptions options;
    private final PellatroApi api;

    private VenueLoader(MapOptions options, PellatroApi api) {
        this.options = options;
        this.api = api;
    }

    interface LoadCallback {
        void onLoaded(VenueLoader loader);
    }

    /**
     * The callback gets the loader once the options' universe is fetched, or at once when they
     * name none.
     */
    static void load(MapOptions options, PellatroApi api, LoadCallback callback) {
        VenueLoader loader = new VenueLoader(options, api);
        loader.language = options.getLanguage();
        loader.zoom = options.getFloor();
        loader.venue = new QueryFilter(options.getRestrictContentToVenueIds(), options.getRestrictContentToOrganizationId());
        // With no universe id, the callback runs synchronously on the caller's thread.
        if (options.getUniverseId() == null) {
            callback.onLoaded(loader);
            return;
        }
        api.fetchUniverse(options.getUniverseId(), new ResultCallback<Universe>() {
            @Override
            public void onSuccess(Universe result) {
                loader.universe = result;
                callback.onLoaded(loader);
            }

            // A failed fetch still calls onLoaded, with universe left null, so startup never waits
            // on this failure.
            @Override
            public void onError(Throwable error) {
                Log.e("floorplan.sdk", "Error retrieving universe : " + error);
                callback.onLoaded(loader);
            }
        });
    }

    /**
     * Centres the map on the options' venue, or else on their place.
     */
    void load() {
        Handler main = new Handler(Looper.getMainLooper());
        // The venue id wins. The place id is used only when no venue id is set, and with neither
        // id the camera does not move.
        if (options.getCenterOnVenueId() != null) {
            api.fetchVenue(options.getCenterOnVenueId(), new ResultCallback<Venue>() {
                @Override
                public void onSuccess(Venue result) {
                    // Posted to the main looper so the camera moves on the main thread, whatever
                    // thread delivers the callback.
                    main.post(() -> map.moveCamera(result.getDefaultCenter(), result.getDefaultZoom()));
                }

                @Override
                public void onError(Throwable error) {
                    // Errors are only logged, and the map keeps its current camera.
                    Log.e("floorplan.sdk", "Error retrieving venue : " + error);
                }
            });
        } else if (options.getCenterOnPlaceId() != null) {
            api.fetchPlace(options.getCenterOnPlaceId(), new ResultCallback<Place>() {
                @Override
                public void onSuccess(Place result) {
                    // A place gives no zoom here, so the fixed PLACE_ZOOM of 18 is used.
                    main.post(() -> map.moveCamera(result.getLatLng(), PLACE_ZOOM));
                }

                @Override
                public void onError(Throwable error) {
                    Log.e("floorplan.sdk", "Error retrieving place : " + error);
                }
            });
        }
    }
}
