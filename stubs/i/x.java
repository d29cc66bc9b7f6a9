/*
 * Stand-in for the shortened HTTP client class "x" (the client), handing each call on to okhttp3.OkHttpClient.
 */
package i;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public final class x {
    private final OkHttpClient client;

    /** A client with a response cache in cacheDir, one timeout for connect, read and write, and an interceptor. */
    public x(File cacheDir, long cacheSize, long timeoutMillis, u interceptor) {
        client = new OkHttpClient.Builder()
                .cache(new Cache(cacheDir, cacheSize))
                .connectTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .addInterceptor(chain -> interceptor.a(new u.a_2(chain)).response)
                .build();
    }

    public e_2 a(a0 request) {
        return new e_2(client.newCall(request.request));
    }
}
