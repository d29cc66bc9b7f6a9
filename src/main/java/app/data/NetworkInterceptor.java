/*
 * An OkHttp interceptor that rewrites each request before passing it down the chain, choosing its
 * cache control by whether the device currently has a network connection.
 */
package app.data;

import android.content.Context;

import app.util.NetworkUtils;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

class NetworkInterceptor implements Interceptor {
    private Context context;

    NetworkInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        Request.Builder builder = original.newBuilder();
        // Without a network connection the request gets a different cache control.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            // FORCE_CACHE makes OkHttp answer only from its cache; when nothing suitable is
            // cached, the call gets a 504 response instead of going to the network.
            builder.cacheControl(CacheControl.FORCE_CACHE);
        }
        return chain.proceed(builder.build());
    }
}
