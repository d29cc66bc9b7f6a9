/*
 * Holds a computed route as its per-floor parts plus its total length, built inside app.data and
 * read by callers.
 */
package app.data;

import java.util.List;

/**
 * A route between two points, one Route per floor in walking order, with its length in metres.
 */
public class Direction {
    private final List<Route> routes;
    private final double distance;

    /**
     * For offline answers, distance sums great-circle lengths between consecutive points across
     * all routes, including the legs between floors.
     */
    Direction(List<Route> routes, double distance) {
        this.routes = routes;
        this.distance = distance;
    }

    public List<Route> getRoutes() {
        return routes;
    }

    public double getDistance() {
        return distance;
    }
}
