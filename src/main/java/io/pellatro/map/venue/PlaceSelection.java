/*
 * The immutable result of a place click: id, display texts, icon, centre with floor, and zoom. It
 * is built only inside this package, and apps read it through public getters.
 */
package io.pellatro.map.venue;

import app.data.LatLngFloor;
import app.data.PellatroApi;

/**
 * A selected place, with its centre on its floor and the zoom to show it at.
 */
public class PlaceSelection {
    private final String id;
    private final String title;
    private final String subtitle;
    private final String icon;
    private final LatLngFloor center;
    /**
     * Boxed, so a selection may carry no zoom.
     */
    private final Double zoom;

    PlaceSelection(String id, String title, String subtitle, String icon, LatLngFloor center, Double zoom,
            PellatroApi api) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.icon = icon;
        // The centre carries its floor inside the LatLngFloor, so there is no separate floor
        // field.
        this.center = center;
        this.zoom = zoom;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getIcon() {
        return icon;
    }

    public LatLngFloor getCenter() {
        return center;
    }

    public Double getZoom() {
        return zoom;
    }
}
