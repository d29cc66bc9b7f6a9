/*
 * Holds one venue's loaded floor data together with the current choice of floor, zoom level and
 * language. Each choice starts unset and is filled lazily on first read: the first floor, the
 * level matching the venue's default floor, and the venue's default language. selectFloor,
 * selectZoom and setLanguage check a non-null value against the known floors, the current floor's
 * levels or the supported languages before storing it. Levels and layers are looked up per floor
 * through the floor's id.
 */
package io.pellatro.map.venue;

import app.data.DirectionMode;
import app.data.Floor;
import app.data.StyleSheet;
import app.data.Universe;
import app.data.Venue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class VenueFloorState {

    private Venue venue;

    private Universe selectedFloor;
    private Double zoom;
    private String language;

    private List<Universe> floors;
    private Map<String, List<Floor>> zoomLevelsByFloor;
    private Map<String, StyleSheet> categoriesById;
    private Map<String, List<DirectionMode>> layersByFloor;

    VenueFloorState(Venue venue, List<Universe> floors, Map<String, List<Floor>> zoomLevelsByFloor, Map<String, StyleSheet> categoriesById, Map<String, List<DirectionMode>> layersByFloor) {
        this.venue = venue;
        this.floors = floors;
        this.zoomLevelsByFloor = zoomLevelsByFloor;
        this.categoriesById = categoriesById;
        this.layersByFloor = layersByFloor;
    }

    public StyleSheet getCategory(String id) {
        return categoriesById.get(id);
    }

    /**
     * floors.get(0) needs a non-empty list; the default is stored, so later calls keep it until
     * selectFloor changes it.
     */
    Universe getFloor() {
        if (selectedFloor == null) {
            selectedFloor = floors.get(0);
        }
        if (selectedFloor.getName().length() == 0) {
            selectedFloor = floors.get(floors.indexOf(selectedFloor));
        }
        return selectedFloor;
    }

    Venue getVenue() {
        return venue;
    }

    /**
     * This reads selectedFloor directly, not through getFloor, so a floor must already be
     * selected.
     */
    Floor getZoom() {
        if (zoom == null) {
            // On the first call, zoom defaults to the level whose number equals the venue's default
            // floor; the last such match wins. Otherwise it falls back to the first non-negative
            // level.
            Floor newFloor = null;
            List<Floor> zoomLevel = zoomLevelsByFloor.get(selectedFloor.getId());
            if (zoomLevel != null) {
                for (Floor level:zoomLevel) {
                    if (level.getNumber().equals(venue.getDefaultFloor())) {
                        newFloor = level;
                    }
                }
            }

            if (newFloor == null) {
                newFloor = ListHelper.findFirstNonNegative(zoomLevelsByFloor.get(selectedFloor.getId()));
            }
            if (newFloor != null) {
                zoom = newFloor.getNumber();
            }
        }

        // Levels are looked up again for the current floor; when it has none, or none numbered
        // like the stored zoom, a fresh Floor(0.0, "Default") is returned and nothing is stored.
        // For example, levels [-1, 0, 2] with default floor 2 set zoom to 2.0 and return level 2;
        // with default floor 5 the fallback gives 0.
        List<Floor> zoomLevel = zoomLevelsByFloor.get(selectedFloor.getId());
        if (zoomLevel == null) {
            return new Floor(0.0, "Default");
        }
        for (Floor level:zoomLevel) {
            if (level.getNumber().equals(zoom)) {
               return level;
            }
        }
        return new Floor(0.0, "Default");
    }

    String getLanguage() {
        if (language == null) {
            language = venue.getDefaultLanguage();
        }
        return language;
    }

    List<Universe> getFloors() {
        return floors;
    }

    void setFloors(List<Universe> floors) {
        this.floors = floors;
    }

    void setZoomLevels(Map<String, List<Floor>> zoomLevelsByFloor) {
        this.zoomLevelsByFloor = zoomLevelsByFloor;
    }

    /**
     * Floors are matched by id. Null is accepted and clears the selection, so the next
     * getFloor picks the first floor again.
     */
    boolean selectFloor(Universe floor) {
        if (floor != null && !ListHelper.containsFloor(floor, floors)) {
            return false;
        }
        selectedFloor = floor;
        return true;
    }

    boolean selectZoom(Double zoomSelected) {
        if (zoomSelected != null) {
            // getZoomLevels goes through getFloor, so this call can default the floor. It returns
            // true only on an actual change: with zoom at 2.0, selecting 2.0 again or an unknown
            // 7.0 gives false, while null clears zoom so the next getZoom picks the default again.
            if (ListHelper.containsZoom(zoomSelected, getZoomLevels())) {
                if (zoom == null || !zoom.equals(zoomSelected)) {
                    zoom = zoomSelected;
                    return true;
                }
                return false;
            }
            return false;
        }
        zoom = null;
        return true;
    }

    boolean setLanguage(String selectedLanguage) {
        if (ListHelper.containsString(selectedLanguage, venue.getSupportedLanguages())) {
            language = selectedLanguage;
            return true;
        } else {
            return false;
        }
    }

    List<DirectionMode> getLayers() {
        // With no floor chosen yet this returns an empty list without defaulting one; for a floor
        // id missing from the map, Map.get yields null.
        if (selectedFloor == null) {
            return new ArrayList<>();
        }
        return layersByFloor.get(selectedFloor.getId());
    }

    public void setLayersByFloor(Map<String, List<DirectionMode>> layersByFloor) {
        this.layersByFloor = layersByFloor;
    }

    List<Floor> getZoomLevels() {
        return zoomLevelsByFloor.get(getFloor().getId());
    }
}
