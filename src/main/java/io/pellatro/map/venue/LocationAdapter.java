/*
 * Wraps a positioning Location so it can serve as a Locatable, keeping a copy of the location that
 * can be turned into a route start point.
 */
package io.pellatro.map.venue;

import app.data.DirectionPoint;
import app.data.Locatable;
import io.positioning.core.Location;

public class LocationAdapter extends Location implements Locatable {

    /**
     * Provider, position, place id, time, accuracy and floor are all copied from the given location.
     */
    public LocationAdapter(Location location) {
        super(location.getProvider(), location.getLatitude(), location.getLongitude(), location.getPlaceId(), location.getTime());
        setAccuracy(location.getAccuracy());
        setFloor(location.getFloor());
    }

    @Override
    public DirectionPoint asDirectionPoint() {
        // Only latitude, longitude and place id go into the direction point; accuracy, floor, time
        // and provider are left out.
        DirectionPoint.DirectionPointBuilder builder = new DirectionPoint.DirectionPointBuilder();
        builder.setLatitude(getLatitude());
        builder.setLongitude(getLongitude());
        builder.setPlaceId(getPlaceId());
        return builder.build();
    }
}
