/*
 * Snaps a location onto a route in progress and advances that route's progress. nearestPoint scans
 * every segment of the steps on the location's floor and keeps the projection nearest the
 * location. It then walks the steps again, in order, to sum the distance up to that point and to
 * rewrite PendingRoute.routeLayers. project does the per-segment geometry on a flat plane scaled
 * by latitude.
 */
package io.pellatro.map.venue;

import com.mapbox.mapboxsdk.geometry.LatLng;

import app.data.Route;
import app.geo.GeoUtils;
import io.positioning.core.Location;

import java.util.ArrayList;
import java.util.List;

class RouteHelper {

    /**
     * The point of the route nearest to the location, among the steps on the location's floor
     * (steps or a location without a floor match any floor). The route's progress moves to that
     * point: the steps before it are walked and its step keeps the part from there on. A location
     * with no step on its floor comes back unchanged.
     */
    static Location nearestPoint(PendingRoute route, Location location) {
        LatLng here = new LatLng(location.getLatitude(), location.getLongitude());
        Route nearestStep = null;
        int nearestSegment = -1;
        LatLng nearest = null;
        // Starting at MAX_VALUE lets the first segment examined always win. The strict < keeps the
        // earliest segment when two are equally near.
        double nearestDistance = Double.MAX_VALUE;
        for (Route step : route.direction.getRoutes()) {
            if (step.getFloor() != null && location.getFloor() != null && !step.getFloor().equals(location.getFloor())) {
                continue;
            }
            List<LatLng> points = step.getCoordinates();
            for (int i = 0; i + 1 < points.size(); i++) {
                LatLng candidate = project(here, points.get(i), points.get(i + 1));
                double distance = GeoUtils.distance(here, candidate);
                if (distance < nearestDistance) {
                    nearestStep = step;
                    nearestSegment = i;
                    nearest = candidate;
                    nearestDistance = distance;
                }
            }
        }
        // Reached when no step matches the floor, or when every matching step has fewer than two
        // points, since i + 1 < size then never lets a segment through. In that case routeLayers
        // and traveledDistance stay untouched.
        if (nearest == null) {
            return location;
        }

        double traveled = 0;
        for (Route step : route.direction.getRoutes()) {
            List<LatLng> points = step.getCoordinates();
            // Every segment of an earlier step counts, but on the nearest step only the segments
            // before the one holding the snapped point count. Example: nearestSegment 2 sums
            // points 0 to 1 and 1 to 2, then the next lines add points[2] to the snapped point.
            int end = step == nearestStep ? nearestSegment : points.size() - 1;
            for (int i = 0; i < end; i++) {
                traveled += GeoUtils.distance(points.get(i), points.get(i + 1));
            }
            // The nearest step's layer becomes the snapped point followed by the vertices after
            // its segment. Breaking here leaves the layers of later steps as they were.
            if (step == nearestStep) {
                traveled += GeoUtils.distance(points.get(nearestSegment), nearest);
                List<LatLng> left = new ArrayList<>();
                left.add(nearest);
                left.addAll(points.subList(nearestSegment + 1, points.size()));
                route.routeLayers.put(step, left);
                break;
            }
            // Only steps before the nearest one reach this line, so they are dropped as fully
            // walked, including steps on other floors.
            route.routeLayers.remove(step);
        }
        route.setTraveledDistance(traveled);

        Location snapped = new Location(location.getProvider(), nearest.getLatitude(), nearest.getLongitude(),
                location.getPlaceId(), location.getTime());
        snapped.setFloor(location.getFloor());
        if (location.hasBearing()) {
            snapped.setBearing(location.getBearing());
        }
        return snapped;
    }

    /**
     * The point of segment a-b closest to p, on a plane where longitude is scaled by the cosine of
     * the latitude, which holds over the size of a venue.
     */
    private static LatLng project(LatLng p, LatLng a, LatLng b) {
        double scale = Math.cos(Math.toRadians(a.getLatitude()));
        double dx = (b.getLongitude() - a.getLongitude()) * scale;
        double dy = b.getLatitude() - a.getLatitude();
        double px = (p.getLongitude() - a.getLongitude()) * scale;
        double py = p.getLatitude() - a.getLatitude();
        double length = dx * dx + dy * dy;
        // t is the fraction along a-b, clamped to [0, 1], and a zero-length segment gives t = 0,
        // which is point a. Example: a p lying past b gives a raw fraction above 1, which is
        // clamped to 1, so the result is b. The scale uses a's latitude for the whole segment.
        double t = length == 0 ? 0 : Math.max(0, Math.min(1, (px * dx + py * dy) / length));
        return new LatLng(a.getLatitude() + t * (b.getLatitude() - a.getLatitude()),
                a.getLongitude() + t * (b.getLongitude() - a.getLongitude()));
    }
}
