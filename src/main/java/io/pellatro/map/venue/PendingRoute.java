/*
 * Holds the state of one route in progress: the direction and the request that produced it, a
 * per-step map of what is left to walk, and the distance walked so far. The constructor seeds
 * routeLayers with every step's full coordinate list, in the direction's order.
 * RouteHelper.nearestPoint later trims or removes entries there and sets traveledDistance.
 */
package io.pellatro.map.venue;

import com.mapbox.mapboxsdk.geometry.LatLng;

import app.data.Direction;
import app.data.DirectionMode;
import app.data.Locatable;
import app.data.Route;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A route being walked: the direction shown, what it was asked for with, and how far the user
 * has come along it.
 */
class PendingRoute {
    final Direction direction;
    final Locatable destination;
    final DirectionOptions options;
    final DirectionMode mode;
    /**
     * For each step not yet walked, in walking order, the part of it still to walk.
     */
    final Map<Route, List<LatLng>> routeLayers = new LinkedHashMap<>();
    /**
     * Stays 0 until the first snap onto the route sets it.
     */
    private double traveledDistance;

    PendingRoute(Direction direction, Locatable destination, DirectionOptions options, DirectionMode mode) {
        this.direction = direction;
        this.destination = destination;
        this.options = options;
        this.mode = mode;
        for (Route step : direction.getRoutes()) {
            routeLayers.put(step, step.getCoordinates());
        }
    }

    /**
     * Metres walked along the route, up to the point nearest the user.
     */
    double getTraveledDistance() {
        return traveledDistance;
    }

    void setTraveledDistance(double traveledDistance) {
        this.traveledDistance = traveledDistance;
    }
}
