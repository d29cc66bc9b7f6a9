/*
 * Round-trips Parcelable types through an Android Parcel under Robolectric and compares what comes
 * back: a LatLngFloor with and without a floor, a Layer parsed from a venue content response, and
 * MapOptions with only its two centre ids set. Each test builds a value, writes it with flags 0,
 * rewinds the parcel and reads it back through the type's CREATOR.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;
import android.os.Parcelable;

import io.pellatro.map.venue.MapOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ParcelTest {

    private static <T> T roundTrip(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Writing leaves the cursor after the written data, so without rewinding to 0,
        // createFromParcel would start reading past everything that was written.
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    @Test
    public void latLngFloorKeepsItsFloorOrItsAbsence() {
        LatLngFloor restored = roundTrip(new LatLngFloor(48.86, 2.34, 1.0), LatLngFloor.CREATOR);
        assertEquals(48.86, restored.getLatitude(), 0);
        assertEquals(2.34, restored.getLongitude(), 0);
        assertEquals(1.0, restored.getFloor(), 0);
        // A null floor must come back as null, not 0.0, so the parcel format has to tell a missing
        // floor apart from a zero floor.
        assertNull(roundTrip(new LatLngFloor(48.86, 2.34, null), LatLngFloor.CREATOR).getFloor());
    }

    @Test
    public void layerKeepsWhatItWritesAndDropsTheRest() throws Exception {
        Layer layer = ResponseParsers.parseVenueContent(StandIn.get("v1/sdk/venues/venue-a/content?floor=1.0&universeId=universe-main"))
                .getLayers().get(0);
        // The category is set before writing but expected to be null afterwards, so it is one of
        // the fields that Layer does not write.
        layer.setCategory(new StyleSheet("style", "{}"));
        Layer restored = roundTrip(layer, Layer.CREATOR);

        assertEquals(layer.toString(), restored.toString());
        assertEquals(layer.getTilesUrlTemplate(), restored.getTilesUrlTemplate());
        assertEquals(layer.getUniverses(), restored.getUniverses());
        assertEquals(layer.getBounds().toString(), restored.getBounds().toString());
        // The 15 was never set by the test, so it checks that the max zoom parsed from the
        // response survives the parcel.
        assertEquals(Integer.valueOf(15), restored.getMaxZoom());
        assertNull(restored.getCategory());
    }

    @Test
    public void mapOptionsKeepTheirCentresAndUnsetFieldsStayNull() {
        MapOptions restored = roundTrip(new MapOptions.Builder().setCenterOnVenueId("venue-a").setCenterOnPlaceId("a-cafe")
                .build(), MapOptions.CREATOR);
        assertEquals("venue-a", restored.getCenterOnVenueId());
        assertEquals("a-cafe", restored.getCenterOnPlaceId());
        assertNull(restored.getFloor());
        assertNull(restored.getLanguage());
        assertNull(restored.getUniverseId());
        assertNull(restored.getRestrictContentToVenueIds());
    }
}
