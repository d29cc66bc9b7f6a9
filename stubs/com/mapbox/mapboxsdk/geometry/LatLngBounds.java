/*
 * Stand-in for the map SDK's geographic bounds: the box between a south-west and a north-east corner.
 */
package com.mapbox.mapboxsdk.geometry;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class LatLngBounds implements Parcelable {
    private final double north;
    private final double east;
    private final double south;
    private final double west;

    private LatLngBounds(double north, double east, double south, double west) {
        this.north = north;
        this.east = east;
        this.south = south;
        this.west = west;
    }

    /** The box both bounds cover, or null when they do not meet. */
    public LatLngBounds intersect(LatLngBounds other) {
        double n = Math.min(north, other.north);
        double e = Math.min(east, other.east);
        double s = Math.max(south, other.south);
        double w = Math.max(west, other.west);
        return n < s || e < w ? null : new LatLngBounds(n, e, s, w);
    }

    @Override
    public String toString() {
        return "LatLngBounds{north=" + north + ", east=" + east + ", south=" + south + ", west=" + west + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(north);
        dest.writeDouble(east);
        dest.writeDouble(south);
        dest.writeDouble(west);
    }

    public static final Creator<LatLngBounds> CREATOR = new Creator<LatLngBounds>() {
        @Override
        public LatLngBounds createFromParcel(Parcel in) {
            return new LatLngBounds(in.readDouble(), in.readDouble(), in.readDouble(), in.readDouble());
        }

        @Override
        public LatLngBounds[] newArray(int size) {
            return new LatLngBounds[size];
        }
    };

    /** Builds the smallest box holding every position given. */
    public static final class Builder {
        private double north = -90;
        private double east = -180;
        private double south = 90;
        private double west = 180;

        public Builder includes(List<LatLng> latLngs) {
            for (LatLng latLng : latLngs) {
                north = Math.max(north, latLng.getLatitude());
                south = Math.min(south, latLng.getLatitude());
                east = Math.max(east, latLng.getLongitude());
                west = Math.min(west, latLng.getLongitude());
            }
            return this;
        }

        /**
         * With fewer than two positions included this still builds a box, inverted when none were
         * given, whereas the SDK's builder throws InvalidLatLngBoundsException.
         */
        public LatLngBounds build() {
            return new LatLngBounds(north, east, south, west);
        }
    }
}
