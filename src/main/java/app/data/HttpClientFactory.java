/*
 * Keeps one OkHttpClient and one ApiRepository in static fields, built lazily from the first
 * configuration given. Every getter first compares the configuration's application context with
 * the remembered one; a different one clears both fields, so the next call builds fresh objects.
 * Both getters are synchronized on the class, so concurrent callers receive the same instance.
 */
package app.data;

import android.content.Context;

import app.config.PellatroConfiguration;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

/**
 * Hands out one HTTP client and one PellatroApi per process, made from the first configuration
 * asked for. A process has one application; a host that starts a new application in the same
 * process gets new ones.
 */
public class HttpClientFactory {
    /**
     * The application context the cached objects belong to, compared by reference.
     */
    private static Context application;
    private static OkHttpClient httpClient;
    private static PellatroApi apiRepository;

    /**
     * The client caches responses in a folder under the cache dir, up to the configured size, and
     * uses the configured timeout.
     */
    public static synchronized OkHttpClient getHttpClient(PellatroConfiguration config) {
        // Runs before the null check, so a changed application discards the old client instead of
        // returning it.
        useApplication(config.getContext());
        if (httpClient == null) {
            Context context = config.getContext();
            // Later configurations for the same application are ignored: the cache size and
            // timeout of the first call stay in effect.
            httpClient = new OkHttpClient.Builder()
                    .cache(new Cache(new File(context.getCacheDir(), "http"), config.getCacheSize()))
                    .connectTimeout(config.getTimeout(), TimeUnit.MILLISECONDS)
                    .readTimeout(config.getTimeout(), TimeUnit.MILLISECONDS)
                    .writeTimeout(config.getTimeout(), TimeUnit.MILLISECONDS)
                    .addInterceptor(new NetworkInterceptor(context))
                    .build();
        }
        return httpClient;
    }

    public static synchronized PellatroApi getApiRepository(PellatroConfiguration config) {
        useApplication(config.getContext());
        if (apiRepository == null) {
            apiRepository = new ApiRepository(config);
        }
        return apiRepository;
    }

    private static void useApplication(Context context) {
        // Comparing application contexts rather than the given context lets different activities
        // of one application share the objects.
        if (context.getApplicationContext() != application) {
            application = context.getApplicationContext();
            httpClient = null;
            apiRepository = null;
        }
    }
}
