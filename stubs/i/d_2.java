/*
 * Stand-in for the shortened HTTP client class "d_2" (a cache control), handing each call on to okhttp3.CacheControl.
 */
package i;

import okhttp3.CacheControl;

public final class d_2 {
    /** Answers from the cache only, never from the network. */
    public static final d_2 a = new d_2(CacheControl.FORCE_CACHE);

    final CacheControl cacheControl;

    private d_2(CacheControl cacheControl) {
        this.cacheControl = cacheControl;
    }
}
