/*
 * Holds shared default constants and a helper that prefixes a string with "custom_", so "x"
 * becomes "custom_x".
 */
package io.pellatro.map.venue;

public class MapDefaults {

    public static final Float[] defaultFloats = {1.0f, -0.0f};
    public static final Float defaultFloat = 1.0f;
    public static final String[] defaultFonts = {"Open Sans Regular"};

    static String prefixCustom(String border) {
        return "custom_" + border;
    }
}
