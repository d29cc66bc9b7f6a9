/*
 * Stand-in for the shortened HTTP client class "t" (an HTTP URL), handing each call on to okhttp3.HttpUrl.
 */
package i;

import java.util.List;

import okhttp3.HttpUrl;

public final class t {
    final HttpUrl url;

    t(HttpUrl url) {
        this.url = url;
    }

    /** Parses a URL, throwing IllegalArgumentException when it is not one. */
    public static t b(String url) {
        return new t(HttpUrl.get(url));
    }

    /** Parses a URL, or gives null when it is not one. */
    public static t c(String url) {
        HttpUrl parsed = HttpUrl.parse(url);
        return parsed == null ? null : new t(parsed);
    }

    public String i() {
        return url.scheme();
    }

    public String f() {
        return url.host();
    }

    public List<String> b_5() {
        return url.pathSegments();
    }

    @Override
    public String toString() {
        return url.toString();
    }

    /** Stand-in for the URL builder. */
    public static final class a_2 {
        private final HttpUrl.Builder builder = new HttpUrl.Builder();

        public a_2 f(String scheme) {
            builder.scheme(scheme);
            return this;
        }

        public a_2 d(String host) {
            builder.host(host);
            return this;
        }

        public a_2 b_4(String pathSegments) {
            builder.addPathSegments(pathSegments);
            return this;
        }

        public a_2 a(String name, String value) {
            builder.addQueryParameter(name, value);
            return this;
        }

        public t a_11() {
            return new t(builder.build());
        }
    }
}
