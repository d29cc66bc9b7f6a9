/*
 * Narrows venue queries to chosen venue ids, an organization or both, rendered either as a SQL
 * WHERE clause for the cache or as URL query parameters for the server. Both forms skip a null
 * part.
 */
package app.data;

import android.database.DatabaseUtils;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;

/**
 * Restricts the venue list to some venue ids, to one organization, or to both. A null part does
 * not restrict.
 */
public class QueryFilter {
    private final List<String> venueIds;
    private final String organizationId;

    public QueryFilter(List<String> venueIds, String organizationId) {
        this.venueIds = venueIds;
        this.organizationId = organizationId;
    }

    /**
     * The query runs without bound arguments (args is empty), so each value is quoted into the
     * clause.
     */
    String appendWhereClause(String query, String[] args) {
        // Conditions are built one by one and joined with AND, so ids a and b plus organization o
        // give "venueId IN ('a', 'b') AND organizationId = 'o'".
        List<String> conditions = new ArrayList<>();
        if (venueIds != null) {
            List<String> quoted = new ArrayList<>();
            for (String venueId : venueIds) {
                // sqlEscapeString wraps the value in single quotes and doubles any quote inside,
                // so it's becomes 'it''s' and stays one literal.
                quoted.add(DatabaseUtils.sqlEscapeString(venueId));
            }
            conditions.add("venueId IN (" + TextUtils.join(", ", quoted) + ")");
        }
        if (organizationId != null) {
            conditions.add("organizationId = " + DatabaseUtils.sqlEscapeString(organizationId));
        }
        // With nothing to filter the query is returned unchanged; the query must not already hold
        // a WHERE, since this appends one.
        return conditions.isEmpty() ? query : query + " WHERE " + TextUtils.join(" AND ", conditions);
    }

    void addQueryParams(HttpUrl.Builder urlBuilder) {
        if (venueIds != null) {
            // Ids are sent as one comma-separated parameter, for example venueIds=a,b, and
            // addQueryParameter encodes the value.
            urlBuilder.addQueryParameter("venueIds", TextUtils.join(",", venueIds));
        }
        if (organizationId != null) {
            urlBuilder.addQueryParameter("organizationId", organizationId);
        }
    }
}
