/*
 * Drives VenueRepository against the server that StandIn.config() points at and checks its three
 * fetches: the venue list as a PoiCollection, one venue's metadata as VenueData, and one floor's
 * content as VenueContent. Answers come back through Results, one per callback, in order. Cached
 * rows are seeded with Cache.put, and each test shows when the repository answers from the cache,
 * from the server, or from both, and how the two boolean arguments change that.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.Polygon;

import app.config.PellatroConfiguration;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandIn;

@RunWith(RobolectricTestRunner.class)
public class VenueRepositoryTest {
    /**
     * No venue ids and no organisation id; the tests using it expect every venue to pass.
     */
    private static final QueryFilter ALL = new QueryFilter(null, null);

    @Test
    public void venueListGivesAMarkerAndAShapePerVenueWithTheirIcons() throws Exception {
        Results<PoiCollection> lists = new Results<>();
        new VenueRepository(StandIn.config()).fetchPoiCollection(ALL, true, false, lists);

        PoiCollection list = lists.value();
        List<Feature> features = list.getFeatures().features();
        // Two venues times a marker plus a shape gives four features. Index 0 is venue-a's Point
        // and index 1 a Polygon, while index 3 already belongs to venue-b.
        assertEquals(4, features.size());
        assertTrue(features.get(0).geometry() instanceof Point);
        // Features carry the venue id under _id, per-language titles such as title_fr, and the
        // default floor as a number.
        assertEquals("venue-a", features.get(0).getStringProperty("_id"));
        assertEquals("Salle Alpha", features.get(0).getStringProperty("title_fr"));
        assertEquals(0.0, features.get(0).getNumberProperty("default-floor").doubleValue(), 0);
        assertTrue(features.get(1).geometry() instanceof Polygon);
        assertEquals("venue-b", features.get(3).getStringProperty("_id"));
        // Levels hold one entry per venue, in the same order as the venues, each with that venue's
        // icon name.
        assertEquals("venue-a-icon", list.getLevels().get(0).getIcon());
        assertEquals("venue-b-icon", list.getLevels().get(1).getIcon());
    }

    @Test
    public void cachedVenuesComeFirstAndBothSourcesApplyTheFilter() throws Exception {
        // Both venues are cached with their first translation's title replaced by "Cached", one
        // under each organisation. This lets the test tell cached answers from server answers and
        // check that the filter drops venue-a from both.
        for (String[] venue : new String[][]{{"venue-a", "org-alpha"}, {"venue-b", "org-beta"}}) {
            JSONObject cached = new JSONObject(StandIn.get("v1/venues/" + venue[0]));
            cached.getJSONArray("translations").getJSONObject(0).put("title", "Cached");
            Cache.put("venues", "venueId", venue[0], "organizationId", venue[1], "object", cached);
        }
        VenueRepository repository = new VenueRepository(StandIn.config());
        Results<PoiCollection> lists = new Results<>();
        // With the cache allowed, the callback fires twice, first with the cached rows and then
        // with the server's, and each Results.value() takes them in that order.
        repository.fetchPoiCollection(new QueryFilter(null, "org-beta"), true, false, lists);

        List<Feature> cached = lists.value().getFeatures().features();
        // Two features, a marker and a shape, make one venue, so only venue-b passed the org-beta
        // filter.
        assertEquals(2, cached.size());
        assertEquals("venue-b", cached.get(0).getStringProperty("_id"));
        assertEquals("Cached", cached.get(0).getStringProperty("title"));
        List<Feature> fromServer = lists.value().getFeatures().features();
        assertEquals(2, fromServer.size());
        assertEquals("Beta Centre", fromServer.get(0).getStringProperty("title"));

        // The third argument true skips the cache. The only answer carries the server's title
        // rather than "Cached", and the filter asks for venue-a by id with no organisation.
        repository.fetchPoiCollection(new QueryFilter(Collections.singletonList("venue-a"), null), true, true, lists);
        Feature onlyServer = lists.value().getFeatures().features().get(0);
        assertEquals("Alpha Hall", onlyServer.getStringProperty("title"));
    }

    @Test
    public void anUnreachableServerGivesTheTransportError() throws Exception {
        // The .invalid top-level domain is reserved and never resolves, so the request fails
        // before any HTTP exchange and the callback receives the UnknownHostException itself.
        PellatroConfiguration config = new PellatroConfiguration.Builder(RuntimeEnvironment.getApplication(),
                StandIn.API_KEY).setScheme("http").setHost("venues.invalid").build();
        Results<PoiCollection> lists = new Results<>();
        new VenueRepository(config).fetchPoiCollection(ALL, true, false, lists);
        assertTrue(lists.error() instanceof UnknownHostException);
    }

    @Test
    public void notModifiedGivesTheCachedBodyOrNull() throws Exception {
        VenueRepository repository = new VenueRepository(StandIn.config());
        Results<PoiCollection> lists = new Results<>();
        // The first fetch stores the response, and the repeated fetches get a not-modified answer.
        // With the second argument true, the repository passes on the stored body (four features
        // again); with false, it passes null.
        repository.fetchPoiCollection(ALL, true, false, lists);
        assertNotNull(lists.value());

        repository.fetchPoiCollection(ALL, true, false, lists);
        assertEquals(4, lists.value().getFeatures().features().size());
        repository.fetchPoiCollection(ALL, false, false, lists);
        assertNull(lists.value());
    }

    @Test
    public void venueMetadataComesFromTheCacheUnlessNoCache() throws Exception {
        JSONObject cached = new JSONObject(StandIn.get("v1/sdk/venues/venue-a"));
        // Removing the second floor of universe-main marks the cached copy: one floor means the
        // answer came from the cache, two mean it came from the server.
        cached.getJSONObject("floors").getJSONArray("universe-main").remove(1);
        Cache.put("venue_metadata", "venueId", "venue-a", "object", cached);
        VenueRepository repository = new VenueRepository(StandIn.config());

        Results<VenueData> metadata = new Results<>();
        repository.fetchVenue("venue-a", true, false, metadata);
        assertEquals(1, metadata.value().getFloorsByUniverse().get("universe-main").size());

        // The third argument true bypasses the cache, so the server's full metadata is checked,
        // including floor 1.0 "First floor" at index 1.
        repository.fetchVenue("venue-a", true, true, metadata);
        VenueData data = metadata.value();
        assertEquals("venue-a", data.getVenue().getId());
        // Universe and Floor are compared with assertEquals, so these checks rely on both classes
        // comparing by value.
        assertEquals(Collections.singletonList(new Universe("universe-main", "")), data.getUniverses());
        List<Floor> floors = data.getFloorsByUniverse().get("universe-main");
        assertEquals(new Floor(1.0, "First floor"), floors.get(1));
        assertEquals("elevator", data.getLevels().get(0).getIcon());
        assertTrue(data.getCategoriesById().get("places-style").getStyle().contains("#3366cc"));
        assertEquals("walking", data.getPlacesByUniverse().get("universe-main").get(0).getId());
    }

    @Test
    public void floorContentGivesTheFloorsLayersAndPlaces() throws Exception {
        VenueRepository repository = new VenueRepository(StandIn.config());
        Results<VenueContent> contents = new Results<>();
        // Floor content for venue-a, universe-main, floor 1.0 should give a raster tile layer and
        // a GeoJSON places layer styled by places-style, plus two place features in the server's
        // order.
        repository.fetchVenueContent("venue-a", "universe-main", 1.0, true, false, contents);

        VenueContent content = contents.value();
        List<String> layers = new ArrayList<>();
        for (Layer layer : content.getLayers()) {
            layers.add(layer.getId() + " " + layer.getType());
        }
        assertEquals(List.of("venue-a-tiles-1 raster", "venue-a-places GeoJSON"), layers);
        assertEquals("places-style", content.getLayers().get(1).getSourceId());
        List<String> places = new ArrayList<>();
        for (Feature feature : content.getFeatures().features()) {
            places.add(feature.getStringProperty("_id"));
        }
        assertEquals(List.of("a-restroom-1", "a-cafe"), places);

        repository.fetchVenueContent("venue-a", "universe-main", 5.0, true, false, contents);
        // Floor 5.0 does not exist on the server, so the error is an ApiException carrying HTTP
        // status 404.
        assertEquals(404, ((ApiException) contents.error()).getCode());
    }

    @Test
    public void floorContentComesFromTheCacheUnlessNoCache() throws Exception {
        JSONObject cached = new JSONObject(StandIn.get("v1/sdk/venues/venue-b/content?floor=0.0&universeId=universe-main"));
        // Dropping the first layer leaves one layer in the cached copy, while the server returns
        // two, so the layer count tells which source answered.
        cached.getJSONArray("layers").remove(0);
        // The row is keyed by venue, universe and floor, and the floor is stored as the text
        // "0.0".
        Cache.put("venue_content", "venueId", "venue-b", "universeId", "universe-main", "floor", 0.0, "object", cached);
        VenueRepository repository = new VenueRepository(StandIn.config());

        Results<VenueContent> contents = new Results<>();
        repository.fetchVenueContent("venue-b", "universe-main", 0.0, true, false, contents);
        assertEquals(1, contents.value().getLayers().size());
        repository.fetchVenueContent("venue-b", "universe-main", 0.0, true, true, contents);
        assertEquals(2, contents.value().getLayers().size());
    }
}
