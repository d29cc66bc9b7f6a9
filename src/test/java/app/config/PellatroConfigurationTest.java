/*
 * Robolectric tests of PellatroConfiguration: the server URL built from scheme and host, the style
 * URL that carries the API key, setInstance keeping the first instance, the rejection of a bad
 * host at build time, and a Parcel round trip.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PellatroConfigurationTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void pointsAtTheGivenServerAndKeepsTheFirstInstance() {
        PellatroConfiguration config = new PellatroConfiguration.Builder(context, "key-1")
                .setScheme("http").setHost("localhost").build();
        assertEquals("http://localhost/", config.getServerUrl());
        // The style URL does not follow the custom host: it stays on its own server and only
        // carries the API key as a query parameter.
        assertEquals("https://outdoor.pellatro.io/styles/pellatro/style.json?key=key-1", config.getStyleUrl());

        PellatroConfiguration.setInstance(config);
        // A second setInstance does not replace the first, so getInstance still returns the first
        // object.
        PellatroConfiguration.setInstance(new PellatroConfiguration.Builder(context, "key-2").build());
        assertSame(config, PellatroConfiguration.getInstance());
    }

    @Test
    public void invalidServerUrlThrows() {
        PellatroConfiguration.Builder builder = new PellatroConfiguration.Builder(context, "key").setScheme("http")
                .setHost("not a host");
        // setHost accepted the bad value above without throwing, so the failure comes from
        // build().
        assertThrows(RuntimeException.class, builder::build);
    }

    @Test
    public void survivesAParcelRoundTripExceptTheContext() {
        PellatroConfiguration config = new PellatroConfiguration.Builder(context, "key")
                .setScheme("http").setHost("localhost").build();
        Parcel parcel = Parcel.obtain();
        config.writeToParcel(parcel, 0);
        // Rewinds the parcel so createFromParcel reads from the start of what was written.
        parcel.setDataPosition(0);
        PellatroConfiguration restored = PellatroConfiguration.CREATOR.createFromParcel(parcel);

        assertEquals("key", restored.getApiKey());
        assertEquals("http://localhost/", restored.getServerUrl());
        assertEquals(config.getStyleUrl(), restored.getStyleUrl());
        // The test never sets the cache size or the timeout, yet both survive the round trip.
        assertEquals(50 * 1024 * 1024, restored.getCacheSize());
        assertEquals(30 * 1000, restored.getTimeout());
        // A Context cannot be written to a Parcel, so the restored configuration has none.
        assertNull(restored.getContext());
    }
}
