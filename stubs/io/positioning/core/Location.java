/*
 * Stand-in for the positioning library's location: an Android location with the place and the floor it lies on.
 */
package io.positioning.core;

public class Location extends android.location.Location {
    private String placeId;
    private Double floor;

    public Location(String provider, double latitude, double longitude, String placeId, long time) {
        super(provider);
        setLatitude(latitude);
        setLongitude(longitude);
        setTime(time);
        this.placeId = placeId;
    }

    public String getPlaceId() {
        return placeId;
    }

    /** The floor number, or null when the fix has none. */
    public Double getFloor() {
        return floor;
    }

    public void setFloor(Double floor) {
        this.floor = floor;
    }
}
