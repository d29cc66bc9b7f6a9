/*
 * Stand-in for the shortened HTTP client class "a0" (a request), handing each call on to okhttp3.Request.
 */
package i;

import okhttp3.Request;

public final class a0 {
    final Request request;

    a0(Request request) {
        this.request = request;
    }

    /** A builder holding this request's values. */
    public a_2 a() {
        return new a_2(request.newBuilder());
    }

    /** Stand-in for the request builder. */
    public static final class a_2 {
        private final Request.Builder builder;

        public a_2() {
            this(new Request.Builder());
        }

        a_2(Request.Builder builder) {
            this.builder = builder;
        }

        public a_2 a(t url) {
            builder.url(url.url);
            return this;
        }

        /** Makes the request a POST with this body. */
        public a_2 a(b0 body) {
            builder.post(body.body);
            return this;
        }

        public a_2 a(String name, String value) {
            builder.header(name, value);
            return this;
        }

        public a_2 a(d_2 cacheControl) {
            builder.cacheControl(cacheControl.cacheControl);
            return this;
        }

        public a0 a_6() {
            return new a0(builder.build());
        }
    }
}
