/*
 * Immutable holder for one place: its id, venue, position, GeoJSON geometry, titles per language
 * and the styling the map applies. OfflineDirections reads only the position and venue id, to
 * route to or from the place.
 */
package app.data;

import com.mapbox.geojson.Geometry;

import java.util.List;

/**
 * A place of a venue, with its position and floor, its shape and how the map draws it.
 */
public class Place {
    private final String id;
    /**
     * The id the routing code adds to its venue list, so it can choose the graph used to route to
     * this place.
     */
    private final String venueId;
    /**
     * Besides placing the place on the map, this is where offline routing starts or ends, and its
     * floor decides which graph nodes are reachable.
     */
    private final LatLngFloor latLng;
    private final Geometry geometry;
    /**
     * One entry per language, each with a title and an optional subtitle.
     */
    private final List<Translation> translations;
    private final String iconUrl;
    /**
     * clickable is primitive and always holds a value, while the styling values below are boxed
     * and can be null.
     */
    private final boolean clickable;
    private final String fillColor;
    /**
     * Opacities and stroke width are boxed so that a missing value, null, stays distinct from 0.
     */
    private final Double fillOpacity;
    private final String strokeColor;
    private final Double strokeOpacity;
    private final Double strokeWidth;
    /**
     * Boxed, so marker display has three states: true, false and unset.
     */
    private final Boolean markerDisplay;

    /**
     * Only app.data can build a Place; the lists and geometry are stored as given, not copied.
     */
    Place(String id, String venueId, LatLngFloor latLng, Geometry geometry, List<Translation> translations,
            String iconUrl, boolean clickable, String fillColor, Double fillOpacity, String strokeColor,
            Double strokeOpacity, Double strokeWidth, Boolean markerDisplay) {
        this.id = id;
        this.venueId = venueId;
        this.latLng = latLng;
        this.geometry = geometry;
        this.translations = translations;
        this.iconUrl = iconUrl;
        this.clickable = clickable;
        this.fillColor = fillColor;
        this.fillOpacity = fillOpacity;
        this.strokeColor = strokeColor;
        this.strokeOpacity = strokeOpacity;
        this.strokeWidth = strokeWidth;
        this.markerDisplay = markerDisplay;
    }

    public String getId() {
        return id;
    }

    public String getVenueId() {
        return venueId;
    }

    /**
     * The place's centre, on its floor.
     */
    public LatLngFloor getLatLng() {
        return latLng;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public List<Translation> getTranslations() {
        return translations;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public boolean isClickable() {
        return clickable;
    }

    public String getFillColor() {
        return fillColor;
    }

    public Double getFillOpacity() {
        return fillOpacity;
    }

    public String getStrokeColor() {
        return strokeColor;
    }

    public Double getStrokeOpacity() {
        return strokeOpacity;
    }

    public Double getStrokeWidth() {
        return strokeWidth;
    }

    public Boolean getMarkerDisplay() {
        return markerDisplay;
    }
}
