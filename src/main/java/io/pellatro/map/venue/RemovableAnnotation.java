/*
 * An Annotation subtype with no state beyond the id and location it passes to Annotation.
 */
package io.pellatro.map.venue;

import app.data.LatLngFloor;

/**
 * An annotation whose clicks reach MarkerCallback, so the app can offer to remove it.
 */
public class RemovableAnnotation extends Annotation {
    public RemovableAnnotation(String id, LatLngFloor info) {
        super(id, info);
    }
}
