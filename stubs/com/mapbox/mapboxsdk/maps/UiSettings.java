/*
 * Stand-in for the map renderer's UI settings (gestures, compass and the like). The renderer is not
 * rebuilt here: this holds nothing, it only gives MapSession.getUiSettings its type.
 */
package com.mapbox.mapboxsdk.maps;

public final class UiSettings {
}
