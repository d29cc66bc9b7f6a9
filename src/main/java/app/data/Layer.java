/*
 * Describes one map layer of a venue. It holds the layer's identity and floor, its type, tile and
 * source urls, zoom limits, bounds, opacity range and attribution, and the universes it belongs
 * to. A StyleSheet category is set after construction. The class is Parcelable: writeToParcel and
 * the Parcel constructor walk the fields in the same sequence. A presence byte precedes each
 * nullable number, universes go as a typed list, and bounds go as a nested parcelable. A field
 * added to the parcel must be written and read at the same position on both sides, or every later
 * field is read from the wrong bytes.
 */
package app.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;

import java.util.List;
import java.util.Map;

public class Layer implements Parcelable {

    private String id;
    private String name;
    private Double floor;
    /**
     * No constructor sets this field; it stays null until setCategory is called.
     */
    private StyleSheet category;
    private String type;
    private String tilesUrlTemplate;
    private String tilesPath;
    private String venueId;
    private Integer tilesMaxZoom;
    private List<Universe> universes;
    private String attribution;
    private String sourceId;
    private Integer tilesMinZoom;
    private String sourceUrl;
    private LatLngBounds bounds;
    private Integer maxZoom;
    private Float minOpacity;
    private Float maxOpacity;

    /**
     * The category is not among the arguments and is left null here.
     */
    Layer(String id, String name, Double floor, String type, String tilesUrlTemplate, String tilesPath,
            Map<Integer, String> colors, String venueId, Integer maxZoom, Integer tilesMaxZoom,
            List<Universe> universes, String attribution, String sourceId, Integer tilesMinZoom, String sourceUrl,
            LatLngBounds bounds, Float minOpacity, Float maxOpacity) {
        this.id = id;
        this.name = name;
        this.floor = floor;
        this.type = type;
        this.tilesUrlTemplate = tilesUrlTemplate;
        this.tilesPath = tilesPath;
        this.venueId = venueId;
        this.maxZoom = maxZoom;
        this.tilesMaxZoom = tilesMaxZoom;
        this.universes = universes;
        this.attribution = attribution;
        this.sourceId = sourceId;
        this.tilesMinZoom = tilesMinZoom;
        this.sourceUrl = sourceUrl;
        this.bounds = bounds;
        this.minOpacity = minOpacity;
        this.maxOpacity = maxOpacity;
    }

    /**
     * Reads fields in the order writeToParcel wrote them; for floor, tilesMaxZoom and
     * tilesMinZoom, a byte of 0 means null and no value follows.
     */
    protected Layer(Parcel in) {
        id = in.readString();
        name = in.readString();
        floor = in.readByte() == 0 ? null : in.readDouble();
        type = in.readString();
        tilesUrlTemplate = in.readString();
        tilesPath = in.readString();
        venueId = in.readString();
        tilesMaxZoom = in.readByte() == 0 ? null : in.readInt();
        // Pairs with writeTypedList and rebuilds each Universe through its CREATOR.
        universes = in.createTypedArrayList(Universe.CREATOR);
        attribution = in.readString();
        sourceId = in.readString();
        tilesMinZoom = in.readByte() == 0 ? null : in.readInt();
        sourceUrl = in.readString();
        // Passing the class loader of LatLngBounds lets the nested parcelable be instantiated.
        bounds = in.readParcelable(LatLngBounds.class.getClassLoader());
    }

    public static final Creator<Layer> CREATOR = new Creator<Layer>() {
        @Override
        public Layer createFromParcel(Parcel in) {
            return new Layer(in);
        }

        @Override
        public Layer[] newArray(int size) {
            return new Layer[size];
        }
    };

    public StyleSheet getCategory() {
        return category;
    }

    public Float getMaxOpacity() {
        return maxOpacity;
    }

    public Integer getTilesMaxZoom() {
        return tilesMaxZoom;
    }

    public String getAttribution() {
        return attribution;
    }

    public List<Universe> getUniverses() {
        return universes;
    }

    public void setCategory(StyleSheet category) {
        this.category = category;
    }

    public Float getMinOpacity() {
        return minOpacity;
    }

    public Integer getMaxZoom() {
        // Falls back to 15 when no max zoom was given, so this getter never returns null.
        return maxZoom != null ? maxZoom : 15;
    }

    public String getId() {
        return id;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getTilesUrlTemplate() {
        return tilesUrlTemplate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return "Layer{" + "id='" + id + '\'' + ", name='" + name + '\'' + ", floor=" + floor + ", type='" + type + '\''
                + ", tilesUrlTemplate='" + tilesUrlTemplate + '\'' + ", venueId='" + venueId + '\''
                + ", tilesMaxZoom=" + tilesMaxZoom + ", universes=" + getUniverses() + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        // A presence byte before the double lets the reader restore a null floor; the same pattern
        // is used for both tile zoom limits below.
        if (floor == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeDouble(floor);
        }
        dest.writeString(type);
        dest.writeString(tilesUrlTemplate);
        dest.writeString(tilesPath);
        dest.writeString(venueId);
        if (tilesMaxZoom == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(tilesMaxZoom);
        }
        dest.writeTypedList(universes);
        dest.writeString(attribution);
        dest.writeString(sourceId);
        if (tilesMinZoom == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(tilesMinZoom);
        }
        // sourceUrl and bounds are written last, matching the last two reads in the Parcel
        // constructor.
        dest.writeString(this.sourceUrl);
        dest.writeParcelable(bounds, flags);
    }
}
