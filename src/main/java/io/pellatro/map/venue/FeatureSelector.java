/*
 * Works out, off the caller's thread, which polygon feature of a venue counts as selected for a
 * given point, visible bounds and zoom, and reports changes by the feature's "_id". Each select
 * call cancels the previous pending task and submits a new SelectionTask to a single-thread
 * executor. Tasks therefore run one after another, and each reads and writes the shared
 * selectedFeature in turn. A task stops early once it is interrupted. The listener is called on
 * the executor's thread, and only when the selected id changes or the selection is cleared.
 */
package io.pellatro.map.venue;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.Polygon;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

import app.data.LatLngFloor;
import app.geo.GeoUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

class FeatureSelector {

    /**
     * One worker thread means two tasks never touch selectedFeature at once; a newer task waits
     * until the cancelled one has returned.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private Feature selectedFeature;
    private Future pendingTask;

    void select(FeatureCollection featureCollection, LatLngBounds bounds, LatLngFloor latLng, Double zoom, SelectionListener listener) {
        // cancel(true) interrupts a task that is already running, which is why run checks the
        // interrupt flag between its stages; a task still queued is dropped before it starts.
        if (pendingTask != null) {
            pendingTask.cancel(true);
        }
        pendingTask = executor.submit(new SelectionTask(featureCollection, bounds, latLng, zoom, listener));
    }

    /**
     * Converts only the outer ring, index 0 of the polygon's rings; holes are ignored, so a point
     * inside a hole still counts as inside.
     */
    private List<LatLng> toLatLngs(Polygon polygon) {
        List<Point> points = polygon.coordinates().get(0);
        List<LatLng> latLngs = new ArrayList<>();
        for (Point point : points) {
            latLngs.add(new LatLng(point.latitude(), point.longitude()));
        }
        return latLngs;
    }

    class SelectionTask implements Runnable {
        FeatureCollection features;
        LatLngBounds bounds;
        LatLngFloor filter;
        Double zoom;
        SelectionListener listener;
        SelectionTask(FeatureCollection features, LatLngBounds bounds, LatLngFloor filter, Double zoom, SelectionListener listener) {
            this.features = features;
            this.bounds = bounds;
            this.filter = filter;
            this.zoom = zoom;
            this.listener = listener;
        }

        @Override
        public void run() {
            // Below zoom 15 nothing stays selected
            if (zoom < 15.0) {
                if (selectedFeature != null) {
                    selectedFeature = null;
                    listener.onFeatureIdChanged(null);
                }
                return;
            } else {
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                List<Feature> candidateFromBounds = new ArrayList<>();
                List<Feature> candidateFromFilter = new ArrayList<>();
                // Keep the current selection while the point is still inside it
                if (selectedFeature != null) {
                    // The cast holds because selectedFeature is only assigned from the candidate
                    // lists, and those hold only features whose geometry was a non-null Polygon.
                    Polygon geometry = (Polygon)selectedFeature.geometry();
                    List<LatLng> latLongs = toLatLngs(geometry);
                    if( GeoUtils.isPointInPolygon(filter, latLongs)) {
                        return;
                    }
                }
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                for (int i=0; i<features.features().size(); i++) {
                    Feature feature = features.features().get(i);
                    // Only Polygon features are selection candidates.
                    if (feature.geometry() == null || feature.geometry() instanceof Polygon) {
                        Polygon geometry = (Polygon)feature.geometry();
                        if (geometry == null) {
                            return;
                        }
                        if (Thread.currentThread().isInterrupted()) {
                            return;
                        }

                        List<LatLng> coordinates = new ArrayList<>();
                        for (Point point: geometry.coordinates().get(0)) {
                            coordinates.add(new LatLng(point.latitude(), point.longitude()));
                        }

                        // The polygon's bounding box, not its outline, is tested against the
                        // visible bounds, so a polygon whose box overlaps the view becomes a
                        // bounds candidate even if its outline stays off-screen; intersect yields
                        // null when the boxes don't overlap.
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        LatLngBounds polygonBounds = builder.includes(coordinates).build();

                        if (bounds.intersect(polygonBounds) != null) {
                            candidateFromBounds.add(feature);
                        }

                        List<LatLng> latLongs = toLatLngs(geometry);
                        if (GeoUtils.isPointInPolygon(filter, latLongs)) {
                            candidateFromFilter.add(feature);
                        }
                    }
                }
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }

                // Containing the point beats merely being in view: bounds candidates are used only
                // when no polygon holds the point. Either way the first match in collection order
                // wins; for example, if features A and B both contain the point, A is selected.
                // The listener fires only when the new _id differs from the current one.
                if (candidateFromBounds.size() > 0 && candidateFromFilter.size() == 0) {
                    if (selectedFeature == null || !selectedFeature.getStringProperty("_id").equals(candidateFromBounds.get(0).getStringProperty("_id"))) {
                        selectedFeature = candidateFromBounds.get(0);
                        listener.onFeatureIdChanged(selectedFeature.getStringProperty("_id"));
                    }
                } else if (candidateFromFilter.size() > 0) {
                    if (selectedFeature == null || !selectedFeature.getStringProperty("_id").equals(candidateFromFilter.get(0).getStringProperty("_id"))) {
                        selectedFeature = candidateFromFilter.get(0);
                        listener.onFeatureIdChanged(selectedFeature.getStringProperty("_id"));
                    }
                } else if (selectedFeature != null) {
                    selectedFeature = null;
                    listener.onFeatureIdChanged(null);
                }
            }
        }
    }

    interface SelectionListener {
        void onFeatureIdChanged(String s);
    }
}
