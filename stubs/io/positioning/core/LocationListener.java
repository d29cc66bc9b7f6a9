/*
 * Stand-in for the positioning library's listener: what a location source tells the one it feeds.
 */
package io.positioning.core;

public interface LocationListener {
    void onLocationChanged(Location location);

    void onError(Error error);

    void onStart();

    void onStop();
}
