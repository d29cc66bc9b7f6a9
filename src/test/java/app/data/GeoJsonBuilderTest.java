/*
 * Checks that both GeoJSON builders, one taking bare point lists and one taking Route objects,
 * turn a two-point line into a FeatureCollection. Its first feature must be a LineString whose
 * coordinates are ordered longitude, then latitude.
 */
package app.data;

import static org.junit.Assert.assertEquals;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeoJsonBuilderTest {
    /**
     * The second point (48.2, 2.2) is the one checked, so coordinates[1] must read [2.2, 48.2].
     */
    private final List<LatLng> line = Arrays.asList(new LatLng(48.1, 2.1), new LatLng(48.2, 2.2));

    @Test
    public void routesBecomeLineStringsWithLongitudeFirst() throws Exception {
        JSONObject fromPoints = new JSONObject(GeoJsonBuilder.routesToGeoJson(Collections.singletonList(line)));
        JSONObject fromRoutes = GeoJsonBuilder.linesToFeatureCollection(Collections.singletonList(new Route(0.0, line)));

        // The same assertions run on both outputs, so the two builders must agree on shape and
        // axis order. A delta of 0 demands exact doubles.
        for (JSONObject collection : new JSONObject[]{fromPoints, fromRoutes}) {
            assertEquals("FeatureCollection", collection.getString("type"));
            JSONObject geometry = collection.getJSONArray("features").getJSONObject(0).getJSONObject("geometry");
            assertEquals("LineString", geometry.getString("type"));
            JSONArray second = geometry.getJSONArray("coordinates").getJSONArray(1);
            assertEquals(2.2, second.getDouble(0), 0);
            assertEquals(48.2, second.getDouble(1), 0);
        }
    }
}
