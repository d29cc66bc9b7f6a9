/*
 * Pairs an id chosen by the app with a LatLngFloor position for a marker on the venue map; both
 * are fixed at construction.
 */
package io.pellatro.map.venue;

import app.data.LatLngFloor;

/**
 * A marker the app puts on the map, at a position and on a floor; without a floor it shows on
 * every floor.
 */
public class Annotation {
    private final String id;
    /**
     * The floor held in this position decides which floor the marker shows on.
     */
    private final LatLngFloor info;

    public Annotation(String id, LatLngFloor info) {
        this.id = id;
        this.info = info;
    }

    public String getId() {
        return id;
    }

    public LatLngFloor getInfo() {
        return info;
    }
}
