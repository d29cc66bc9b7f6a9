/*
 * The immutable result of a site click: id, title, icon, and the camera values to open the venue
 * with. It is built only inside this package.
 */
package io.pellatro.map.venue;

import com.mapbox.mapboxsdk.geometry.LatLng;

import app.data.PellatroApi;

/**
 * A selected venue, with where and how the map opens on it.
 */
public class SiteSelection {
    private final String id;
    private final String title;
    private final String icon;
    /**
     * A plain LatLng: unlike PlaceSelection's centre, the floor is kept apart in the floor field.
     */
    private final LatLng center;
    /**
     * Zoom, bearing, floor and pitch are all boxed, so each may be null.
     */
    private final Double zoom;
    private final Double bearing;
    private final Double floor;
    private final Double pitch;

    SiteSelection(String id, String title, String icon, LatLng center, Double zoom, Double bearing, Double floor,
            Double pitch, PellatroApi api) {
        this.id = id;
        this.title = title;
        this.icon = icon;
        this.center = center;
        this.zoom = zoom;
        this.bearing = bearing;
        this.floor = floor;
        this.pitch = pitch;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public LatLng getCenter() {
        return center;
    }

    public Double getZoom() {
        return zoom;
    }

    public Double getBearing() {
        return bearing;
    }

    public Double getFloor() {
        return floor;
    }

    public Double getPitch() {
        return pitch;
    }
}
