/*
 * Static lookups used by the venue floor state: picking a default level, and membership tests by
 * id, by level number or by string.
 */
package io.pellatro.map.venue;

import app.data.Floor;
import app.data.Universe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class ListHelper {

    // Walks the levels in their original order and returns the first non-negative one,
    // falling back to the first level when all are negative
    static Floor findFirstNonNegative(List<Floor> zoomLevel) {
        if (zoomLevel == null) {
            return null;
        }
        // Reversing the copy and then indexing from its end walks the levels in the original
        // order: index size-1 is the first level, size-2 the second, and so on. For numbers [-2,
        // -1, 0, 3] the loop skips -2 and -1 and returns 0; for [-2, -1] it runs out and returns
        // -2. An empty list gives null.
        List<Floor> transformed = new ArrayList<>(zoomLevel);
        Collections.reverse(transformed);
        if (transformed.size() > 0) {
            Floor precise = transformed.get(transformed.size()-1);
            int i = 2;
            while (precise.getNumber() < 0.0) {
                if (transformed.size() >= i) {
                    precise = transformed.get(transformed.size()-i);
                    i++;
                } else {
                    return transformed.get(transformed.size()-1);
                }
            }
            return precise;
        } else {
            return null;
        }
    }

    static boolean containsFloor(Universe floor, List<Universe> floors) {
        for (Universe current: floors) {
            if (floor.getId().equals(current.getId())) {
                return true;
            }
        }
        return false;
    }

    static boolean containsZoom(Double zoom, List<Floor> zoomLevels) {
        if (zoom == null) {
            return false;
        }

        for (Floor current: zoomLevels) {
            // Double.equals compares exact values, so a zoom of 2.0 matches only a level numbered
            // exactly 2.0.
            if (zoom.equals(current.getNumber())) {
                return true;
            }
        }
        return false;
    }

    static boolean containsString(String language, List<String> supportedLanguages) {
        for (String current: supportedLanguages) {
            if (language.equals(current)) {
                return true;
            }
        }
        return false;
    }
}
