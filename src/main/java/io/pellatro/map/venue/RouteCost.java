/*
 * A mutable holder of three doubles, each 0 until set. The setters are package-private, so only
 * this package fills it in; apps read it through the public getters, as in RouteListener.accept.
 */
package io.pellatro.map.venue;

/**
 * Progress on a route: the distance left in metres, the time left in seconds, and the cost, the
 * distance in metres from the user to the route.
 */
public class RouteCost {
    private double distance;
    private double time;
    private double cost;

    public double getDistance() {
        return distance;
    }

    void setDistance(double distance) {
        this.distance = distance;
    }

    public double getTime() {
        return time;
    }

    void setTime(double time) {
        this.time = time;
    }

    public double getCost() {
        return cost;
    }

    void setCost(double cost) {
        this.cost = cost;
    }
}
