/*
 * Bridges OkHttp's callback to a ResultCallback. An unsuccessful HTTP status becomes an
 * ApiException holding the code and body, and transport errors pass through unchanged. A
 * successful body goes through the parser, and JSON errors are reported as ParseError. Unlike
 * CachedJsonCallback, it handles a 304 like any other successful response.
 */
package app.data;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;

class JsonCallback<T> implements okhttp3.Callback {
    private final ResultCallback<T> callback;
    private final JsonParser<T> parser;

    JsonCallback(ResultCallback<T> callback, JsonParser<T> parser) {
        this.callback = callback;
        this.parser = parser;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (!response.isSuccessful()) {
            callback.onError(new ApiException(response.code(), response.body().string()));
        } else {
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
        callback.onError(e);
    }
}
