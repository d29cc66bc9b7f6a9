package app.data;

import i.e_2;
import i.f_2;

import java.io.IOException;

import org.json.JSONException;

/**
 * Reports an ApiException built from the response when the check on it fails. Otherwise it parses
 * the body, and a JSONException becomes a ParseError.
 */
class JsonCallback<T> implements f_2 {
    private final ResultCallback<T> callback;
    private final JsonParser<T> parser;

    JsonCallback(ResultCallback<T> callback, JsonParser<T> parser) {
        this.callback = callback;
        this.parser = parser;
    }

    @Override
    public void a(e_2 call, i.c0 response) throws IOException {
        if (!response.b_5()) {
            callback.onError(new ApiException(response.c(), response.a_8().b()));
        } else {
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
