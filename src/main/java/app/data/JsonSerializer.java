/*
 * Turns a DirectionRequest into the JSON body for a directions call: the start point, a list of
 * destination points, waypoints, the mode id and two optimisation flags. Each point becomes an
 * object holding its coordinates, floor and the venue, place or place list it refers to.
 */
package app.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Writes request bodies as JSON; null values are left out.
 */
class JsonSerializer {

    static JSONObject directionRequestToJson(DirectionRequest request) throws JSONException {
        JSONObject json = new JSONObject();
        // The from point must be set, since pointToJson reads it without a null branch, unlike the
        // two lists.
        json.put("from", pointToJson(request.getFrom()));
        // Destinations always go out as an array, even for a single point.
        json.put("to", pointsToJson(request.getTo()));
        json.put("waypoints", pointsToJson(request.getWaypoints()));
        // With no mode the value is null, so the "mode" key is absent.
        json.put("mode", request.getMode() != null ? request.getMode().getId() : null);
        json.put("waypointOptimize", request.isWaypointOptimize());
        json.put("optimizeRoute", request.getOptimizeRoute());
        return json;
    }

    private static JSONArray pointsToJson(List<DirectionPoint> points) throws JSONException {
        // A null list gives null, so its key is left out, while an empty list gives an empty
        // array.
        if (points == null) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (DirectionPoint point : points) {
            array.put(pointToJson(point));
        }
        return array;
    }

    private static JSONObject pointToJson(DirectionPoint point) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("latitude", point.getLatitude());
        json.put("longitude", point.getLongitude());
        // Floor and the three ids may each be null; their keys are then missing from the point
        // object.
        json.put("floor", point.getFloor());
        json.put("venueId", point.getVenueId());
        json.put("placeId", point.getPlaceId());
        json.put("placeListId", point.getPlaceListId());
        return json;
    }
}
