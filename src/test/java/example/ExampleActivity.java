/*
 * Builds a VenueView against a server on localhost over http, centred on venue-a. Once the view's
 * session starts, it keeps the session in a field and logs site requests, loads, errors and
 * selections under the tag "example". ExampleRun reads that field to learn when the map is ready.
 */
package example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import app.config.PellatroConfiguration;
import app.data.Venue;
import io.pellatro.map.venue.MapOptions;
import io.pellatro.map.venue.MapSession;
import io.pellatro.map.venue.VenueView;

/**
 * The README's example: a venue map pointed at the stand-in server, logging what its session tells.
 */
public class ExampleActivity extends Activity {
    /**
     * Package-private and null until whenStarted calls back; ExampleRun polls it from the test
     * thread.
     */
    MapSession session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PellatroConfiguration config = new PellatroConfiguration.Builder(this, "example-key")
                .setScheme("http").setHost("localhost").build();
        VenueView venueView = new VenueView(this, config,
                new MapOptions.Builder().setCenterOnVenueId("venue-a").build());
        setContentView(venueView);
        // The session exists only after the view starts, so the listeners are set inside this
        // callback rather than directly in onCreate.
        venueView.whenStarted(session -> {
            this.session = session;
            session.setRequestListener(new MapSession.SiteRequestListener() {
                @Override
                public void onSiteRequested(Venue site) {
                    Log.i("example", "requested " + site.getId());
                }

                @Override
                public void onSiteLoaded(Venue site) {
                    Log.i("example", "entered " + site.getId());
                }

                @Override
                public void onSiteError(Venue site, Throwable error) {
                    Log.i("example", "failed " + site.getId() + ": " + error);
                }
            });
            session.setSiteSelectionListener(selection -> Log.i("example", "selected type " + selection.getType()));
        });
    }
}
