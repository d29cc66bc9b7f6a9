package app.data;

import app.config.PellatroConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds requests from the scheme, host and base path taken once from the configured server URL.
 * Every request carries the api key as the "api_key" query parameter.
 */
class RemoteApi implements PellatroApi {

    /**
     * Content type of the serialized direction request body.
     */
    private static final i.v JSON_MEDIA_TYPE = i.v.b("application/json; charset=utf-8");

    private i.x client;
    private PellatroConfiguration config;
    private String scheme;
    private String host;
    private String basePath;

    RemoteApi(PellatroConfiguration config) {
        this.config = config;
        this.client = HttpClientFactory.getHttpClient(config);

        i.t serverUrl = i.t.b(config.getServerUrl());
        scheme = serverUrl.i();
        host = serverUrl.f();

        // Empty entries are skipped, and the base path always ends in "v1/" with no leading slash,
        // so endpoint names are appended directly.
        String serverPath = "";
        for (String pathSegment : serverUrl.b_5()) {
            if (pathSegment.length() > 0) {
                serverPath = serverPath + pathSegment + "/";
            }
        }

        this.basePath = serverPath + "v1/";
    }

    @Override
    public void fetchConfig(final ResultCallback<WhiteLabelSettings> callback) {
        i.t.a_2 urlBuilder = new i.t.a_2();
        urlBuilder.f(scheme);
        urlBuilder.d(host);
        urlBuilder.b_4(basePath + "sdk/config");
        urlBuilder.a("api_key", config.getApiKey());
        i.a0.a_2 requestBuilder = new i.a0.a_2();
        requestBuilder.a(urlBuilder.a_11());
        i.a0 request = requestBuilder.a_6();
        client.a(request).a(new JsonCallback<>(callback, JsonParser::parseConfig));
    }

    @Override
    public void fetchDirections(Locatable from, Locatable to, DirectionMode mode, final ResultCallback<Direction> callback) {
        DirectionRequest directionRequest = new DirectionRequest();
        directionRequest.setFrom(from.asDirectionPoint());
        DirectionPoint toPoint = to.asDirectionPoint();
        // The request model takes a list of destinations; this call always sends exactly one.
        List<DirectionPoint> toList = new ArrayList<>();
        toList.add(toPoint);
        directionRequest.setTo(toList);
        directionRequest.setMode(mode);

        i.t.a_2 urlBuilder = new i.t.a_2();
        urlBuilder.f(scheme);
        urlBuilder.d(host);
        urlBuilder.b_4(basePath + "directions");
        urlBuilder.a("api_key", config.getApiKey());

        i.b0 body;
        try {
            JSONObject jsonBody = JsonSerializer.directionRequestToJson(directionRequest);
            body = i.b0.a(JSON_MEDIA_TYPE, jsonBody.toString());
        } catch (JSONException e) {
            callback.onError(new ApiException(400, "Serialization error"));
            return;
        }

        i.a0.a_2 requestBuilder = new i.a0.a_2();
        requestBuilder.a(urlBuilder.a_11());
        requestBuilder.a(body);

        i.a0 request = requestBuilder.a_6();
        client.a(request).a(new JsonCallback<>(callback, JsonParser::parseDirections));
    }

    @Override
    public void fetchUniverse(String universeId, final ResultCallback<Universe> callback) {
        i.t.a_2 urlBuilder = new i.t.a_2();
        urlBuilder.f(scheme);
        urlBuilder.d(host);
        urlBuilder.b_4(basePath + "universes/" + universeId);
        urlBuilder.a("api_key", config.getApiKey());
        i.a0.a_2 requestBuilder = new i.a0.a_2();
        requestBuilder.a(urlBuilder.a_11());
        i.a0 request = requestBuilder.a_6();
        client.a(request).a(new JsonCallback<>(callback, JsonParser::parseUniverse));
    }

    @Override
    public void fetchVenue(String venueId, final ResultCallback<Venue> callback) {
        i.t.a_2 urlBuilder = new i.t.a_2();
        urlBuilder.f(scheme);
        urlBuilder.d(host);
        urlBuilder.b_4(basePath + "venues/" + venueId);
        urlBuilder.a("api_key", config.getApiKey());
        i.a0.a_2 requestBuilder = new i.a0.a_2();
        requestBuilder.a(urlBuilder.a_11());
        i.a0 request = requestBuilder.a_6();
        client.a(request).a(new JsonCallback<>(callback, JsonParser::parseVenue));
    }

    @Override
    public void fetchPlace(String placeId, final ResultCallback<Place> callback) {
        // An empty id is rejected before any request is built. A null id throws
        // NullPointerException here instead of reaching the callback.
        if (placeId.length() == 0) {
            callback.onError(new IllegalArgumentException("Id should not be empty"));
            return;
        }
        i.t.a_2 urlBuilder = new i.t.a_2();
        urlBuilder.f(scheme);
        urlBuilder.d(host);
        urlBuilder.b_4(basePath + "places/" + placeId);
        urlBuilder.a("api_key", config.getApiKey());
        i.a0.a_2 requestBuilder = new i.a0.a_2();
        requestBuilder.a(urlBuilder.a_11());
        i.a0 request = requestBuilder.a_6();
        client.a(request).a(new JsonCallback<>(callback, JsonParser::parsePlace));
    }
}
