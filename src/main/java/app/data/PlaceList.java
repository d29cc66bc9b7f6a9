/*
 * Holds the ordered place ids of one cached place list; the list's own id is the key of its row in
 * the placelists table.
 */
package app.data;

import java.util.List;

/**
 * Ids of places grouped under one list id, in their order.
 */
class PlaceList {
    private final List<String> placeIds;

    PlaceList(List<String> placeIds) {
        this.placeIds = placeIds;
    }

    List<String> getPlaceIds() {
        return placeIds;
    }
}
