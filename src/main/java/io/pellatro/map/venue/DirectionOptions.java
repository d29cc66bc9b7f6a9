/*
 * Holds the zoom a direction opens at. apply() must run before getZoom() is read, because a zoom
 * left null stays null until apply() replaces it with 18.
 */
package io.pellatro.map.venue;

/**
 * How a direction is shown: the zoom the map takes at the direction's start.
 */
public class DirectionOptions {
    private static final double DEFAULT_ZOOM = 18.0;

    private Double zoom;

    /**
     * @param zoom the zoom, or null for the default
     */
    public DirectionOptions(Double zoom) {
        this.zoom = zoom;
    }

    /**
     * Fills in the defaults of the values not given.
     */
    void apply() {
        if (zoom == null) {
            zoom = DEFAULT_ZOOM;
        }
    }

    Double getZoom() {
        return zoom;
    }
}
