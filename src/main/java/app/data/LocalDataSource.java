/*
 * Reads cached SDK objects from a local SQLite database whose tables keep JSON text in an "object"
 * column keyed by ids. Each single-item lookup runs a query, takes the first matching row, parses
 * it with JsonParser or ResponseParsers and closes the cursor; a missing row or unparsable JSON
 * gives null, while list lookups give an empty list instead. open must run before any lookup,
 * since the database field stays null until then.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

class LocalDataSource {

    /**
     * Assigned only by open; the first call's database is kept and later calls reuse it.
     */
    private SQLiteDatabase database;
    private DatabaseHelper databaseHelper;

    Place getPlace(String placeId) {
        String query = "SELECT object FROM places WHERE placeId = ?";
        // String.valueOf turns a null id into the text "null", so the bind arguments never contain
        // null and such an id matches only rows storing that text.
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(placeId)});

        // The cursor is closed on the empty path too, so every exit releases it.
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
                return null;
        }
        // Only the first row is read; further rows sharing the id are ignored.
        cursor.moveToFirst();

        try {
            Place place = JsonParser.parsePlace(cursor.getString(cursor.getColumnIndex("object")));
            cursor.close();
            return place;
        } catch (JSONException e) {
            cursor.close();
            return null;
        }

    }

    DirectionGraph getDirectionGraph(String venueId) {
        String query = "SELECT object FROM direction_graph WHERE venueId = ?";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(venueId)});

        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        cursor.moveToFirst();

        try {
            DirectionGraph graph = JsonParser.parseDirectionGraph(cursor.getString(cursor.getColumnIndex("object")));
            cursor.close();
            return graph;
        } catch (JSONException e) {
            cursor.close();
            return null;
        }

    }

    PlaceList getPlaceList(String placeListId) {
        String query = "SELECT object FROM placelists WHERE placelistId = ?";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(placeListId)});

        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        cursor.moveToFirst();

        try {
            PlaceList placeList = JsonParser.parsePlaceList(cursor.getString(cursor.getColumnIndex("object")));
            cursor.close();
            return placeList;
        } catch (JSONException e) {
            cursor.close();
            return null;
        }
    }

    Venue getVenue(String venueId) {
        // Selects every column but reads only "object".
        String query = "SELECT * FROM venues WHERE venueId = ?";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(venueId)});

        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        cursor.moveToFirst();
        try {
            String json = cursor.getString(cursor.getColumnIndex("object"));
            Venue venue = JsonParser.parseVenue(json);
            cursor.close();
            return venue;
        } catch (JSONException e) {
            cursor.close();
            return null;
        }
    }

    VenueContent getVenueContent(String venueId, String universeId, Double floor) {
        // The floor is concatenated into the SQL rather than bound: a floor of 2.0 gives "floor =
        // 2.0", and a null floor gives "floor = null", which in SQL matches no row.
        String query = "SELECT * FROM venue_content WHERE venueId = ? AND universeId = ? AND floor = " + floor;
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(venueId), String.valueOf(universeId)});

        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        cursor.moveToFirst();
        try {
            String json = cursor.getString(cursor.getColumnIndex("object"));
            // Venue content and metadata are parsed by ResponseParsers, the other objects by
            // JsonParser.
            VenueContent venue = ResponseParsers.parseVenueContent(json);
            cursor.close();
            return venue;
        } catch (JSONException e) {
            cursor.close();
            return null;
        }
    }

    VenueData getVenueMetadata(String venueId) {
        String query = "SELECT * FROM venue_metadata WHERE venueId = ?";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(venueId)});

        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        cursor.moveToFirst();
        try {
            String json = cursor.getString(cursor.getColumnIndex("object"));
            VenueData venueData = ResponseParsers.parseVenueData(json);
            cursor.close();
            return venueData;
        } catch (JSONException e) {
            cursor.close();
            return null;
        }
    }

    List<Venue> getVenues(QueryFilter queryFilter) {
        // The filter returns the complete SQL text, so rawQuery gets no bind arguments.
        String query = queryFilter.appendWhereClause("SELECT object FROM venues", DatabaseHelper.DEFAULT_ARGS);
        Cursor cursor = database.rawQuery(query, null);

        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return new ArrayList<>();
        }
        List<String> jsons = new ArrayList<>();
        List<Venue> venues = new ArrayList<>();
        // A fresh cursor sits before the first row, so moveToNext visits every row.
        while (cursor.moveToNext()) {
            jsons.add(cursor.getString(cursor.getColumnIndex("object")));
        }
        // All JSON strings are copied out first so the cursor is closed before any parsing.
        cursor.close();
        try {
            // A JSONException stops the loop and keeps the venues parsed so far: with three rows
            // and a bad second one, the list holds only the first venue.
            for (String json : jsons) {
                venues.add(JsonParser.parseVenue(json));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return venues;
    }

    List<Place> getPlacesInList(String placeListId) {
        List<Place> places = new ArrayList<>();
        PlaceList placeList = getPlaceList(placeListId);
        if (placeList == null) {
            return places;
        }
        // Each id costs one query; ids with no row or unparsable JSON are skipped, order follows
        // the list, and a repeated id yields two entries.
        for (String placeId: placeList.getPlaceIds()) {
            Place place = getPlace(placeId);
            if (place != null) {
                places.add(place);
            }
        }
        return places;
    }

    void open(Context context) {
        // Guarded so repeated calls keep the first helper and database.
        if (databaseHelper == null) {
            databaseHelper = new DatabaseHelper(context);
            database = databaseHelper.getWritableDatabase();
        }
    }
}
