/*
 * Serializes venues and route polylines into GeoJSON FeatureCollections using org.json. Each venue
 * yields two features: a Point at its marker carrying map defaults, and a feature holding the
 * venue's own geometry. Both are tagged with the icon url, the id and per-language titles. Routes
 * become LineString features with empty properties, returned either as a string or as a
 * JSONObject. Coordinates are always written longitude first, the GeoJSON position order.
 */
package app.data;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeoJsonBuilder {
    /**
     * For each venue the marker feature comes first, then the raw feature, so 3 venues give 6
     * features; an empty list gives an empty features array.
     */
    static String buildPoiCollection(List<Venue> venues) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.accumulate("type", "FeatureCollection");
        JSONArray features = new JSONArray();
        for (Venue venue : venues) {
            features.put(poiToFeature(venue));
            features.put(poiToRawFeature(venue));
        }
        jsonObject.accumulate("features", features);
        return jsonObject.toString();
    }

    /**
     * A LatLng with latitude 48.1 and longitude 11.5 becomes coordinates [11.5, 48.1].
     */
    private static JSONObject pointToJson(LatLng latLng) throws JSONException {
        JSONObject pointFeature = new JSONObject();
        pointFeature.accumulate("type", "Point");
        JSONArray coordinates = new JSONArray();
        coordinates.put(latLng.getLongitude());
        coordinates.put(latLng.getLatitude());
        pointFeature.accumulate("coordinates", coordinates);
        return pointFeature;
    }

    /**
     * The plain title comes from the first translation, so the venue needs at least one
     * translation or get(0) throws. Each translation also adds a title_ key suffixed with its
     * language.
     */
    private static JSONObject poiToFeature(Venue venue) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.accumulate("type", "Feature");
        jsonObject.accumulate("geometry", pointToJson(venue.getMarker()));
        JSONObject properties = new JSONObject();
        properties.accumulate("icon-url", venue.getIcon());
        properties.accumulate("title", venue.getTranslations().get(0).getTitle());
        properties.accumulate("_id", venue.getId());
        properties.accumulate("default-zoom", venue.getDefaultZoom());
        properties.accumulate("default-bearing", venue.getDefaultBearing());
        properties.accumulate("default-pitch", venue.getDefaultPitch());
        properties.accumulate("default-floor", venue.getDefaultFloor());
        JSONObject center = new JSONObject();
        center.accumulate("latitude", venue.getDefaultCenter().getLatitude());
        center.accumulate("longitude", venue.getDefaultCenter().getLongitude());
        properties.accumulate("default-center", center);
        for (Translation translation : venue.getTranslations()) {
            // Because accumulate is used, two translations in the same language would turn that
            // key's value into an array of titles rather than replace it.
            properties.accumulate("title_" + translation.getLanguage(), translation.getTitle());
        }
        jsonObject.accumulate("properties", properties);
        return jsonObject;
    }

    /**
     * Wraps one polyline as a Feature whose geometry is a LineString; each LatLng becomes a
     * [longitude, latitude] pair, and an empty list gives an empty coordinates array.
     */
    private static JSONObject lineToFeature(List<com.mapbox.mapboxsdk.geometry.LatLng> latLngs) throws JSONException {
        JSONObject lineFeature = new JSONObject();
        lineFeature.accumulate("type", "LineString");
        JSONArray coordinates = new JSONArray();
        for (com.mapbox.mapboxsdk.geometry.LatLng latLng : latLngs) {
            JSONArray point = new JSONArray();
            point.put(latLng.getLongitude());
            point.put(latLng.getLatitude());
            coordinates.put(point);
        }
        lineFeature.accumulate("coordinates", coordinates);
        JSONObject feature = new JSONObject();
        feature.accumulate("type", "Feature");
        feature.accumulate("geometry", lineFeature);
        feature.accumulate("properties", new JSONObject());
        return feature;
    }

    /**
     * Produces one LineString feature per route, in input order, and returns the collection
     * already serialized to a string.
     */
    public static String routesToGeoJson(List<List<com.mapbox.mapboxsdk.geometry.LatLng>> routes) throws JSONException {
        JSONObject result = new JSONObject();
        result.accumulate("type", "FeatureCollection");
        JSONArray features = new JSONArray();
        for (List<com.mapbox.mapboxsdk.geometry.LatLng> latLngs : routes) {
            features.put(lineToFeature(latLngs));
        }
        result.accumulate("features", features);
        return result.toString();
    }

    /**
     * The geometry is built by parsing venue.getGeometry() as JSON text, so it must hold a valid
     * JSON object. The properties leave out the map defaults that the marker feature carries.
     */
    private static JSONObject poiToRawFeature(Venue venue) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.accumulate("type", "Feature");
        jsonObject.accumulate("geometry", new JSONObject(venue.getGeometry()));
        JSONObject properties = new JSONObject();
        properties.accumulate("icon-url", venue.getIcon());
        properties.accumulate("title", venue.getTranslations().get(0).getTitle());
        properties.accumulate("_id", venue.getId());
        for (Translation translation : venue.getTranslations()) {
            properties.accumulate("title_" + translation.getLanguage(), translation.getTitle());
        }
        jsonObject.accumulate("properties", properties);
        return jsonObject;
    }

    /**
     * Uses the same LineString layout as lineToFeature, but reads Route objects and returns the
     * JSONObject itself instead of a string.
     */
    public static JSONObject linesToFeatureCollection(List<Route> routes) throws JSONException {
        JSONObject result = new JSONObject();
        result.accumulate("type", "FeatureCollection");
        JSONArray features = new JSONArray();
        for (Route route : routes) {
            JSONObject lineFeature = new JSONObject();
            lineFeature.accumulate("type", "LineString");
            JSONArray coordinates = new JSONArray();
            for (com.mapbox.mapboxsdk.geometry.LatLng latLng : route.getCoordinates()) {
                JSONArray point = new JSONArray();
                point.put(latLng.getLongitude());
                point.put(latLng.getLatitude());
                coordinates.put(point);
            }
            lineFeature.accumulate("coordinates", coordinates);
            JSONObject feature = new JSONObject();
            feature.accumulate("type", "Feature");
            feature.accumulate("geometry", lineFeature);
            feature.accumulate("properties", new JSONObject());
            features.put(feature);
        }
        result.accumulate("features", features);
        return result;
    }

}
