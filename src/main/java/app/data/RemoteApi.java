/*
 * Sends the SDK's requests to the configured server with OkHttp and hands each JSON response, with
 * a JsonParser method, to JsonCallback. The constructor splits the server URL into scheme, host
 * and a base path ending in "v1/". Each fetch builds its URL from those three parts plus an
 * endpoint path and an api_key query parameter, then enqueues the call, so the method returns
 * before the response arrives.
 */
package app.data;

import app.config.PellatroConfiguration;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

class RemoteApi implements PellatroApi {

    private static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json; charset=utf-8");

    private OkHttpClient client;
    private PellatroConfiguration config;
    private String scheme;
    private String host;
    private String basePath;

    RemoteApi(PellatroConfiguration config) {
        this.config = config;
        this.client = HttpClientFactory.getHttpClient(config);

        // HttpUrl.get throws IllegalArgumentException for an unparsable URL; the Builder path of
        // PellatroConfiguration already rejects those.
        HttpUrl serverUrl = HttpUrl.get(config.getServerUrl());
        scheme = serverUrl.scheme();
        host = serverUrl.host();

        String serverPath = "";
        // Empty segments are dropped, so the base path is the non-empty ones, each followed by
        // "/", then "v1/". Example: a server path of "/" has the single segment "", giving "v1/";
        // a path of "/api/" has "api" and "", giving "api/v1/".
        for (String pathSegment : serverUrl.pathSegments()) {
            if (pathSegment.length() > 0) {
                serverPath = serverPath + pathSegment + "/";
            }
        }

        this.basePath = serverPath + "v1/";
    }

    @Override
    public void fetchConfig(final ResultCallback<WhiteLabelSettings> callback) {
        HttpUrl.Builder urlBuilder = new HttpUrl.Builder();
        urlBuilder.scheme(scheme);
        urlBuilder.host(host);
        // addPathSegments splits on "/", so "v1/sdk/config" becomes three segments; in the other
        // endpoints an id containing "/" likewise becomes several segments.
        urlBuilder.addPathSegments(basePath + "sdk/config");
        urlBuilder.addQueryParameter("api_key", config.getApiKey());
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(urlBuilder.build());
        Request request = requestBuilder.build();
        // enqueue runs the call asynchronously; JsonCallback gets the parser matching the result
        // type.
        client.newCall(request).enqueue(new JsonCallback<>(callback, JsonParser::parseConfig));
    }

    @Override
    public void fetchDirections(Locatable from, Locatable to, DirectionMode mode, final ResultCallback<Direction> callback) {
        // The request body always carries exactly one destination, wrapped in a list.
        DirectionRequest directionRequest = new DirectionRequest();
        directionRequest.setFrom(from.asDirectionPoint());
        DirectionPoint toPoint = to.asDirectionPoint();
        List<DirectionPoint> toList = new ArrayList<>();
        toList.add(toPoint);
        directionRequest.setTo(toList);
        directionRequest.setMode(mode);

        HttpUrl.Builder urlBuilder = new HttpUrl.Builder();
        urlBuilder.scheme(scheme);
        urlBuilder.host(host);
        urlBuilder.addPathSegments(basePath + "directions");
        urlBuilder.addQueryParameter("api_key", config.getApiKey());

        RequestBody body;
        try {
            JSONObject jsonBody = JsonSerializer.directionRequestToJson(directionRequest);
            body = RequestBody.create(jsonBody.toString(), JSON_MEDIA_TYPE);
        } catch (JSONException e) {
            callback.onError(new ApiException(400, "Serialization error"));
            return;
        }

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(urlBuilder.build());
        // Directions are the only POST; the other endpoints are GET requests with no body.
        requestBuilder.post(body);

        Request request = requestBuilder.build();
        client.newCall(request).enqueue(new JsonCallback<>(callback, JsonParser::parseDirections));
    }

    @Override
    public void fetchUniverse(String universeId, final ResultCallback<Universe> callback) {
        HttpUrl.Builder urlBuilder = new HttpUrl.Builder();
        urlBuilder.scheme(scheme);
        urlBuilder.host(host);
        urlBuilder.addPathSegments(basePath + "universes/" + universeId);
        urlBuilder.addQueryParameter("api_key", config.getApiKey());
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(urlBuilder.build());
        Request request = requestBuilder.build();
        client.newCall(request).enqueue(new JsonCallback<>(callback, JsonParser::parseUniverse));
    }

    @Override
    public void fetchVenue(String venueId, final ResultCallback<Venue> callback) {
        HttpUrl.Builder urlBuilder = new HttpUrl.Builder();
        urlBuilder.scheme(scheme);
        urlBuilder.host(host);
        urlBuilder.addPathSegments(basePath + "venues/" + venueId);
        urlBuilder.addQueryParameter("api_key", config.getApiKey());
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(urlBuilder.build());
        Request request = requestBuilder.build();
        client.newCall(request).enqueue(new JsonCallback<>(callback, JsonParser::parseVenue));
    }

    @Override
    public void fetchPlace(String placeId, final ResultCallback<Place> callback) {
        // An empty id is rejected before any request; no other fetch here checks this.
        if (placeId.length() == 0) {
            callback.onError(new IllegalArgumentException("Id should not be empty"));
            return;
        }
        HttpUrl.Builder urlBuilder = new HttpUrl.Builder();
        urlBuilder.scheme(scheme);
        urlBuilder.host(host);
        urlBuilder.addPathSegments(basePath + "places/" + placeId);
        urlBuilder.addQueryParameter("api_key", config.getApiKey());
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(urlBuilder.build());
        Request request = requestBuilder.build();
        client.newCall(request).enqueue(new JsonCallback<>(callback, JsonParser::parsePlace));
    }
}
