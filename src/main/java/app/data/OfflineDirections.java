/*
 * Answers a direction request from the local cache. compute turns each endpoint into candidate
 * positions, loads the graph of the first venue named and runs route on every start and end pair.
 * route joins both positions to their nearest nodes, searches the shortest path over the edges and
 * splits the walk where the floor changes. Each stage returns null when it cannot go on, and that
 * null travels up unchanged.
 */
package app.data;

import com.mapbox.mapboxsdk.geometry.LatLng;

import app.geo.GeoUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONException;

/**
 * Routes over the direction graph that the local cache holds for the venue. Each point joins the
 * nearest node on its floor, the shortest path between the two nodes is walked, and the walk is
 * cut into one Route per floor. A place list stands for its places, and the shortest of their
 * routes wins. Null when the cache cannot answer, so the server is asked instead.
 */
class OfflineDirections {

    /**
     * Every start meets every end, so a list of 3 places to a list of 4 runs route 12 times; the
     * strict comparison keeps the first of two equal distances.
     */
    static Direction compute(LocalDataSource localCache, Locatable from, Locatable to, DirectionMode mode)
            throws JSONException {
        // Venue ids are gathered in order, start first, and only the first chooses the graph, so
        // endpoints in two venues are routed on the start's venue graph.
        List<String> venueIds = new ArrayList<>();
        List<LatLngFloor> starts = positions(localCache, from.asDirectionPoint(), venueIds);
        List<LatLngFloor> ends = positions(localCache, to.asDirectionPoint(), venueIds);
        // Bare coordinates with no venueId name no venue, so no graph can be chosen.
        if (venueIds.isEmpty()) {
            return null;
        }
        DirectionGraph graph = localCache.getDirectionGraph(venueIds.get(0));
        if (graph == null) {
            return null;
        }
        Direction best = null;
        for (LatLngFloor start : starts) {
            for (LatLngFloor end : ends) {
                Direction direction = route(graph, start, end);
                if (direction != null && (best == null || direction.getDistance() < best.getDistance())) {
                    best = direction;
                }
            }
        }
        return best;
    }

    /**
     * The positions a point stands for: its coordinates, its place, or the places of its list.
     * The venues it names are added to venueIds.
     */
    private static List<LatLngFloor> positions(LocalDataSource localCache, DirectionPoint point, List<String> venueIds) {
        List<LatLngFloor> positions = new ArrayList<>();
        // The point's own venue is added before those of its places, so it takes the first slot.
        if (point.getVenueId() != null) {
            venueIds.add(point.getVenueId());
        }
        // Coordinates take precedence: a point with coordinates and a place id uses only the
        // coordinates, and its floor may be null.
        if (point.getLatitude() != null && point.getLongitude() != null) {
            positions.add(new LatLngFloor(point.getLatitude(), point.getLongitude(), point.getFloor()));
            return positions;
        }
        List<Place> places = new ArrayList<>();
        // A place id takes precedence over a place list id; an unknown place gives no positions,
        // and compute then returns null.
        if (point.getPlaceId() != null) {
            Place place = localCache.getPlace(point.getPlaceId());
            if (place != null) {
                places.add(place);
            }
        } else if (point.getPlaceListId() != null) {
            // The loop below reads this list directly, so it must not be null.
            places = localCache.getPlacesInList(point.getPlaceListId());
        }
        for (Place place : places) {
            positions.add(place.getLatLng());
            // Every place adds its venue id, so duplicates pile up; only the first entry is read.
            if (place.getVenueId() != null) {
                venueIds.add(place.getVenueId());
            }
        }
        return positions;
    }

    /**
     * Null when either point has no node on its floor, or when the end node cannot be reached from
     * the start node.
     */
    private static Direction route(DirectionGraph graph, LatLngFloor start, LatLngFloor end) {
        Map<String, LatLngFloor> nodes = graph.getNodes();
        String first = nearestNode(nodes, start);
        String last = nearestNode(nodes, end);
        if (first == null || last == null) {
            return null;
        }
        // distances holds tentative metre costs from first, previous holds each node's predecessor
        // for rebuilding the path, and done holds settled nodes.
        Map<String, Double> distances = new HashMap<>();
        Map<String, String> previous = new HashMap<>();
        Set<String> done = new HashSet<>();
        distances.put(first, 0.0);
        String node = first;
        // The search stops once the end node is selected, so the rest of the graph stays
        // unexplored; when both points join the same node the loop never runs and the path is that
        // single node.
        while (node != null && !node.equals(last)) {
            done.add(node);
            // Each settled node scans the whole edge list and uses an edge in either direction, so
            // the work grows with edges times settled nodes.
            for (String[] edge : graph.getEdges()) {
                String next = edge[0].equals(node) ? edge[1] : edge[1].equals(node) ? edge[0] : null;
                if (next == null || done.contains(next) || !nodes.containsKey(next)) {
                    continue;
                }
                // Cost is the great-circle distance between the two nodes, which ignores floors:
                // two nodes stacked at the same coordinates on different floors are 0 metres
                // apart.
                double distance = distances.get(node) + GeoUtils.distance(nodes.get(node), nodes.get(next));
                if (!distances.containsKey(next) || distance < distances.get(next)) {
                    distances.put(next, distance);
                    previous.put(next, node);
                }
            }
            // The next node is the unsettled one with the smallest cost, found by a linear scan;
            // when none is left the end is unreachable and node stays null.
            node = null;
            for (Map.Entry<String, Double> entry : distances.entrySet()) {
                if (!done.contains(entry.getKey()) && (node == null || entry.getValue() < distances.get(node))) {
                    node = entry.getKey();
                }
            }
        }
        if (node == null) {
            return null;
        }
        List<LatLngFloor> path = new ArrayList<>();
        // Walks predecessors back from last; first has no predecessor, which ends the loop.
        for (String id = last; id != null; id = previous.get(id)) {
            path.add(nodes.get(id));
        }
        Collections.reverse(path);
        // The two points walk on the floors of the nodes they join.
        path.add(0, new LatLngFloor(start, path.get(0).getFloor()));
        // The end point likewise takes the last node's floor, so its own floor is dropped.
        path.add(new LatLngFloor(end, path.get(path.size() - 1).getFloor()));

        List<Route> routes = new ArrayList<>();
        List<LatLng> coordinates = null;
        double distance = 0;
        for (int i = 0; i < path.size(); i++) {
            LatLngFloor point = path.get(i);
            // A new Route opens at the first point and at every floor change, so floors 0, 0, 1,
            // 1, 0 give three Routes on floors 0, 1 and 0; Objects.equals counts two null floors
            // as the same floor.
            if (i == 0 || !Objects.equals(point.getFloor(), path.get(i - 1).getFloor())) {
                coordinates = new ArrayList<>();
                routes.add(new Route(point.getFloor(), coordinates));
            }
            if (i > 0) {
                // The total includes the legs from the start point to the first node and from the
                // last node to the end point.
                distance += GeoUtils.distance(path.get(i - 1), point);
            }
            // A point that changes floor goes only into the new Route and is not repeated at the
            // end of the previous one.
            coordinates.add(new LatLng(point));
        }
        return new Direction(routes, distance);
    }

    /**
     * The closest node on the point's floor, or on any floor when the point has none.
     */
    private static String nearestNode(Map<String, LatLngFloor> nodes, LatLngFloor point) {
        String nearest = null;
        // Starting at MAX_VALUE lets any real distance win, and the strict comparison keeps the
        // node seen first on a tie.
        double nearestDistance = Double.MAX_VALUE;
        for (Map.Entry<String, LatLngFloor> node : nodes.entrySet()) {
            // Floors compare with equals, so a point on floor 1.0 skips nodes whose floor is null,
            // while a point without a floor matches every node.
            if (point.getFloor() != null && !point.getFloor().equals(node.getValue().getFloor())) {
                continue;
            }
            double distance = GeoUtils.distance(point, node.getValue());
            if (distance < nearestDistance) {
                nearest = node.getKey();
                nearestDistance = distance;
            }
        }
        return nearest;
    }
}
