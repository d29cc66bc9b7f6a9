/*
 * An immutable location used as an endpoint or waypoint of a routing request. It carries optional
 * coordinates, a floor and venue, place and place list ids, each as a nullable boxed value.
 * Instances come from the nested builder, whose setters each store one value and return the
 * builder for chaining. build copies whatever has been set and leaves the rest null. Implementing
 * Locatable by returning itself lets a point go wherever any locatable is accepted.
 */
package app.data;

public class DirectionPoint implements Locatable {
    private final Double latitude;
    private final Double longitude;
    private final Double floor;
    private final String venueId;
    private final String placeId;
    private final String placeListId;

    /**
     * Package-private, so code outside the package creates points through DirectionPointBuilder.
     */
    DirectionPoint(Double latitude, Double longitude, Double floor, String venueId, String placeId,
            String placeListId) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.floor = floor;
        this.venueId = venueId;
        this.placeId = placeId;
        this.placeListId = placeListId;
    }

    @Override
    public DirectionPoint asDirectionPoint() {
        // Already a direction point, so no conversion or copy is made.
        return this;
    }

    public Double getFloor() {
        return floor;
    }

    public String getPlaceId() {
        return placeId;
    }

    public Double getLatitude() {
        return latitude;
    }

    public String getPlaceListId() {
        return placeListId;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getVenueId() {
        return venueId;
    }

    @Override
    public String toString() {
        return "DirectionPointWrapper{" + "latitude=" + latitude + ", longitude=" + longitude + ", floor=" + floor
                + ", venueId='" + venueId + '\'' + ", placeId='" + placeId + '\'' + ", placeListId='" + placeListId
                + '\'' + '}';
    }

    /**
     * A mutable builder that may be built more than once; each build takes a snapshot of the
     * values set so far.
     */
    public static class DirectionPointBuilder {
        private Double latitude;
        private String venueId;
        private Double longitude;
        private String placeId;
        private Double floor;
        private String placeListId;

        public DirectionPointBuilder setFloor(Double floor) {
            this.floor = floor;
            return this;
        }

        public DirectionPointBuilder setPlaceId(String placeId) {
            this.placeId = placeId;
            return this;
        }

        /**
         * Unset fields stay null: setting only latitude 48.1 and longitude 11.5 gives a point with
         * a null floor and null ids.
         */
        public DirectionPoint build() {
            return new DirectionPoint(latitude, longitude, floor, venueId, placeId, placeListId);
        }

        public DirectionPointBuilder setLatitude(Double latitude) {
            this.latitude = latitude;
            return this;
        }

        public DirectionPointBuilder setPlaceListId(String placeListId) {
            this.placeListId = placeListId;
            return this;
        }

        public DirectionPointBuilder setLongitude(Double longitude) {
            this.longitude = longitude;
            return this;
        }

        public DirectionPointBuilder setVenueId(String venueId) {
            this.venueId = venueId;
            return this;
        }
    }
}
