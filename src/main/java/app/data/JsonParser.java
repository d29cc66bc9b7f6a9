/*
 * A functional interface for turning a JSON string into a model object, plus static helpers that
 * build the app's models from org.json trees. Each parse entry point takes raw text, and shared
 * helpers decode the nested pieces: translations, string arrays, latitude/longitude objects,
 * GeoJSON position arrays and optional numbers. Required keys are read with get methods, which
 * throw JSONException when the key is absent. Optional keys use opt with a fallback, or optDouble
 * here, which yields null. The callback classes catch those exceptions and report them as
 * ParseError.
 */
package app.data;

import com.mapbox.geojson.gson.GeometryGeoJson;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

interface JsonParser<T> {
    /**
     * The interface has a single abstract method, so a method reference such as
     * ResponseParsers::parseMapData can stand in as a parser.
     */
    T parse(String jsonString) throws JSONException;

    static WhiteLabelSettings parseConfig(String json) throws JSONException {
        return new WhiteLabelSettings(new JSONObject(json).getBoolean("whiteLabel"));
    }

    /**
     * Each route must have a coordinates array and gets its floor or null; the total distance is a
     * required top-level number.
     */
    static Direction parseDirections(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        JSONArray array = object.getJSONArray("routes");
        List<Route> routes = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject route = array.getJSONObject(i);
            routes.add(new Route(optDouble(route, "floor"), positions(route.getJSONArray("coordinates"))));
        }
        return new Direction(routes, object.getDouble("distance"));
    }

    static Universe parseUniverse(String json) throws JSONException {
        return universe(new JSONObject(json));
    }

    static Venue parseVenue(String json) throws JSONException {
        return venue(new JSONObject(json));
    }

    static Place parsePlace(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        LatLngFloor latLng = new LatLngFloor(object.getDouble("latitude"), object.getDouble("longitude"),
                optDouble(object, "floor"));
        // A missing clickable or markerDisplay defaults to true, while a missing venue id, icon,
        // colour or opacity becomes null.
        return new Place(object.getString("id"), object.optString("venueId", null), latLng,
                GeometryGeoJson.fromJson(object.getJSONObject("geometry").toString()),
                translations(object.getJSONArray("translations")), object.optString("iconUrl", null),
                object.optBoolean("clickable", true), object.optString("fillColor", null),
                optDouble(object, "fillOpacity"), object.optString("strokeColor", null),
                optDouble(object, "strokeOpacity"), optDouble(object, "strokeWidth"),
                object.optBoolean("markerDisplay", true));
    }

    static DirectionGraph parseDirectionGraph(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        JSONArray nodeArray = object.getJSONArray("nodes");
        Map<String, LatLngFloor> nodes = new HashMap<>();
        for (int i = 0; i < nodeArray.length(); i++) {
            JSONObject node = nodeArray.getJSONObject(i);
            // Nodes are keyed by id, so a later node with the same id replaces an earlier one.
            nodes.put(node.getString("id"),
                    new LatLngFloor(node.getDouble("latitude"), node.getDouble("longitude"), optDouble(node, "floor")));
        }
        JSONArray edgeArray = object.getJSONArray("edges");
        List<String[]> edges = new ArrayList<>();
        for (int i = 0; i < edgeArray.length(); i++) {
            JSONArray edge = edgeArray.getJSONArray(i);
            // Each edge is an array whose first two entries are node ids; any further entries are
            // ignored.
            edges.add(new String[]{edge.getString(0), edge.getString(1)});
        }
        return new DirectionGraph(nodes, edges);
    }

    static PlaceList parsePlaceList(String json) throws JSONException {
        return new PlaceList(strings(new JSONObject(json).getJSONArray("placeIds")));
    }

    static Venue venue(JSONObject object) throws JSONException {
        // The geometry is kept as JSON text, and GeoJsonBuilder parses it back later; marker and
        // defaultCenter are required objects.
        return new Venue(object.getString("id"), object.optString("icon", null), object.optString("imageData", null),
                latLng(object.getJSONObject("marker")), object.getJSONObject("geometry").toString(),
                translations(object.getJSONArray("translations")), object.getString("defaultLanguage"),
                strings(object.getJSONArray("supportedLanguages")), latLng(object.getJSONObject("defaultCenter")),
                optDouble(object, "defaultZoom"), optDouble(object, "defaultBearing"),
                optDouble(object, "defaultPitch"), optDouble(object, "defaultFloor"));
    }

    static Universe universe(JSONObject object) throws JSONException {
        // A missing name becomes an empty string, not null.
        return new Universe(object.getString("id"), object.optString("name", ""));
    }

    static List<Universe> universes(JSONArray array) throws JSONException {
        List<Universe> universes = new ArrayList<>();
        // A null array gives an empty list instead of throwing.
        for (int i = 0; array != null && i < array.length(); i++) {
            universes.add(universe(array.getJSONObject(i)));
        }
        return universes;
    }

    /**
     * GeoJSON positions, longitude first.
     */
    static List<LatLng> positions(JSONArray array) throws JSONException {
        List<LatLng> positions = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Index 1 is read as latitude and index 0 as longitude, so [11.5, 48.1] becomes
            // LatLng(48.1, 11.5).
            positions.add(new LatLng(array.getJSONArray(i).getDouble(1), array.getJSONArray(i).getDouble(0)));
        }
        return positions;
    }

    static Double optDouble(JSONObject object, String name) throws JSONException {
        // Returns null when the key is absent, so callers can tell an unset value from 0; a key
        // that is present but not numeric still throws.
        return object.has(name) ? Double.valueOf(object.getDouble(name)) : null;
    }

    private static LatLng latLng(JSONObject object) throws JSONException {
        return new LatLng(object.getDouble("latitude"), object.getDouble("longitude"));
    }

    private static List<Translation> translations(JSONArray array) throws JSONException {
        List<Translation> translations = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject translation = array.getJSONObject(i);
            // Language and title are required, while a missing subtitle becomes null.
            translations.add(new Translation(translation.getString("language"), translation.getString("title"),
                    translation.optString("subtitle", null)));
        }
        return translations;
    }

    private static List<String> strings(JSONArray array) throws JSONException {
        List<String> strings = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            strings.add(array.getString(i));
        }
        return strings;
    }
}
