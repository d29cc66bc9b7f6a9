/*
 * Bundles what is loaded for one venue: the venue itself, its universes, icon levels, floors and
 * direction modes, each grouped in a map by string key. Style sheets are indexed by id at
 * construction. All other collections are stored as given.
 */
package app.data;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VenueData {
    private Venue venue;
    private List<Universe> universes;
    private List<Level> levels;
    /**
     * Initialised empty, so an empty category list yields an empty map rather than null.
     */
    private Map<String, StyleSheet> categoriesById = new HashMap<>();
    private Map<String, List<Floor>> floorsByUniverse;
    private Map<String, List<DirectionMode>> placesByUniverse;

    VenueData(Venue venue, List<Universe> universes, Map<String, List<Floor>> floorsByUniverse, List<Level> levels,
            List<StyleSheet> categories, Map<String, List<DirectionMode>> placesByUniverse) {
        this.venue = venue;
        this.universes = universes;
        this.floorsByUniverse = floorsByUniverse;
        this.levels = levels;
        // Keyed by getId, so when two style sheets share an id, only the later one is kept.
        for (StyleSheet styleSheet : categories) {
            categoriesById.put(styleSheet.getId(), styleSheet);
        }
        this.placesByUniverse = placesByUniverse;
    }

    public Venue getVenue() {
        return venue;
    }

    public List<Universe> getUniverses() {
        return universes;
    }

    public Map<String, List<Floor>> getFloorsByUniverse() {
        return floorsByUniverse;
    }

    public List<Level> getLevels() {
        return levels;
    }

    public Map<String, List<DirectionMode>> getPlacesByUniverse() {
        return placesByUniverse;
    }

    public Map<String, StyleSheet> getCategoriesById() {
        return categoriesById;
    }

}
