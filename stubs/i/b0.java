/*
 * Stand-in for the shortened HTTP client class "b0" (a request body), handing each call on to okhttp3.RequestBody.
 */
package i;

import okhttp3.RequestBody;

public final class b0 {
    final RequestBody body;

    private b0(RequestBody body) {
        this.body = body;
    }

    public static b0 a(v mediaType, String content) {
        return new b0(RequestBody.create(content, mediaType.mediaType));
    }
}
