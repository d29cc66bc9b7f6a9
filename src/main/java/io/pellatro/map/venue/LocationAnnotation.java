/*
 * An Annotation subtype whose payload is a LatLngFloor. getLocation reads it back through the
 * inherited getInfo().
 */
package io.pellatro.map.venue;

import app.data.LatLngFloor;

/**
 * An annotation marking a location; a click on it selects that location, as a long click does.
 */
public class LocationAnnotation extends Annotation {
    public LocationAnnotation(String id, LatLngFloor location) {
        super(id, location);
    }

    public LatLngFloor getLocation() {
        return getInfo();
    }
}
