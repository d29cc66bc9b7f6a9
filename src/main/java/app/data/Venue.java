/*
 * Immutable holder for one venue as listed: its id, marker icon and image, pin position and
 * outline, titles per language, language settings and the camera defaults used when the map opens
 * on it. Only app.data builds one, in the JSON parser; the optional numbers are boxed so a missing
 * value stays null.
 */
package app.data;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.List;

/**
 * A venue as the venue list shows it: its marker, its shape as a GeoJSON geometry string, its
 * titles, and where and how the map opens on it.
 */
public class Venue {
    private final String id;
    private final String icon;
    private final String imageData;
    /**
     * Where the venue's pin is drawn in the venue list.
     */
    private final LatLng marker;
    /**
     * Kept as raw GeoJSON text; callers parse it when they need the shape.
     */
    private final String geometry;
    private final List<Translation> translations;
    private final String defaultLanguage;
    /**
     * The languages the venue offers, with defaultLanguage as the fallback choice.
     */
    private final List<String> supportedLanguages;
    /**
     * Map centre when the venue opens; with the zoom, bearing and pitch below, it sets the opening
     * camera.
     */
    private final LatLng defaultCenter;
    /**
     * Boxed camera values: null means the venue sets no default for that value.
     */
    private final Double defaultZoom;
    private final Double defaultBearing;
    private final Double defaultPitch;
    private final Double defaultFloor;

    /**
     * Values are stored as given; the lists are not copied.
     */
    Venue(String id, String icon, String imageData, LatLng marker, String geometry, List<Translation> translations,
            String defaultLanguage, List<String> supportedLanguages, LatLng defaultCenter, Double defaultZoom,
            Double defaultBearing, Double defaultPitch, Double defaultFloor) {
        this.id = id;
        this.icon = icon;
        this.imageData = imageData;
        this.marker = marker;
        this.geometry = geometry;
        this.translations = translations;
        this.defaultLanguage = defaultLanguage;
        this.supportedLanguages = supportedLanguages;
        this.defaultCenter = defaultCenter;
        this.defaultZoom = defaultZoom;
        this.defaultBearing = defaultBearing;
        this.defaultPitch = defaultPitch;
        this.defaultFloor = defaultFloor;
    }

    public String getId() {
        return id;
    }

    public String getIcon() {
        return icon;
    }

    public String getImageData() {
        return imageData;
    }

    public LatLng getMarker() {
        return marker;
    }

    public String getGeometry() {
        return geometry;
    }

    public List<Translation> getTranslations() {
        return translations;
    }

    public String getDefaultLanguage() {
        return defaultLanguage;
    }

    public List<String> getSupportedLanguages() {
        return supportedLanguages;
    }

    public LatLng getDefaultCenter() {
        return defaultCenter;
    }

    public Double getDefaultZoom() {
        return defaultZoom;
    }

    public Double getDefaultBearing() {
        return defaultBearing;
    }

    public Double getDefaultPitch() {
        return defaultPitch;
    }

    /**
     * The floor number the venue opens on.
     */
    public Double getDefaultFloor() {
        return defaultFloor;
    }
}
