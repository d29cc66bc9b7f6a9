/*
 * Stand-in for the shortened HTTP client's response body, handing each call on to okhttp3.ResponseBody.
 */
package i;

import java.io.IOException;

import okhttp3.ResponseBody;

public final class d0 {
    private final ResponseBody body;

    d0(ResponseBody body) {
        this.body = body;
    }

    /** The whole body as text; it can be read once. */
    public String b() throws IOException {
        return body.string();
    }
}
