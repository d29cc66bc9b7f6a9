/*
 * Turns each OkHttp response into either a parsed result or an error for the app's Callback. A
 * status outside 2xx becomes an ApiException carrying the status code and the body text. A
 * transport failure passes its IOException straight through, and JSON the parser rejects becomes a
 * ParseError. A 304 seen on the network response is either parsed from the body OkHttp supplies or
 * answered with null, depending on the flag given at construction.
 */
package app.data;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;

public class CachedJsonCallback<T> implements okhttp3.Callback {
    private final Callback<T> callback;
    private final JsonParser<T> parser;
    private final boolean useCacheOn304;

    CachedJsonCallback(Callback<T> callback, JsonParser<T> parser, boolean useCacheOn304) {
        this.callback = callback;
        this.parser = parser;
        this.useCacheOn304 = useCacheOn304;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (!response.isSuccessful()) {
            // string() reads the whole error body into the exception, consuming the body.
            callback.onError(new ApiException(response.code(), response.body().string()));
        } else {
            // A 304 answer is parsed only when useCacheOn304 is set, otherwise null is delivered.
            if (response.networkResponse() != null && response.networkResponse().code() == 304) {
                if (useCacheOn304) {
                    try {
                        T returnObject = parser.parse(response.body().string());
                        callback.onSuccess(returnObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onError(new ParseError());
                    }
                } else {
                    // The body is never read on this path, so the response is closed here to
                    // release its connection.
                    response.close();
                    callback.onSuccess(null);
                }
                // Returning keeps the 304 case from falling through to the general parse below,
                // which would read the body a second time.
                return;
            }

            try {
                T returnObject = parser.parse(response.body().string());
                callback.onSuccess(returnObject);
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onError(new ParseError());
            }
        }

    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Connection or I/O failures reach the caller unchanged, unlike HTTP errors, which are
        // wrapped in ApiException.
        callback.onError(e);
    }
}
