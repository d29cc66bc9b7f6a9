/*
 * Identifies a venue universe by id with a display name, and can travel in an Android Parcel.
 * Equality and hash code use only the id, so universes work as map keys and set members by id
 * alone.
 */
package app.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A universe of a venue, such as one building. Two universes with the same id are equal, whatever
 * their names.
 */
public class Universe implements Parcelable {
    private final String id;
    private final String name;

    public Universe(String id, String name) {
        this.id = id;
        this.name = name;
    }

    protected Universe(Parcel in) {
        // Reads id then name, the order writeToParcel writes them; changing one order without the
        // other swaps the fields.
        this(in.readString(), in.readString());
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        // The id must not be null, since both equals and hashCode call methods on it.
        return o instanceof Universe && id.equals(((Universe) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public int describeContents() {
        // The parcel holds only two strings and no file descriptors, hence 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    /**
     * Android looks up this static field by name to rebuild a Universe from a Parcel, through the
     * protected constructor.
     */
    public static final Creator<Universe> CREATOR = new Creator<Universe>() {
        @Override
        public Universe createFromParcel(Parcel in) {
            return new Universe(in);
        }

        @Override
        public Universe[] newArray(int size) {
            return new Universe[size];
        }
    };
}
