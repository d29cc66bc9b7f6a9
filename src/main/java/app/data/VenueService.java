package app.data;

import app.config.PellatroConfiguration;

/**
 * Builds and sends the venue API requests, each carrying the api_key query parameter.
 */
class VenueService {
    // The parsed JSON media type is not kept.
    static {
        i.v.b("application/json; charset=utf-8");
    }

    private i.x httpClient;
    private String baseUrl;
    private String host;
    private String apiPath;
    private PellatroConfiguration settings;

    VenueService(PellatroConfiguration settings) {
        this.settings = settings;
        httpClient = HttpClientFactory.getHttpClient(settings);
        i.t serverUrl = i.t.c(settings.getServerUrl());
        baseUrl = serverUrl.i();
        host = serverUrl.f();
        apiPath = "";
        // The non-empty parts are kept in order in front of v1/, so a single part "api" gives
        // api/v1/.
        for (String pathPart : serverUrl.b_5()) {
            if (pathPart.length() > 0) {
                apiPath = apiPath + pathPart + "/";
            }
        }
        apiPath = apiPath + "v1/";

    }

    void fetchPoiCollection(QueryFilter filter, boolean useCacheOn304, final Callback<PoiCollection> callback) {
        i.t.a_2 urlBuilder = new i.t.a_2();
        urlBuilder.f(baseUrl);
        urlBuilder.d(host);
        urlBuilder.b_4(apiPath + "sdk/venues");
        urlBuilder.a("api_key", settings.getApiKey());
        filter.addQueryParams(urlBuilder);

        i.a0.a_2 builder = new i.a0.a_2();
        builder.a(urlBuilder.a_11());
        // The POI request always sends max-age=0, whatever the value of useCacheOn304.
        builder.a("Cache-Control", "max-age=0");
        i.a0 request = builder.a_6();

        httpClient.a(request).a(new CachedJsonCallback<>(callback, ResponseParsers::parseMapData, useCacheOn304));
    }

    void fetchVenueContent(String venueId, String universeId, Double floor, boolean useCacheOn304,
            final Callback<VenueContent> callback) {
        i.t.a_2 urlBuilder = new i.t.a_2();
        urlBuilder.f(baseUrl);
        urlBuilder.d(host);
        urlBuilder.b_4(apiPath + "sdk/venues/" + venueId + "/content");
        urlBuilder.a("api_key", settings.getApiKey());
        // floor must not be null, because toString is called on it.
        urlBuilder.a("floor", floor.toString());
        urlBuilder.a("universeId", universeId);

        i.a0.a_2 builder = new i.a0.a_2();
        builder.a(urlBuilder.a_11());
        // max-age=0 is sent only when the cached content is not going to be used on a 304 answer.
        if (!useCacheOn304) {
            builder.a("Cache-Control", "max-age=0");
        }
        i.a0 request = builder.a_6();

        httpClient.a(request).a(new CachedJsonCallback<>(callback, ResponseParsers::parseVenue, useCacheOn304));
    }

    void fetchVenue(String venueId, boolean useCacheOn304, Callback<VenueData> callback) {
        i.t.a_2 urlBuilder = new i.t.a_2();
        urlBuilder.f(baseUrl);
        urlBuilder.d(host);
        urlBuilder.b_4(apiPath + "sdk/venues/" + venueId);
        urlBuilder.a("api_key", settings.getApiKey());

        i.a0.a_2 builder = new i.a0.a_2();
        builder.a(urlBuilder.a_11());
        if (!useCacheOn304) {
            builder.a("Cache-Control", "max-age=0");
        }
        i.a0 request = builder.a_6();

        httpClient.a(request).a(new CachedJsonCallback<>(callback, ResponseParsers::parseVenueData, useCacheOn304));
    }
}
