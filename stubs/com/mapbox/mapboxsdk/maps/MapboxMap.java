/*
 * Stand-in for the map renderer's map, not a renderer: it keeps what it is given (style URL,
 * GeoJSON sources by id, layers, images, text fields) so it can be read back, holds a camera
 * (target, zoom, bearing, visible bounds) that tells its listeners when it moves, and takes clicks
 * and long clicks from a caller in place of a person's gestures, answered with the features it
 * holds at that point.
 */
package com.mapbox.mapboxsdk.maps;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.Polygon;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

import app.geo.GeoUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MapboxMap {
    private final UiSettings uiSettings = new UiSettings();
    private final Map<String, FeatureCollection> sources = new HashMap<>();
    private final Map<String, String> layers = new HashMap<>();
    private final Map<String, Bitmap> images = new HashMap<>();
    private final Map<String, String> textFields = new HashMap<>();
    private final List<Runnable> cameraListeners = new ArrayList<>();
    private ClickListener clickListener;
    private String styleUrl;
    private LatLng target = new LatLng(0, 0);
    private double zoom;
    private double bearing;

    public interface ClickListener {
        void onClick(LatLng point, boolean longClick);
    }

    /** Keeps the style URL and tells onLoaded on the main thread, as a loaded style would. */
    public void setStyle(String url, Runnable onLoaded) {
        styleUrl = url;
        // The callback is posted at once without fetching or parsing the URL, whereas the SDK
        // loads the style before telling its listener; under Robolectric it runs when the main
        // looper is idled.
        new Handler(Looper.getMainLooper()).post(onLoaded);
    }

    public String getStyleUrl() {
        return styleUrl;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setSource(String id, FeatureCollection features) {
        sources.put(id, features);
    }

    /** The features held under id, or null. */
    public FeatureCollection getSource(String id) {
        return sources.get(id);
    }

    public void removeSource(String id) {
        sources.remove(id);
    }

    /** A layer drawn from a definition: a style or a tile URL template. */
    public void addLayer(String id, String definition) {
        layers.put(id, definition);
    }

    public void removeLayer(String id) {
        layers.remove(id);
    }

    public Map<String, String> getLayers() {
        return layers;
    }

    public void addImage(String name, Bitmap image) {
        images.put(name, image);
    }

    public Bitmap getImage(String name) {
        return images.get(name);
    }

    /** The property whose value labels the features of a source. */
    public void setTextField(String sourceId, String property) {
        textFields.put(sourceId, property);
    }

    public String getTextField(String sourceId) {
        return textFields.get(sourceId);
    }

    public void addOnCameraMoveListener(Runnable listener) {
        cameraListeners.add(listener);
    }

    /** Moves the camera and tells the camera listeners. */
    public void moveCamera(LatLng target, double zoom) {
        this.target = target;
        this.zoom = zoom;
        for (Runnable listener : cameraListeners) {
            listener.run();
        }
    }

    public LatLng getTarget() {
        return target;
    }

    public double getZoom() {
        return zoom;
    }

    public void setBearing(double bearing) {
        this.bearing = bearing;
    }

    public double getBearing() {
        return bearing;
    }

    /** What a screen of 256 pixels square shows around the target at the zoom. */
    public LatLngBounds getVisibleBounds() {
        // Computed from target and zoom alone, ignoring bearing and the view's real size, unlike
        // the SDK's projection; at zoom 17, half is 180/131072 ≈ 0.00137 degrees.
        double half = 180 / Math.pow(2, zoom);
        return new LatLngBounds.Builder().includes(Arrays.asList(
                new LatLng(target.getLatitude() - half, target.getLongitude() - half),
                new LatLng(target.getLatitude() + half, target.getLongitude() + half))).build();
    }

    public void setOnMapClickListener(ClickListener listener) {
        clickListener = listener;
    }

    /** A tap at point, as a person's gesture would give it. */
    public void click(LatLng point) {
        clickListener.onClick(point, false);
    }

    public void longClick(LatLng point) {
        clickListener.onClick(point, true);
    }

    /**
     * The features of the sources whose shape holds the point, or whose point lies within a few
     * pixels of it at the current zoom.
     */
    public List<Feature> queryFeatures(LatLng point, String... sourceIds) {
        // Tests geometry directly in degrees and checks only a polygon's outer ring, where the
        // SDK's queryRenderedFeatures takes a screen point and layer ids; at zoom 17 the tolerance
        // is 360/131072/50 ≈ 0.000055 degrees.
        double tolerance = 360 / Math.pow(2, zoom) / 50;
        List<Feature> found = new ArrayList<>();
        for (String sourceId : sourceIds) {
            FeatureCollection source = sources.get(sourceId);
            if (source == null || source.features() == null) {
                continue;
            }
            for (Feature feature : source.features()) {
                if (feature.geometry() instanceof Point) {
                    Point at = (Point) feature.geometry();
                    if (Math.abs(at.latitude() - point.getLatitude()) <= tolerance
                            && Math.abs(at.longitude() - point.getLongitude()) <= tolerance) {
                        found.add(feature);
                    }
                } else if (feature.geometry() instanceof Polygon) {
                    List<LatLng> ring = new ArrayList<>();
                    for (Point corner : ((Polygon) feature.geometry()).coordinates().get(0)) {
                        ring.add(new LatLng(corner.latitude(), corner.longitude()));
                    }
                    if (GeoUtils.isPointInPolygon(point, ring)) {
                        found.add(feature);
                    }
                }
            }
        }
        return found;
    }
}
