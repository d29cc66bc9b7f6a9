/*
 * A checked exception with a fixed message, so route callers must catch or declare it.
 */
package io.pellatro.map.venue;

/**
 * Thrown when a route is asked for before the user has a location with a floor.
 */
public class NoLocationException extends Exception {
    public NoLocationException() {
        super("No user location with a floor");
    }
}
