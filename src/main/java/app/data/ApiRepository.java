/*
 * Implements PellatroApi by answering from the local SQLite cache first and falling back to
 * RemoteApi when an item is missing there. Directions, venues and places are looked up on a
 * background thread through AsyncTask.execute, so their callbacks may run off the main thread.
 * Configuration always goes to the remote call and records its outcome in SharedPreferences, so a
 * later failed request can still answer with the last known white-label flag.
 */
package app.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import app.config.PellatroConfiguration;

import org.json.JSONException;

class ApiRepository implements PellatroApi {

    private PellatroConfiguration config;
    private RemoteApi remoteApi;
    private LocalDataSource localCache;
    private VenueService venueService;
    private SharedPreferences prefs;

    /**
     * Needs a configuration with a non-null context; one restored from a Parcel has none, and
     * getSharedPreferences would then throw NullPointerException. The cache is opened here, before
     * any lookup reads it.
     */
    ApiRepository( PellatroConfiguration config) {
        this.config = config;
        this.localCache = new LocalDataSource();
        this.localCache.open(config.getContext());
        this.remoteApi = new RemoteApi(config);
        this.venueService = new VenueService(config);
        this.prefs = config.getContext().getSharedPreferences("SDKConfig", Context.MODE_PRIVATE);
    }

    /**
     * Offline routing is tried first; a null result or a JSONException falls through to the remote
     * request, so the callback is reached through only one of the two paths.
     */
    private void loadDirections(Locatable from, Locatable to, DirectionMode mode, ResultCallback callback) {
        Direction direction = null;
        try {
            direction = OfflineDirections.compute(localCache, from, to, mode);
            if (direction != null) {
                callback.onSuccess(direction);
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        remoteApi.fetchDirections(from, to, mode, callback);
    }

    private void loadPlace(String placeId, ResultCallback callback) {
        Place place = localCache.getPlace(placeId);
         if(place != null) {
             callback.onSuccess(place);
         } else {
             remoteApi.fetchPlace(placeId, callback);
         }
    }

    private void loadVenue(String venueId,  ResultCallback callback) {
        Venue venue = localCache.getVenue(venueId);
        if(venue != null) {
            callback.onSuccess(venue);
        } else {
            remoteApi.fetchVenue(venueId, callback);
        }
    }

    VenueService getVenueService() {
        return venueService;
    }

    LocalDataSource getLocalCache() {
        return localCache;
    }

    @Override
    public void fetchConfig(final ResultCallback<WhiteLabelSettings> callback) {
        remoteApi.fetchConfig(new ResultCallback<WhiteLabelSettings>() {
            @Override
            public void onSuccess(WhiteLabelSettings result) {
                // Stores the flag together with the key that obtained it, so the fallback in
                // onError can tell whether the stored flag belongs to the current key.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("whiteLabel", result.isWhiteLabel());
                editor.putString("api_key", config.getApiKey());
                editor.apply();
                callback.onSuccess(result);
            }

            @Override
            public void onError(Throwable error) {
                // Example: a success with key K stores K; if a later request with K fails, the
                // stored flag is returned as a success, but after switching to another key the
                // same failure becomes an "Invalid api key" error.
                String cachedApiKey = prefs.getString("api_key", "");
                if (config.getApiKey().equals(cachedApiKey)) {
                    WhiteLabelSettings result = new WhiteLabelSettings(prefs.getBoolean("whiteLabel", false));
                    callback.onSuccess(result);
                } else {
                    callback.onError(new Throwable("Invalid api key"));
                }
            }
        });
    }

    @Override
    public void fetchDirections(final Locatable from, final Locatable to, final DirectionMode mode, final ResultCallback<Direction> callback) {
        AsyncTask.execute(() -> loadDirections(from, to, mode, callback));
    }

    @Override
    public void fetchUniverse(String universeId, final ResultCallback<Universe> callback) {
        // No lookup is made: the callback gets a Universe with the given id and an empty string,
        // synchronously on the caller's thread.
        callback.onSuccess(new Universe(universeId, ""));
    }

    @Override
    public void fetchVenue( final String venueId, final ResultCallback<Venue> callback) {
        AsyncTask.execute(() -> loadVenue(venueId, callback));
    }

    @Override
    public void fetchPlace( final String placeId, final ResultCallback<Place> callback) {
        AsyncTask.execute(() -> loadPlace(placeId, callback));
    }
}
