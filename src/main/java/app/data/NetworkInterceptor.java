package app.data;

import android.content.Context;

import app.util.NetworkUtils;

import java.io.IOException;

class NetworkInterceptor implements i.u {
    private Context context;

    NetworkInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public i.c0 a(i.u.a_2 chain) throws IOException {
        i.a0 original = chain.a();
        // The request is rebuilt on every call, even when a network is available.
        i.a0.a_2 builder = original.a();
        // Without a network connection the request gets a different cache control.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            builder.a(i.d_2.a);
        }
        return chain.a(builder.a_6());
    }
}
