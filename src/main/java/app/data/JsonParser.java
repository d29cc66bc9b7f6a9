package app.data;

import org.json.JSONException;

/**
 * Converts a response body into T. The callbacks turn a JSONException into a ParseError.
 */
interface JsonParser<T> {
    T parse(String jsonString) throws JSONException;
}
