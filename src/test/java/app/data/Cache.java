/*
 * Inserts rows straight into the local database through a DatabaseHelper, so a test can seed
 * cached venues, metadata or floor content before a repository reads them. It also parses a
 * directions JSON string into a Direction through JsonParser.
 */
package app.data;

import android.content.ContentValues;

import org.json.JSONException;
import org.robolectric.RuntimeEnvironment;

/**
 * Writes rows into the library's local cache, as a synchronisation would, and reads a direction
 * as the server sends it.
 */
public class Cache {

    /**
     * columnsAndValues alternate column names and their values.
     */
    public static void put(String table, Object... columnsAndValues) {
        // Pairs are read two at a time, so an odd-length array throws
        // ArrayIndexOutOfBoundsException at the last name. Every value is stored as its
        // String.valueOf text: a JSONObject becomes its JSON text and 0.0 becomes "0.0".
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        }
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // insertOrThrow raises on a constraint failure instead of returning -1, so a bad seed
        // fails the test at once. The helper is closed after each row.
        helper.getWritableDatabase().insertOrThrow(table, null, values);
        helper.close();
    }

    public static Direction direction(String json) throws JSONException {
        return JsonParser.parseDirections(json);
    }
}
