/*
 * Carries map start-up options, built once through Builder and passed between Android components
 * as a Parcelable. writeToParcel and the Parcel constructor must handle the fields in the same
 * order: floor, language, centering venue id, centering place id, venue id list, organization id,
 * universe id. Nulls are written as sentinels, Double.MIN_VALUE for the floor and "no_content" for
 * strings and the list, and are turned back into null when read.
 */
package io.pellatro.map.venue;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.List;

public class MapOptions implements Parcelable {


    /**
     * Only the two centering ids have setters, so the floor, language, universe id and both
     * content restrictions of a built MapOptions stay null.
     */
    public static class Builder {
        private Double floor;
        private String language;
        private String universeId;
        private String centerOnVenueId;
        private String centerOnPlaceId;

        private List<String> restrictContentToVenueIds;
        private String restrictContentToOrganizationId;

        public Builder setCenterOnVenueId(String centerOnVenueId) {
            this.centerOnVenueId = centerOnVenueId;
            return this;
        }

        public Builder setCenterOnPlaceId(String centerOnPlaceId) {
            this.centerOnPlaceId = centerOnPlaceId;
            return this;
        }

        public MapOptions build() {
            return new MapOptions(this);
        }
    }


    private Double floor;
    private String language;
    private String universeId;
    private String centerOnVenueId;
    private String centerOnPlaceId;

    private List<String> restrictContentToVenueIds;
    private String restrictContentToOrganizationId;

    private MapOptions(Builder builder) {
        floor = builder.floor;
        language = builder.language;
        universeId = builder.universeId;
        restrictContentToVenueIds = builder.restrictContentToVenueIds;
        restrictContentToOrganizationId = builder.restrictContentToOrganizationId;
        centerOnPlaceId = builder.centerOnPlaceId;
        centerOnVenueId = builder.centerOnVenueId;
    }

    // Lists travel through the parcel as one string joined with ",,,,"
    private String serializeList(List<String> list) {
        // An empty list is written the same way as null, so it reads back as null rather than as
        // an empty list.
        if (list == null || list.size() == 0) {
            return "no_content";
        }
        StringBuilder sb = new StringBuilder();
        for (String s:list) {
            // Every element, the last included, is followed by the separator; when reading, split
            // drops the trailing empty piece, so ["a", "b"] becomes "a,,,,b,,,," and reads back as
            // ["a", "b"]. An element that itself contains ",,,," splits into several.
            sb.append(s).append(",,,,");
        }
        return sb.toString();
    }

    private List<String> deserializeList(String string) {
        if ("no_content".equals(string) || string == null) {
            return null;
        } else {
            // Arrays.asList gives a fixed-size list, so callers cannot add to or remove from the
            // restored list.
            return Arrays.asList(string.split(",,,,"));
        }
    }

    public Double getFloor() {
        return floor;
    }

    public String getCenterOnPlaceId() {
        return centerOnPlaceId;
    }

    public List<String> getRestrictContentToVenueIds() {
        return restrictContentToVenueIds;
    }

    public String getCenterOnVenueId() { return centerOnVenueId; }

    public String getLanguage() {
        return language;
    }

    public String getRestrictContentToOrganizationId() {
        return restrictContentToOrganizationId;
    }

    private MapOptions(Parcel in) {
        // readDouble is boxed into the Double field, which stays non-null until the sentinel check
        // below.
        floor = in.readDouble();
        language = in.readString();
        centerOnVenueId = in.readString();
        centerOnPlaceId = in.readString();
        restrictContentToVenueIds = deserializeList(in.readString());
        restrictContentToOrganizationId = in.readString();
        universeId = in.readString();
        // Sentinel values written for nulls are turned back into null
        if (floor.equals(Double.MIN_VALUE)) {
            floor = null;
        }
        // A real value equal to a sentinel, a floor of Double.MIN_VALUE or a string of
        // "no_content", also reads back as null.
        if ("no_content".equals(language)) {
            language = null;
        }
        if ("no_content".equals(restrictContentToOrganizationId)) {
            restrictContentToOrganizationId = null;
        }
        if ("no_content".equals(universeId)) {
            universeId = null;
        }
        if ("no_content".equals(centerOnVenueId)) {
            centerOnVenueId = null;
        }
        if ("no_content".equals(centerOnPlaceId)) {
            centerOnPlaceId = null;
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Android rebuilds MapOptions from a parcel through this static CREATOR field, which the
     * Parcelable contract requires.
     */
    public static final Creator<MapOptions> CREATOR = new Creator<MapOptions>() {
        @Override
        public MapOptions createFromParcel(Parcel in) {
                return new MapOptions(in);
        }

        @Override
        public MapOptions[] newArray(int size) {
            return new MapOptions[size];
        }
    };

    public String getUniverseId() {
        return universeId;
    }

    @Override
    public String toString() {
        return "MapOptions{" +
                "floor=" + floor +
                ", language='" + language + '\'' +
                ", universeId='" + universeId + '\'' +
                ", centerOnVenueId='" + centerOnVenueId + '\'' +
                ", centerOnPlaceId='" + centerOnPlaceId + '\'' +
                ", restrictContentToVenueIds=" + restrictContentToVenueIds +
                ", restrictContentToOrganizationId='" + restrictContentToOrganizationId + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Double.MIN_VALUE, the smallest positive double, marks a null floor; a floor of 0.0 is
        // written as it is.
        dest.writeDouble(floor != null ? floor : Double.MIN_VALUE);
        if (language != null) {
            dest.writeString(language);
        } else {
            dest.writeString("no_content");
        }
        if (centerOnVenueId != null) {
            dest.writeString(centerOnVenueId);
        } else {
            dest.writeString("no_content");
        }
        if (centerOnPlaceId != null) {
            dest.writeString(centerOnPlaceId);
        } else {
            dest.writeString("no_content");
        }
        dest.writeString(serializeList(restrictContentToVenueIds));

        if (restrictContentToOrganizationId != null) {
            dest.writeString(restrictContentToOrganizationId);
        } else {
            dest.writeString("no_content");
        }

        if (universeId != null) {
            dest.writeString(universeId);
        } else {
            dest.writeString("no_content");
        }

    }


}
