/*
 * Builds model objects from JSON response strings with org.json. Required keys are read with get
 * methods, which throw JSONException when a key is missing or has the wrong type, so one bad field
 * fails the whole parse. Optional keys fall back to null through opt methods and the two helpers
 * at the end. Venues, universes, positions and optional doubles are read through JsonParser,
 * shared with the cache's parsing.
 */
package app.data;

import com.mapbox.geojson.FeatureCollection;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsers for the venue answers of the SDK endpoints: the venue list, a venue's metadata and one
 * floor's content.
 */
class ResponseParsers {

    /**
     * The venue list is a JSON array of venues.
     */
    static PoiCollection parseMapData(String json) throws JSONException {
        // A body that is not an array throws JSONException; an empty array gives an empty
        // collection.
        JSONArray array = new JSONArray(json);
        List<Venue> venues = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            venues.add(JsonParser.venue(array.getJSONObject(i)));
        }
        return new PoiCollection(venues);
    }

    static VenueContent parseVenueContent(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        // "layers" is required, and each layer needs string "id" and "type" values; every other
        // field is optional and becomes null when absent.
        JSONArray array = object.getJSONArray("layers");
        List<Layer> layers = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject layer = array.getJSONObject(i);
            // Optional: a layer without bounds gets null instead of a box.
            JSONArray bounds = layer.optJSONArray("bounds");
            layers.add(new Layer(layer.getString("id"), layer.optString("name", null), JsonParser.optDouble(layer, "floor"),
                    layer.getString("type"), layer.optString("tilesUrlTemplate", null), layer.optString("tilesPath", null),
                    null, layer.optString("venueId", null), optInteger(layer, "maxZoom"), optInteger(layer, "tilesMaxZoom"),
                    JsonParser.universes(layer.optJSONArray("universes")), layer.optString("attribution", null),
                    layer.optString("sourceId", null), optInteger(layer, "tilesMinZoom"), layer.optString("sourceUrl", null),
                    bounds == null ? null : new LatLngBounds.Builder().includes(JsonParser.positions(bounds)).build(),
                    optFloat(layer, "minOpacity"), optFloat(layer, "maxOpacity")));
        }
        // "features" must be an object; its text is handed to FeatureCollection.fromJson, which
        // parses it a second time.
        return new VenueContent(object.optString("placeListId", null), object.optString("venueId", null),
                JsonParser.optDouble(object, "floor"), layers,
                FeatureCollection.fromJson(object.getJSONObject("features").toString()));
    }

    static VenueData parseVenueData(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        // Floors are grouped by universe id, so {"floors": {"u1": [{"number": 0, "name":
        // "Ground"}]}} maps u1 to one Floor numbered 0.0 named Ground.
        Map<String, List<Floor>> floorsByUniverse = new HashMap<>();
        JSONObject floors = object.getJSONObject("floors");
        for (Iterator<String> keys = floors.keys(); keys.hasNext(); ) {
            String universeId = keys.next();
            List<Floor> universeFloors = new ArrayList<>();
            JSONArray array = floors.getJSONArray(universeId);
            for (int i = 0; i < array.length(); i++) {
                // The number is read as a double, so a mezzanine numbered 1.5 keeps its value.
                universeFloors.add(new Floor(array.getJSONObject(i).getDouble("number"), array.getJSONObject(i).getString("name")));
            }
            floorsByUniverse.put(universeId, universeFloors);
        }
        List<Level> levels = new ArrayList<>();
        // "levels", "styleSheets", "directionModes", "universes" and "venue" are all required,
        // unlike the optional layer fields above.
        JSONArray levelArray = object.getJSONArray("levels");
        for (int i = 0; i < levelArray.length(); i++) {
            levels.add(new Level(levelArray.getJSONObject(i).getString("icon"), levelArray.getJSONObject(i).getString("imageData")));
        }
        List<StyleSheet> styleSheets = new ArrayList<>();
        JSONArray styleArray = object.getJSONArray("styleSheets");
        for (int i = 0; i < styleArray.length(); i++) {
            JSONObject styleSheet = styleArray.getJSONObject(i);
            // The style object is turned back into JSON text, which is the form StyleSheet stores.
            styleSheets.add(new StyleSheet(styleSheet.getString("id"), styleSheet.getJSONObject("style").toString()));
        }
        Map<String, List<DirectionMode>> modesByUniverse = new HashMap<>();
        JSONObject modes = object.getJSONObject("directionModes");
        // Same per-universe shape as the floors; each mode object needs a string "id".
        for (Iterator<String> keys = modes.keys(); keys.hasNext(); ) {
            String universeId = keys.next();
            List<DirectionMode> universeModes = new ArrayList<>();
            JSONArray array = modes.getJSONArray(universeId);
            for (int i = 0; i < array.length(); i++) {
                universeModes.add(new DirectionMode(array.getJSONObject(i).getString("id")));
            }
            modesByUniverse.put(universeId, universeModes);
        }
        return new VenueData(JsonParser.venue(object.getJSONObject("venue")),
                JsonParser.universes(object.getJSONArray("universes")), floorsByUniverse, levels, styleSheets,
                modesByUniverse);
    }

    private static Integer optInteger(JSONObject object, String name) throws JSONException {
        // getInt casts the number to int, so a value of 18.9 becomes 18.
        return object.has(name) ? Integer.valueOf(object.getInt(name)) : null;
    }

    private static Float optFloat(JSONObject object, String name) throws JSONException {
        // Read as a double and narrowed to float, so 0.1 becomes the nearest float value.
        return object.has(name) ? Float.valueOf((float) object.getDouble(name)) : null;
    }
}
