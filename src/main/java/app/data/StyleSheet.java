/*
 * Pairs a style sheet id with its style JSON, parsed from the venue data's "styleSheets" array,
 * where each entry has an id and a style object.
 */
package app.data;

/**
 * A venue's drawing style for the GeoJSON layers whose source id is this sheet's id.
 */
public class StyleSheet {
    private final String id;
    private final String style;

    StyleSheet(String id, String style) {
        this.id = id;
        this.style = style;
    }

    public String getId() {
        return id;
    }

    /**
     * The style as a JSON string.
     */
    public String getStyle() {
        return style;
    }
}
