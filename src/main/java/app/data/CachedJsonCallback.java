package app.data;

import i.e_2;
import i.f_2;

import java.io.IOException;

import org.json.JSONException;

/**
 * Works like JsonCallback, but handles a 304 answer separately and reports to a Callback.
 */
public class CachedJsonCallback<T> implements f_2 {
    private final Callback<T> callback;
    private final JsonParser<T> parser;
    private final boolean useCacheOn304;

    CachedJsonCallback(Callback<T> callback, JsonParser<T> parser, boolean useCacheOn304) {
        this.callback = callback;
        this.parser = parser;
        this.useCacheOn304 = useCacheOn304;
    }

    @Override
    public void a(e_2 call, i.c0 response) throws IOException {
        if (!response.b_5()) {
            callback.onError(new ApiException(response.c(), response.a_8().b()));
        } else {
            // A 304 answer is parsed only when useCacheOn304 is set, otherwise null is delivered.
            if (response.a_7() != null && response.a_7().c() == 304) {
                if (useCacheOn304) {
                    try {
                        T returnObject = parser.parse(response.a_8().b());
                        callback.onSuccess(returnObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onError(new ParseError());
                    }
                } else {
                    callback.onSuccess(null);
                }
                // Returning here keeps a 304 answer from being parsed a second time below.
                return;
            }

            try {
                T returnObject = parser.parse(response.a_8().b());
                callback.onSuccess(returnObject);
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onError(new ParseError());
            }
        }

    }

    @Override
    public void a(e_2 call, IOException e) {
        // Transport errors are passed on unchanged.
        callback.onError(e);
    }
}
