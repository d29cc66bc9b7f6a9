package server;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import app.config.PellatroConfiguration;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Starts the stand-in API server on port 80 unless one already answers there, and points
 * configurations at it.
 */
public class StandIn {
    public static final String API_KEY = "test-key";

    /**
     * Synchronized so two callers cannot both find the port free and both try to bind it.
     */
    public static synchronized void ensureStarted() throws IOException {
        // Any process accepting a connection on port 80 counts as the server; only a failed
        // connection leads to starting one.
        try (Socket ignored = new Socket("localhost", 80)) {
            return;
        } catch (IOException notRunning) {
            // The data folder path is resolved against the working directory.
            ApiServer.start(80, new File("stubs/server/data"));
        }
    }

    public static PellatroConfiguration config() throws IOException {
        return config(API_KEY, "http");
    }

    public static PellatroConfiguration config(String apiKey, String scheme) throws IOException {
        ensureStarted();
        Context context = RuntimeEnvironment.getApplication();
        return new PellatroConfiguration.Builder(context, apiKey).setScheme(scheme).setHost("localhost").build();
    }

    /**
     * The body the server answers to a GET of path, such as "v1/venues/venue-a".
     */
    public static String get(String path) throws IOException {
        ensureStarted();
        // Always plain http to localhost, whatever scheme a configuration uses.
        try (InputStream in = new URL("http://localhost/" + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
