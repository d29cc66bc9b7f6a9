/*
 * Holds one leg of a Direction: its floor and the points to draw in order. Offline routing starts
 * a new Route at each floor change, so consecutive Routes differ in floor.
 */
package app.data;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.List;

/**
 * One part of a direction, walked on one floor; a null floor means the part is on every floor.
 */
public class Route {
    private final Double floor;
    private final List<LatLng> coordinates;

    Route(Double floor, List<LatLng> coordinates) {
        this.floor = floor;
        this.coordinates = coordinates;
    }

    public Double getFloor() {
        return floor;
    }

    public List<LatLng> getCoordinates() {
        return coordinates;
    }
}
