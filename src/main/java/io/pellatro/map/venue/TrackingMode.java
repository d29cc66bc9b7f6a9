/*
 * Read by VenueView.follow, where only FOLLOW_USER_AND_HEADING turns the map's bearing.
 */
package io.pellatro.map.venue;

/**
 * How the map follows the user: not at all, the user's position and floor, or also the heading.
 */
public enum TrackingMode {
    NONE,
    FOLLOW_USER,
    FOLLOW_USER_AND_HEADING
}
