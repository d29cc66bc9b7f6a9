/*
 * Geometry helpers on Mapbox LatLng: a point-in-polygon test that treats latitude and longitude as
 * flat coordinates, and the haversine distance on a sphere. Offline routing uses distance for edge
 * costs, nearest-node search and route lengths.
 */
package app.geo;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.List;

public class GeoUtils {
    private static final double EARTH_RADIUS_METRES = 6371008.8;

    /**
     * Even-odd rule over the ring's edges; the ring may be open or closed.
     */
    public static boolean isPointInPolygon(LatLng point, List<LatLng> polygon) {
        boolean inside = false;
        // j trails i by one, starting at the last vertex, so every edge including the closing one
        // is visited once.
        for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
            LatLng a = polygon.get(i);
            LatLng b = polygon.get(j);
            // Counts the edges crossed by a ray running east from the point; an odd count means
            // inside. The first test requires the two ends on opposite sides of the point's
            // latitude, which also keeps the division from dividing by zero.
            if ((a.getLatitude() > point.getLatitude()) != (b.getLatitude() > point.getLatitude())
                    && point.getLongitude() < (b.getLongitude() - a.getLongitude())
                    * (point.getLatitude() - a.getLatitude()) / (b.getLatitude() - a.getLatitude()) + a.getLongitude()) {
                inside = !inside;
            }
        }
        return inside;
    }

    /**
     * Great-circle distance in metres.
     */
    public static double distance(LatLng from, LatLng to) {
        double lat1 = Math.toRadians(from.getLatitude());
        double lat2 = Math.toRadians(to.getLatitude());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(to.getLongitude() - from.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // Clamping to 1 keeps asin defined when rounding pushes the value just over 1; one degree
        // of longitude along the equator comes out near 111,195 metres.
        return 2 * EARTH_RADIUS_METRES * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
