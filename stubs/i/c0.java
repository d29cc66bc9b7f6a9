/*
 * Stand-in for the shortened HTTP client class "c0" (a response), handing each call on to okhttp3.Response.
 */
package i;

import okhttp3.Response;

public final class c0 {
    final Response response;

    c0(Response response) {
        this.response = response;
    }

    public boolean b_5() {
        return response.isSuccessful();
    }

    public int c() {
        return response.code();
    }

    /** The response the network gave, or null when the cache alone answered. */
    public c0 a_7() {
        Response network = response.networkResponse();
        return network == null ? null : new c0(network);
    }

    public d0 a_8() {
        return new d0(response.body());
    }
}
