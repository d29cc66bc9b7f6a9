/*
 * Starts the server through StandIn.ensureStarted, launches ExampleActivity under Robolectric and
 * runs the main looper until the session has selected content. It then clicks a point on the map
 * and prints the camera, floor and layers, plus the id, geometry type and title of each feature in
 * the venues and places sources. It asserts nothing.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mapbox.geojson.Feature;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import server.StandIn;

/**
 * Runs ExampleActivity against the stand-in server and prints what the map shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        StandIn.ensureStarted();
        // Sends android.util.Log output to standard out, so the activity's log lines appear beside
        // the printed state.
        ShadowLog.stream = System.out;
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // At most 300 passes of idling plus a 10 ms sleep, roughly 3 seconds. The loop ends early
        // once a session exists and reports selected content.
        for (int i = 0; i < 300 && (activity.session == null || activity.session.getSelectedContent() == null); i++) {
            // Idling the main looper runs posted callbacks, including the one that stores the
            // session on the activity.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        MapboxMap map = activity.session.getMap();
        map.click(new LatLng(48.8597, 2.3397));
        System.out.println("camera: " + map.getTarget().getLatitude() + ", " + map.getTarget().getLongitude()
                + " zoom " + map.getZoom() + ", floor " + activity.session.getSelectedContent());
        System.out.println("layers: " + map.getLayers());
        for (String source : new String[]{"venues", "places"}) {
            for (Feature feature : map.getSource(source).features()) {
                System.out.println(source + ": " + feature.getStringProperty("_id") + " " + feature.geometry().type()
                        + " " + feature.getStringProperty("title"));
            }
        }
    }
}
