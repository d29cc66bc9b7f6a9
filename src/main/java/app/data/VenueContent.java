/*
 * The result of a venue content load: the layers to draw and their features. The constructor also
 * receives a place list id, a venue id and a floor, but keeps only layers and features.
 */
package app.data;

import com.mapbox.geojson.FeatureCollection;

import java.util.List;

public class VenueContent {
    private List<Layer> layers;
    private FeatureCollection features;

    VenueContent(String placeListId, String venueId, Double floor, List<Layer> layers, FeatureCollection features) {
        this.layers = layers;
        this.features = features;
    }

    public FeatureCollection getFeatures() {
        return features;
    }

    public List<Layer> getLayers() {
        return layers;
    }

}
