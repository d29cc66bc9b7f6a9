/*
 * Opens the SQLite cache and lays out its six tables, each storing serialized JSON under its key
 * columns. When VERSION changes, every table is dropped and rebuilt, so no cached row survives an
 * upgrade.
 */
package app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local cache: one table per kind of object, each row keyed by its ids and holding the
 * object's JSON in the column "object".
 */
class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Bound arguments of a query whose filter writes its values into the clause itself.
     */
    static final String[] DEFAULT_ARGS = {};

    private static final String NAME = "pellatro_cache.db";
    /**
     * Raising this makes onUpgrade wipe the whole cache, because no migration keeps rows.
     */
    private static final int VERSION = 1;
    /**
     * Must name every table onCreate makes: a table missing here would survive an upgrade, and
     * onCreate's plain CREATE TABLE would then fail on it.
     */
    private static final String[] TABLES = {"places", "direction_graph", "placelists", "venues", "venue_content",
            "venue_metadata"};

    DatabaseHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE places (placeId TEXT PRIMARY KEY, object TEXT NOT NULL)");
        db.execSQL("CREATE TABLE direction_graph (venueId TEXT PRIMARY KEY, object TEXT NOT NULL)");
        db.execSQL("CREATE TABLE placelists (placelistId TEXT PRIMARY KEY, object TEXT NOT NULL)");
        // organizationId sits in its own column beside the JSON so that QueryFilter's WHERE clause
        // can match it in SQL.
        db.execSQL("CREATE TABLE venues (venueId TEXT PRIMARY KEY, organizationId TEXT, object TEXT NOT NULL)");
        // The key spans venue, universe and floor, so a venue holds one row per floor of each
        // universe.
        db.execSQL("CREATE TABLE venue_content (venueId TEXT, universeId TEXT, floor REAL, object TEXT NOT NULL, "
                + "PRIMARY KEY (venueId, universeId, floor))");
        db.execSQL("CREATE TABLE venue_metadata (venueId TEXT PRIMARY KEY, object TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : TABLES) {
            // IF EXISTS lets the loop run on a database where a table is already gone.
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }
}
