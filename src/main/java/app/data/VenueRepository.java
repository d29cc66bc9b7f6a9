/*
 * Serves venue data, checking the local cache before asking the remote service. The noCache flag
 * makes it skip cached values. useCacheOn304 is passed on to the service, which decides how a 304
 * answer is handled. Both collaborators come from the ApiRepository that HttpClientFactory returns
 * for the given settings.
 */
package app.data;

import app.config.PellatroConfiguration;

import java.util.List;

public class VenueRepository {
    private LocalDataSource cache;
    private VenueService remote;

    public VenueRepository(PellatroConfiguration settings) {
        // The cast assumes the factory returns an ApiRepository; any other type throws
        // ClassCastException.
        ApiRepository apiRepository = (ApiRepository) HttpClientFactory.getApiRepository(settings);
        this.cache = apiRepository.getLocalCache();
        this.remote = apiRepository.getVenueService();
    }

    public void fetchPoiCollection(QueryFilter queryFilter, boolean useCacheOn304, boolean noCache,
            Callback<PoiCollection> callback) {
        List<Venue> venues = cache.getVenues(queryFilter);
        // Unlike the other fetches, this one always makes the network request, so with cached
        // venues the callback can get onSuccess twice: first with the cached list, then with the
        // remote result or an error.
        if (venues != null && venues.size() > 0 && !noCache) {
            callback.onSuccess(new PoiCollection(venues));
        }
        remote.fetchPoiCollection(queryFilter, useCacheOn304, callback);
    }

    public void fetchVenueContent(String venueId, String universeId, Double floor, boolean useCacheOn304,
            boolean noCache, Callback<VenueContent> callback) {
        VenueContent venueContent = cache.getVenueContent(venueId, universeId, floor);
        // A cache hit is the only answer; the service is asked only on a miss or when noCache is
        // set.
        if (venueContent != null && !noCache) {
            callback.onSuccess(venueContent);
        } else {
            remote.fetchVenueContent(venueId, universeId, floor, useCacheOn304, callback);
        }
    }

    public void fetchVenue(String venueId, boolean useCacheOn304, boolean noCache, Callback<VenueData> callback) {
        VenueData venueData = cache.getVenueMetadata(venueId);
        // Same cache-first rule as fetchVenueContent: exactly one source answers, the cache or the
        // service.
        if (venueData != null && !noCache) {
            callback.onSuccess(venueData);
        } else {
            remote.fetchVenue(venueId, useCacheOn304, callback);
        }

    }
}
