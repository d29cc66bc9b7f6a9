package io.pellatro.map.venue;

import app.data.DirectionPoint;
import app.data.Locatable;
import app.location.BaseLocation;

public class LocationAdapter extends BaseLocation implements Locatable {

    /**
     * Provider, position, place id, time and accuracy are all copied from the given location.
     */
    public LocationAdapter(BaseLocation location) {
        super(location.getProvider(), location.getLatitude(), location.getLongitude(), location.getPlaceId(), location.getTime());
        setAccuracy(location.getAccuracy());
    }

    @Override
    public DirectionPoint asDirectionPoint() {
        DirectionPoint.DirectionPointBuilder builder = new DirectionPoint.DirectionPointBuilder();
        builder.setLatitude(getLatitude());
        builder.setLongitude(getLongitude());
        builder.setPlaceId(getPlaceId());
        return builder.build();
    }
}
