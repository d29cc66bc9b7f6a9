/*
 * Builds REST urls from the configured server url and sends asynchronous GET requests through the
 * shared OkHttp client. There are requests for venue lists, venue content and venue metadata. Each
 * url combines the scheme and host, the api path worked out in the constructor, an sdk/venues
 * path, and the api key as a query parameter. Each response goes to CachedJsonCallback with a
 * parser for the expected shape. The caller's callback then receives the parsed object, null for
 * an unparsed 304, or an error.
 */
package app.data;

import app.config.PellatroConfiguration;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

class VenueService {
    private OkHttpClient httpClient;
    private String baseUrl;
    private String host;
    private String apiPath;
    private PellatroConfiguration settings;

    VenueService(PellatroConfiguration settings) {
        this.settings = settings;
        httpClient = HttpClientFactory.getHttpClient(settings);
        // The server url must be a valid http or https url, because HttpUrl.parse returns null
        // otherwise and the next line would then throw.
        HttpUrl serverUrl = HttpUrl.parse(settings.getServerUrl());
        baseUrl = serverUrl.scheme();
        host = serverUrl.host();
        apiPath = "";
        // The non-empty parts are kept in order in front of v1/, so a single part "api" gives
        // api/v1/.
        for (String pathPart : serverUrl.pathSegments()) {
            if (pathPart.length() > 0) {
                apiPath = apiPath + pathPart + "/";
            }
        }
        // With an empty path, apiPath is just v1/; empty segments, such as the one a trailing
        // slash leaves, are skipped by the check above.
        apiPath = apiPath + "v1/";

    }

    void fetchPoiCollection(QueryFilter filter, boolean useCacheOn304, final Callback<PoiCollection> callback) {
        HttpUrl.Builder urlBuilder = new HttpUrl.Builder();
        urlBuilder.scheme(baseUrl);
        urlBuilder.host(host);
        urlBuilder.addPathSegments(apiPath + "sdk/venues");
        urlBuilder.addQueryParameter("api_key", settings.getApiKey());
        // The filter appends its own query parameters after api_key.
        filter.addQueryParams(urlBuilder);

        Request.Builder builder = new Request.Builder();
        builder.url(urlBuilder.build());
        // max-age=0 makes OkHttp revalidate with the server before using a cached copy, so a
        // stored answer comes back only through a 304; this list request sends it whatever
        // useCacheOn304 is.
        builder.header("Cache-Control", "max-age=0");
        Request request = builder.build();

        // parseMapData turns the body into a PoiCollection, and the flag chooses between parsing a
        // 304 and delivering null.
        httpClient.newCall(request).enqueue(new CachedJsonCallback<>(callback, ResponseParsers::parseMapData, useCacheOn304));
    }

    void fetchVenueContent(String venueId, String universeId, Double floor, boolean useCacheOn304,
            final Callback<VenueContent> callback) {
        HttpUrl.Builder urlBuilder = new HttpUrl.Builder();
        urlBuilder.scheme(baseUrl);
        urlBuilder.host(host);
        // venueId goes through addPathSegments, so a slash inside it splits into extra path
        // segments.
        urlBuilder.addPathSegments(apiPath + "sdk/venues/" + venueId + "/content");
        urlBuilder.addQueryParameter("api_key", settings.getApiKey());
        // floor must not be null; Double.toString writes 2 as 2.0, so the query value is
        // floor=2.0.
        urlBuilder.addQueryParameter("floor", floor.toString());
        urlBuilder.addQueryParameter("universeId", universeId);

        Request.Builder builder = new Request.Builder();
        builder.url(urlBuilder.build());
        // When useCacheOn304 is true, no max-age=0 is sent, so OkHttp may serve a fresh cached
        // copy without contacting the server.
        if (!useCacheOn304) {
            builder.header("Cache-Control", "max-age=0");
        }
        Request request = builder.build();

        httpClient.newCall(request).enqueue(new CachedJsonCallback<>(callback, ResponseParsers::parseVenueContent, useCacheOn304));
    }

    void fetchVenue(String venueId, boolean useCacheOn304, Callback<VenueData> callback) {
        HttpUrl.Builder urlBuilder = new HttpUrl.Builder();
        urlBuilder.scheme(baseUrl);
        urlBuilder.host(host);
        urlBuilder.addPathSegments(apiPath + "sdk/venues/" + venueId);
        urlBuilder.addQueryParameter("api_key", settings.getApiKey());

        Request.Builder builder = new Request.Builder();
        builder.url(urlBuilder.build());
        // Same cache rule as fetchVenueContent: revalidation is forced only when a 304 is not
        // going to be parsed.
        if (!useCacheOn304) {
            builder.header("Cache-Control", "max-age=0");
        }
        Request request = builder.build();

        // parseVenueData builds the VenueData that VenueRepository also accepts from its cache.
        httpClient.newCall(request).enqueue(new CachedJsonCallback<>(callback, ResponseParsers::parseVenueData, useCacheOn304));
    }
}
