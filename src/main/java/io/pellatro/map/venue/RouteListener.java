/*
 * The callback contract for one route: start() before the request, onError on a failure, and
 * accept for each location, whose boolean chooses between asking for the route again and snapping
 * onto it.
 */
package io.pellatro.map.venue;

/**
 * Follows a route started with MapSession.startRoute.
 */
public interface RouteListener {
    /**
     * Called before the directions are requested.
     */
    void start();

    void onError(Throwable error);

    /**
     * Called for each new location while the route is shown. Returning true asks for the route
     * again from that location; false keeps the route and snaps the user onto it.
     */
    boolean accept(RouteCost cost);
}
