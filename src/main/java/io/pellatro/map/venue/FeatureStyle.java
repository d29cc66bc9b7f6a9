/*
 * Holds one place's override style: icon, fill and stroke colours, their opacities, stroke width,
 * visibility and title. The constructor sets every value once, and package-private getters read
 * them back.
 */
package io.pellatro.map.venue;

/**
 * How one place is drawn in place of its own style.
 */
class FeatureStyle {
    private final String iconUrl;
    private final String fillColor;
    /**
     * The opacities and the width are boxed Numbers, and the constructor does no checks, so any of
     * them may be null.
     */
    private final Number fillOpacity;
    private final Number strokeOpacity;
    private final Number strokeWidth;
    private final String strokeColor;
    /**
     * visible is the only primitive field, so unlike the others it can never be null.
     */
    private final boolean visible;
    private final String title;

    FeatureStyle(String iconUrl, String fillColor, Number fillOpacity, Number strokeOpacity, Number strokeWidth,
            String strokeColor, boolean visible, String title) {
        this.iconUrl = iconUrl;
        this.fillColor = fillColor;
        this.fillOpacity = fillOpacity;
        this.strokeOpacity = strokeOpacity;
        this.strokeWidth = strokeWidth;
        this.strokeColor = strokeColor;
        this.visible = visible;
        this.title = title;
    }

    String getIconUrl() {
        return iconUrl;
    }

    String getFillColor() {
        return fillColor;
    }

    Number getFillOpacity() {
        return fillOpacity;
    }

    Number getStrokeOpacity() {
        return strokeOpacity;
    }

    Number getStrokeWidth() {
        return strokeWidth;
    }

    String getStrokeColor() {
        return strokeColor;
    }

    boolean isVisible() {
        return visible;
    }

    String getTitle() {
        return title;
    }
}
