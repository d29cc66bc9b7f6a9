/*
 * Extends the Mapbox LatLng with an optional floor number and keeps that floor through Android
 * parceling. The parcel holds the fields LatLng writes, then a presence byte, then the floor
 * double only when that byte is 1. The Parcel constructor reads these back in the same order.
 * Converting to a DirectionPoint carries over latitude, longitude and floor and leaves the ids
 * null.
 */
package app.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class LatLngFloor extends LatLng implements Locatable, Parcelable {
    private Double floor;

    public LatLngFloor() {
        super();
    }

    public LatLngFloor(double latitude, double longitude, Double floor) {
        super(latitude, longitude);
        this.floor = floor;
    }

    protected LatLngFloor(Parcel in) {
        super(in);
        // Mirrors writeToParcel: a byte of 0 means no floor was written, so the double is read
        // only when the byte is nonzero.
        floor = in.readByte() == 0 ? null : in.readDouble();
    }

    public LatLngFloor(LatLng loc) {
        super(loc);
        // With no floor known, the floor stays null rather than 0, so it can be told apart from a
        // real floor number.
        this.floor = null;
    }

    public LatLngFloor(LatLng loc, Double floor) {
        super(loc);
        this.floor = floor;
    }

    @Override
    public DirectionPoint asDirectionPoint() {
        DirectionPoint.DirectionPointBuilder directionPointBuilder = new DirectionPoint.DirectionPointBuilder();
        directionPointBuilder.setLatitude(getLatitude());
        directionPointBuilder.setLongitude(getLongitude());
        directionPointBuilder.setFloor(getFloor());
        return directionPointBuilder.build();
    }

    public Double getFloor() {
        return floor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "LatLngFloor{" + "latitude=" + super.getLatitude() + "longitude=" + super.getLongitude() + "floor="
                + floor + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass fields go first; the Parcel constructor calls super(in) first for the
        // same reason.
        super.writeToParcel(dest, flags);
        if (floor == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeDouble(floor);
        }
    }

    /**
     * Parcelable requires this CREATOR; it hands the parcel to the protected constructor.
     */
    public static final Creator<LatLngFloor> CREATOR = new Creator<LatLngFloor>() {
        @Override
        public LatLngFloor createFromParcel(Parcel in) {
            return new LatLngFloor(in);
        }

        @Override
        public LatLngFloor[] newArray(int size) {
            return new LatLngFloor[size];
        }
    };
}
