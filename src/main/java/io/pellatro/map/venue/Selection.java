/*
 * An immutable click result built through the nested Builder: set the location, type and
 * selection, then build() copies them into a new Selection. The selection is untyped, so readers
 * must check getType() before casting it.
 */
package io.pellatro.map.venue;

import app.data.LatLngFloor;

/**
 * What a click chose: type 0 for an empty location, 1 for a place (selection is a
 * PlaceSelection), 2 for a site (selection is a SiteSelection).
 */
public class Selection {
    private final LatLngFloor location;
    private final int type;
    private final Object selection;

    private Selection(Builder builder) {
        this.location = builder.location;
        this.type = builder.type;
        this.selection = builder.selection;
    }

    public LatLngFloor getLocation() {
        return location;
    }

    public int getType() {
        return type;
    }

    public Object getSelection() {
        return selection;
    }

    static class Builder {
        private LatLngFloor location;
        /**
         * Stays 0, the empty-location type, when setType is never called.
         */
        private int type;
        private Object selection;

        Builder setLocation(LatLngFloor location) {
            this.location = location;
            return this;
        }

        Builder setType(int type) {
            this.type = type;
            return this;
        }

        /**
         * Nothing here ties the object to the type, so callers must set the two consistently.
         */
        Builder setSelection(Object selection) {
            this.selection = selection;
            return this;
        }

        Selection build() {
            return new Selection(this);
        }
    }
}
