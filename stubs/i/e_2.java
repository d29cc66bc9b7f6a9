/*
 * Stand-in for the shortened HTTP client class "e_2" (a call), handing each call on to okhttp3.Call.
 */
package i;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class e_2 {
    private final Call call;

    e_2(Call call) {
        this.call = call;
    }

    /** Sends the request on a background thread and reports to the callback there. */
    public void a(final f_2 callback) {
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (Response closed = response) {
                    callback.a(e_2.this, new c0(closed));
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                callback.a(e_2.this, e);
            }
        });
    }
}
