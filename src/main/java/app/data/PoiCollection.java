/*
 * Pairs the icon levels of a set of venues with a Mapbox FeatureCollection built from the same
 * venues.
 */
package app.data;

import com.mapbox.geojson.FeatureCollection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class PoiCollection {
    private List<Level> levels;
    private FeatureCollection features;

    PoiCollection(List<Venue> venues) {
        this.levels = new ArrayList<>();
        for (Venue venue : venues) {
            // One Level per venue, in venue order, built from its icon url and image data.
            this.levels.add(new Level(venue.getIcon(), venue.getImageData()));
        }
        try {
            this.features = FeatureCollection.fromJson(GeoJsonBuilder.buildPoiCollection(venues));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    PoiCollection(List<Level> levels, FeatureCollection features) {

        this.levels = levels;
        this.features = features;
    }

    public FeatureCollection getFeatures() {
        return features;
    }

    public List<Level> getLevels() {
        return levels;
    }
}
