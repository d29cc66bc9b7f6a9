/*
 * Stand-in for the shortened HTTP client class "v" (a media type), handing each call on to okhttp3.MediaType.
 */
package i;

import okhttp3.MediaType;

public final class v {
    final MediaType mediaType;

    private v(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public static v b(String mediaType) {
        return new v(MediaType.get(mediaType));
    }
}
