/*
 * Robolectric tests of ApiRepository against the server that StandIn.config() points at. Each test
 * runs fetches with a Results callback and asserts on value() or error(). Several tests first seed
 * the local Cache with an edited copy of the server's answer, which tells a cached result from a
 * fetched one. The tests cover the stored config and its key, where venues and places are read
 * from, the HTTP cache when offline, error reporting, universes, and direction search.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.mapbox.mapboxsdk.geometry.LatLng;

import app.geo.GeoUtils;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ApiRepositoryTest {
    /**
     * The walking mode both direction tests use.
     */
    private static final DirectionMode WALKING = new DirectionMode("walking");

    @Test
    public void configIsStoredWithItsKeyAndServesThatKeyWhenTheServerFails() throws Exception {
        Results<WhiteLabelSettings> fetched = new Results<>();
        // The first fetch stores the settings and the key in the SDKConfig shared preferences,
        // which the next assertion reads.
        HttpClientFactory.getApiRepository(StandIn.config()).fetchConfig(fetched);
        assertFalse(fetched.value().isWhiteLabel());
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("SDKConfig", Context.MODE_PRIVATE);
        assertEquals(StandIn.API_KEY, prefs.getString("api_key", null));

        // Nothing listens for https here, so these requests fail.
        prefs.edit().putBoolean("whiteLabel", true).commit();
        Results<WhiteLabelSettings> sameKey = new Results<>();
        new ApiRepository(StandIn.config(StandIn.API_KEY, "https")).fetchConfig(sameKey);
        // With the same key as the stored one, the failed request falls back to the stored
        // settings.
        assertTrue(sameKey.value().isWhiteLabel());

        Results<WhiteLabelSettings> otherKey = new Results<>();
        new ApiRepository(StandIn.config("other-key", "https")).fetchConfig(otherKey);
        // A different key gets no fallback and reports an error instead.
        assertEquals("Invalid api key", otherKey.error().getMessage());
    }

    @Test
    public void venueComesFromTheCacheWhenItHoldsItElseFromTheServer() throws Exception {
        JSONObject cached = new JSONObject(StandIn.get("v1/venues/venue-a"));
        // A changed cached title tells a cache hit from a server answer.
        cached.getJSONArray("translations").getJSONObject(0).put("title", "Cached Alpha");
        Cache.put("venues", "venueId", "venue-a", "object", cached);
        PellatroApi api = HttpClientFactory.getApiRepository(StandIn.config());

        Results<Venue> venues = new Results<>();
        api.fetchVenue("venue-a", venues);
        api.fetchVenue("venue-b", venues);
        // Each value() call takes the next answer in the order of the fetches. venue-a comes
        // first, read from the cache; venue-b follows, uncached and fetched from the server.
        assertEquals("Cached Alpha", venues.value().getTranslations().get(0).getTitle());
        Venue fromServer = venues.value();
        assertEquals("venue-b", fromServer.getId());
        assertEquals(0.0, fromServer.getDefaultFloor(), 0);
        assertEquals(48.86, fromServer.getMarker().getLatitude(), 1e-9);
    }

    @Test
    public void withoutANetworkWhatWasFetchedBeforeComesFromTheHttpCache() throws Exception {
        PellatroApi api = HttpClientFactory.getApiRepository(StandIn.config());
        Results<Venue> venues = new Results<>();
        api.fetchVenue("venue-b", venues);
        assertEquals("venue-b", venues.value().getId());

        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, only answers already held in the HTTP cache can be served.
        shadowOf(manager).setActiveNetworkInfo(null);
        api.fetchVenue("venue-b", venues);
        assertEquals("venue-b", venues.value().getId());
        api.fetchVenue("venue-a", venues);
        // venue-a was not fetched before the network went away, so the callback gets an
        // ApiException with code 504.
        assertEquals(504, ((ApiException) venues.error()).getCode());
    }

    @Test
    public void serverErrorsAndUnreadableAnswersReachTheCallback() throws Exception {
        PellatroApi api = HttpClientFactory.getApiRepository(StandIn.config());
        Results<Venue> venues = new Results<>();
        api.fetchVenue("no-such-venue", venues);
        ApiException notFound = (ApiException) venues.error();
        assertEquals(404, notFound.getCode());
        // The error keeps the response body, which names the missing id.
        assertTrue(notFound.getBody().contains("no-such-venue"));

        // The path leads to the config answer, which is JSON but not a venue.
        api.fetchVenue("../sdk/config", venues);
        assertTrue(venues.error() instanceof ParseError);
    }

    @Test
    public void placeComesFromTheCacheElseFromTheServerAndNeedsAnId() throws Exception {
        JSONObject cached = new JSONObject(StandIn.get("v1/places/a-cafe"));
        // Floor 7 sets the cached copy apart from the server's answer.
        cached.put("floor", 7.0);
        Cache.put("places", "placeId", "a-cafe", "object", cached);
        PellatroApi api = HttpClientFactory.getApiRepository(StandIn.config());

        Results<Place> places = new Results<>();
        api.fetchPlace("a-cafe", places);
        assertEquals(7.0, places.value().getLatLng().getFloor(), 0);
        api.fetchPlace("b-office", places);
        Place office = places.value();
        assertEquals("venue-b", office.getVenueId());
        // b-office is not cached, so its venue and floor come from the server.
        assertEquals(1.0, office.getLatLng().getFloor(), 0);

        // An empty id reaches the callback as an IllegalArgumentException instead of being thrown
        // to the caller.
        api.fetchPlace("", places);
        Throwable empty = places.error();
        assertTrue(empty instanceof IllegalArgumentException);
        assertEquals("Id should not be empty", empty.getMessage());
    }

    @Test
    public void universeAnswersAtOnceWithItsId() throws Exception {
        Results<Universe> universes = new Results<>();
        HttpClientFactory.getApiRepository(StandIn.config()).fetchUniverse("universe-main", universes);
        Universe universe = universes.value();
        assertEquals("universe-main", universe.getId());
        assertEquals("", universe.getName());
    }

    @Test
    public void directionsRunOverTheCachedGraphToTheNearestPlaceOfTheList() throws Exception {
        // Cached places, a place list and a direction graph for venue-a let the search run over
        // cached data.
        for (String placeId : new String[]{"a-entrance", "a-restroom-0", "a-restroom-1"}) {
            Cache.put("places", "placeId", placeId, "object", StandIn.get("v1/places/" + placeId));
        }
        Cache.put("placelists", "placelistId", "restrooms", "object", "{\"placeIds\": [\"a-restroom-0\", \"a-restroom-1\"]}");
        // The graph: the entrance links to lift-0 on floor 0, and lift-0 links to restroom-0 on
        // floor 0 and to lift-1, which sits at the same position on floor 1 and leads to
        // restroom-1.
        Cache.put("direction_graph", "venueId", "venue-a", "object", "{\"nodes\": ["
                + "{\"id\": \"entrance\", \"latitude\": 48.8597, \"longitude\": 2.3397, \"floor\": 0},"
                + "{\"id\": \"lift-0\", \"latitude\": 48.8599, \"longitude\": 2.3401, \"floor\": 0},"
                + "{\"id\": \"restroom-0\", \"latitude\": 48.8603, \"longitude\": 2.3403, \"floor\": 0},"
                + "{\"id\": \"lift-1\", \"latitude\": 48.8599, \"longitude\": 2.3401, \"floor\": 1},"
                + "{\"id\": \"restroom-1\", \"latitude\": 48.8597, \"longitude\": 2.3403, \"floor\": 1}],"
                + "\"edges\": [[\"entrance\", \"lift-0\"], [\"lift-0\", \"restroom-0\"], [\"lift-0\", \"lift-1\"],"
                + "[\"lift-1\", \"restroom-1\"]]}");

        Results<Direction> directions = new Results<>();
        // The destination is a place list, so the search must choose one of its places.
        HttpClientFactory.getApiRepository(StandIn.config()).fetchDirections(
                new DirectionPoint.DirectionPointBuilder().setPlaceId("a-entrance").build(),
                new DirectionPoint.DirectionPointBuilder().setPlaceListId("restrooms").build(), WALKING, directions);

        Direction direction = directions.value();
        List<Route> routes = direction.getRoutes();
        // The nearer restroom wins. From the lift, restroom-0 is 0.0004 degrees of latitude and
        // 0.0002 of longitude away, while restroom-1 is only 0.0002 of each. The route therefore
        // ends on floor 1, in two steps split at the floor change.
        assertEquals(2, routes.size());
        assertEquals(0.0, routes.get(0).getFloor(), 0);
        assertEquals(1.0, routes.get(1).getFloor(), 0);
        List<LatLng> last = routes.get(1).getCoordinates();
        assertEquals(48.8597, last.get(last.size() - 1).getLatitude(), 1e-9);
        assertEquals(2.3403, last.get(last.size() - 1).getLongitude(), 1e-9);
        LatLng lift = new LatLng(48.8599, 2.3401);
        // The floor change from lift-0 to lift-1 adds no distance, since both share a position.
        // The total is the entrance to the lift plus the lift to restroom-1.
        double expected = GeoUtils.distance(new LatLng(48.8597, 2.3397), lift) + GeoUtils.distance(lift, new LatLng(48.8597, 2.3403));
        assertEquals(expected, direction.getDistance(), 1e-6);
    }

    @Test
    public void directionsComeFromTheServerWithoutACachedGraph() throws Exception {
        Results<Direction> directions = new Results<>();
        // The start is a bare LatLngFloor rather than a place, and no graph is cached for venue-b,
        // so the directions come from the server.
        HttpClientFactory.getApiRepository(StandIn.config()).fetchDirections(new LatLngFloor(48.8597, 2.3597, 0.0),
                new DirectionPoint.DirectionPointBuilder().setPlaceId("b-office").build(), WALKING, directions);

        List<Route> routes = directions.value().getRoutes();
        assertEquals(2, routes.size());
        assertEquals(0.0, routes.get(0).getFloor(), 0);
        // The first step begins at the given start, and the last one ends at the office.
        assertEquals(48.8597, routes.get(0).getCoordinates().get(0).getLatitude(), 1e-9);
        List<LatLng> last = routes.get(1).getCoordinates();
        assertEquals(48.8603, last.get(last.size() - 1).getLatitude(), 1e-9);
        assertEquals(2.3603, last.get(last.size() - 1).getLongitude(), 1e-9);
    }
}
