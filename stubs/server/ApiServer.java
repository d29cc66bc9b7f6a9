/*
 * Stand-in for the remote venue map API that the library's data layer (app.data.RemoteApi and
 * app.data.VenueService) calls over HTTP. It serves venues, places, universes, venue metadata and
 * per-floor venue content read from the JSON files of a data folder, and computes direction routes
 * from the request (straight segments on one floor, through the venue's connector between floors).
 * Every answer is computed from the request and the data files. GET answers carry an ETag that is
 * a hash of the body, and a matching If-None-Match gets 304 so the client's HTTP cache can be used.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executors;

public class ApiServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final double EARTH_RADIUS_METRES = 6371000.0;

    private final Map<String, JsonObject> venues = new LinkedHashMap<>();
    private final Map<String, JsonObject> places = new LinkedHashMap<>();
    private final Map<String, JsonObject> placeLists = new LinkedHashMap<>();
    private final Map<String, JsonObject> universes = new LinkedHashMap<>();
    private final Map<String, JsonObject> venueMetadata = new LinkedHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/server/data");
        HttpServer server = start(port, dataDir);
        System.out.println("ApiServer listening on port " + server.getAddress().getPort()
                + " of all local interfaces, data from " + dataDir);
    }

    public static HttpServer start(int port, File dataDir) throws IOException {
        ApiServer api = new ApiServer(dataDir);
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", api::handle);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "api-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        return server;
    }

    private ApiServer(File dataDir) throws IOException {
        putById(venues, readJson(new File(dataDir, "venues.json")).getAsJsonArray());
        putById(places, readJson(new File(dataDir, "places.json")).getAsJsonArray());
        putById(placeLists, readJson(new File(dataDir, "placelists.json")).getAsJsonArray());
        JsonObject metadata = readJson(new File(dataDir, "metadata.json")).getAsJsonObject();
        putById(universes, metadata.getAsJsonArray("universes"));
        for (Map.Entry<String, JsonElement> entry : metadata.getAsJsonObject("venues").entrySet()) {
            venueMetadata.put(entry.getKey(), entry.getValue().getAsJsonObject());
        }
    }

    private static JsonElement readJson(File file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return GSON.fromJson(reader, JsonElement.class);
        }
    }

    private static void putById(Map<String, JsonObject> map, JsonArray array) {
        for (JsonElement element : array) {
            map.put(element.getAsJsonObject().get("id").getAsString(), element.getAsJsonObject());
        }
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            List<String> path = segments(exchange.getRequestURI().getPath());
            Map<String, List<String>> query = query(exchange.getRequestURI().getRawQuery());
            String method = exchange.getRequestMethod();
            if (method.equals("POST") && path.equals(List.of("v1", "directions"))) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                send(exchange, 200, GSON.toJson(directions(body)).getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("GET")) {
                sendGet(exchange, get(path, query));
            } else {
                throw new HttpError(404, "Not found: " + method + " " + exchange.getRequestURI().getPath());
            }
        } catch (HttpError e) {
            sendText(exchange, e.status, e.getMessage());
        } catch (RuntimeException e) {
            sendText(exchange, 400, "Bad request: " + e);
        } finally {
            exchange.close();
        }
    }

    private static List<String> segments(String path) {
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        return segments;
    }

    private static Map<String, List<String>> query(String rawQuery) {
        Map<String, List<String>> query = new LinkedHashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            String name = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8);
            String value = equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
            query.computeIfAbsent(name, key -> new ArrayList<>()).add(value);
        }
        return query;
    }

    private static String param(Map<String, List<String>> query, String name) {
        List<String> values = query.get(name);
        return values == null || values.get(0).isEmpty() ? null : values.get(0);
    }

    private static void sendGet(HttpExchange exchange, JsonElement body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        String etag = "\"" + sha256(bytes) + "\"";
        Headers headers = exchange.getResponseHeaders();
        headers.set("Content-Type", "application/json");
        headers.set("ETag", etag);
        if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            exchange.sendResponseHeaders(304, -1);
        } else {
            send(exchange, 200, bytes);
        }
    }

    private static void sendText(HttpExchange exchange, int status, String text) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        send(exchange, status, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String sha256(byte[] bytes) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject find(Map<String, JsonObject> map, String id, String kind) throws HttpError {
        JsonObject object = map.get(id);
        if (object == null) {
            throw new HttpError(404, "Unknown " + kind + ": " + id);
        }
        return object;
    }

    // ---- GET endpoints ----

    private JsonElement get(List<String> path, Map<String, List<String>> query) throws HttpError {
        int size = path.size();
        if (size == 3 && path.get(0).equals("v1")) {
            switch (path.get(1)) {
                case "venues":
                    return find(venues, path.get(2), "venue");
                case "places":
                    return find(places, path.get(2), "place");
                case "universes":
                    return find(universes, path.get(2), "universe");
                default:
                    break;
            }
        }
        if (size >= 3 && path.get(0).equals("v1") && path.get(1).equals("sdk")) {
            if (size == 3 && path.get(2).equals("config")) {
                JsonObject config = new JsonObject();
                config.addProperty("whiteLabel", false);
                return config;
            }
            if (size == 3 && path.get(2).equals("venues")) {
                return venueList(query);
            }
            if (size == 4 && path.get(2).equals("venues")) {
                return venueData(path.get(3));
            }
            if (size == 5 && path.get(2).equals("venues") && path.get(4).equals("content")) {
                return venueContent(path.get(3), query);
            }
        }
        throw new HttpError(404, "Not found: /" + String.join("/", path));
    }

    private JsonArray venueList(Map<String, List<String>> query) {
        Set<String> ids = new HashSet<>();
        for (String value : query.getOrDefault("venueIds", List.of())) {
            for (String id : value.split(",")) {
                if (!id.isBlank()) {
                    ids.add(id.trim());
                }
            }
        }
        String organizationId = param(query, "organizationId");
        JsonArray result = new JsonArray();
        for (JsonObject venue : venues.values()) {
            boolean idMatches = ids.isEmpty() || ids.contains(venue.get("id").getAsString());
            boolean organizationMatches = organizationId == null
                    || organizationId.equals(venue.get("organizationId").getAsString());
            if (idMatches && organizationMatches) {
                result.add(venue);
            }
        }
        return result;
    }

    private JsonObject venueData(String venueId) throws HttpError {
        JsonObject venue = find(venues, venueId, "venue");
        JsonObject metadata = find(venueMetadata, venueId, "venue");
        JsonArray venueUniverses = new JsonArray();
        for (String universeId : metadata.getAsJsonObject("floors").keySet()) {
            venueUniverses.add(find(universes, universeId, "universe"));
        }
        JsonObject result = new JsonObject();
        result.add("venue", venue);
        result.add("universes", venueUniverses);
        result.add("floors", metadata.get("floors"));
        result.add("levels", metadata.get("levels"));
        result.add("styleSheets", metadata.get("styleSheets"));
        result.add("directionModes", metadata.get("directionModes"));
        return result;
    }

    private JsonObject venueContent(String venueId, Map<String, List<String>> query) throws HttpError {
        JsonObject venue = find(venues, venueId, "venue");
        JsonObject metadata = find(venueMetadata, venueId, "venue");
        String universeId = param(query, "universeId");
        String floorText = param(query, "floor");
        if (universeId == null || floorText == null) {
            throw new HttpError(400, "floor and universeId are required");
        }
        double floor = Double.parseDouble(floorText);
        JsonObject floorEntry = null;
        JsonArray universeFloors = metadata.getAsJsonObject("floors").getAsJsonArray(universeId);
        for (int i = 0; universeFloors != null && i < universeFloors.size(); i++) {
            if (universeFloors.get(i).getAsJsonObject().get("number").getAsDouble() == floor) {
                floorEntry = universeFloors.get(i).getAsJsonObject();
            }
        }
        if (floorEntry == null) {
            throw new HttpError(404, "Venue " + venueId + " has no floor " + floorText + " in universe " + universeId);
        }

        JsonArray layerUniverses = new JsonArray();
        layerUniverses.add(find(universes, universeId, "universe"));
        JsonObject tiles = new JsonObject();
        tiles.addProperty("id", venueId + "-tiles-" + format(floor));
        tiles.addProperty("name", floorEntry.get("name").getAsString());
        tiles.addProperty("floor", floor);
        tiles.addProperty("type", "raster");
        tiles.addProperty("tilesUrlTemplate",
                "http://localhost/tiles/" + venueId + "/" + format(floor) + "/{z}/{x}/{y}.png");
        tiles.addProperty("venueId", venueId);
        tiles.addProperty("tilesMaxZoom", 22);
        tiles.addProperty("tilesMinZoom", 15);
        tiles.add("universes", layerUniverses);
        tiles.add("bounds", bounds(outerRing(venue)));

        JsonObject placesLayer = new JsonObject();
        placesLayer.addProperty("id", venueId + "-places");
        placesLayer.addProperty("type", "GeoJSON");
        placesLayer.addProperty("sourceId",
                metadata.getAsJsonArray("styleSheets").get(0).getAsJsonObject().get("id").getAsString());
        placesLayer.addProperty("venueId", venueId);
        placesLayer.addProperty("floor", floor);

        JsonArray layers = new JsonArray();
        layers.add(tiles);
        layers.add(placesLayer);

        JsonArray features = new JsonArray();
        String language = venue.get("defaultLanguage").getAsString();
        for (JsonObject place : places.values()) {
            if (place.get("venueId").getAsString().equals(venueId)
                    && place.get("universeId").getAsString().equals(universeId)
                    && place.get("floor").getAsDouble() == floor) {
                features.add(placeFeature(place, language));
            }
        }
        JsonObject featureCollection = new JsonObject();
        featureCollection.addProperty("type", "FeatureCollection");
        featureCollection.add("features", features);

        JsonObject result = new JsonObject();
        result.addProperty("venueId", venueId);
        result.addProperty("floor", floor);
        result.add("layers", layers);
        result.add("features", featureCollection);
        return result;
    }

    private static JsonObject placeFeature(JsonObject place, String language) {
        JsonArray translations = place.getAsJsonArray("translations");
        JsonObject properties = new JsonObject();
        properties.addProperty("_id", place.get("id").getAsString());
        properties.addProperty("title", translations.get(0).getAsJsonObject().get("title").getAsString());
        for (JsonElement element : translations) {
            JsonObject translation = element.getAsJsonObject();
            String translationLanguage = translation.get("language").getAsString();
            if (translationLanguage.equals(language)) {
                properties.addProperty("title", translation.get("title").getAsString());
            }
            properties.addProperty("title_" + translationLanguage, translation.get("title").getAsString());
            if (translation.has("subtitle")) {
                properties.addProperty("subtitle_" + translationLanguage, translation.get("subtitle").getAsString());
            }
        }
        properties.addProperty("icon-url", place.get("iconUrl").getAsString());
        properties.addProperty("floor", place.get("floor").getAsDouble());
        properties.addProperty("object-class", "place");
        JsonObject center = new JsonObject();
        center.addProperty("latitude", place.get("latitude").getAsDouble());
        center.addProperty("longitude", place.get("longitude").getAsDouble());
        properties.add("default-center", center);

        JsonObject feature = new JsonObject();
        feature.addProperty("type", "Feature");
        feature.add("geometry", place.get("geometry"));
        feature.add("properties", properties);
        return feature;
    }

    /**
     * A floor number as used in ids and URLs: "0" for 0.0, "1.5" for 1.5.
     */
    private static String format(double floor) {
        return floor == Math.rint(floor) ? String.valueOf((long) floor) : String.valueOf(floor);
    }

    private static JsonArray outerRing(JsonObject venue) {
        return venue.getAsJsonObject("geometry").getAsJsonArray("coordinates").get(0).getAsJsonArray();
    }

    /**
     * [[west, south], [east, north]] of a ring of [longitude, latitude] positions.
     */
    private static JsonArray bounds(JsonArray ring) {
        double west = Double.MAX_VALUE;
        double south = Double.MAX_VALUE;
        double east = -Double.MAX_VALUE;
        double north = -Double.MAX_VALUE;
        for (JsonElement element : ring) {
            double longitude = element.getAsJsonArray().get(0).getAsDouble();
            double latitude = element.getAsJsonArray().get(1).getAsDouble();
            west = Math.min(west, longitude);
            east = Math.max(east, longitude);
            south = Math.min(south, latitude);
            north = Math.max(north, latitude);
        }
        JsonArray bounds = new JsonArray();
        bounds.add(position(west, south));
        bounds.add(position(east, north));
        return bounds;
    }

    private static JsonArray position(double longitude, double latitude) {
        JsonArray position = new JsonArray();
        position.add(longitude);
        position.add(latitude);
        return position;
    }

    // ---- Directions ----

    /**
     * A resolved route end. venueId is the venue of the place it came from, null for coordinates.
     */
    private record Point(double latitude, double longitude, Double floor, String venueId) {
    }

    private JsonObject directions(String body) throws HttpError {
        JsonObject request = GSON.fromJson(body, JsonObject.class);
        if (request == null || !request.has("from") || !request.has("to")) {
            throw new HttpError(400, "from and to are required");
        }
        JsonObject fromRequest = request.getAsJsonObject("from");
        JsonObject toRequest = request.getAsJsonArray("to").get(0).getAsJsonObject();

        Point from = resolve(fromRequest);
        Point to = resolve(toRequest);
        if (from == null) {
            from = nearestOfList(fromRequest, to);
        }
        if (to == null) {
            to = nearestOfList(toRequest, from);
        }

        String venueId = firstNonNull(string(fromRequest, "venueId"), string(toRequest, "venueId"), from.venueId(),
                to.venueId(), venueContaining(from), venueContaining(to));
        JsonObject venue = venueId == null ? null : find(venues, venueId, "venue");
        if (venue != null) {
            double defaultFloor = venue.get("defaultFloor").getAsDouble();
            if (from.floor() == null) {
                from = new Point(from.latitude(), from.longitude(), defaultFloor, from.venueId());
            }
            if (to.floor() == null) {
                to = new Point(to.latitude(), to.longitude(), defaultFloor, to.venueId());
            }
        }

        JsonArray routes = new JsonArray();
        double distance;
        if (Objects.equals(from.floor(), to.floor())) {
            routes.add(route(from.floor(), from, to));
            distance = haversine(from, to);
        } else {
            Point connector = connector(venueId, from.floor(), to.floor());
            routes.add(route(from.floor(), from, connector));
            routes.add(route(to.floor(), connector, to));
            distance = haversine(from, connector) + haversine(connector, to);
        }
        JsonObject result = new JsonObject();
        result.addProperty("distance", distance);
        result.add("routes", routes);
        return result;
    }

    /**
     * Coordinates or a place; null for a place list, which is resolved once the other end is known.
     */
    private Point resolve(JsonObject request) throws HttpError {
        if (request.has("latitude") && request.has("longitude")) {
            Double floor = request.has("floor") && !request.get("floor").isJsonNull()
                    ? request.get("floor").getAsDouble() : null;
            return new Point(request.get("latitude").getAsDouble(), request.get("longitude").getAsDouble(), floor, null);
        }
        String placeId = string(request, "placeId");
        if (placeId != null) {
            return placePoint(find(places, placeId, "place"));
        }
        String placeListId = string(request, "placeListId");
        if (placeListId != null) {
            find(placeLists, placeListId, "place list");
            return null;
        }
        throw new HttpError(400, "A point needs latitude and longitude, a placeId or a placeListId");
    }

    private Point nearestOfList(JsonObject request, Point other) throws HttpError {
        if (other == null) {
            throw new HttpError(400, "Both points are place lists");
        }
        Point nearest = null;
        for (JsonElement placeId : find(placeLists, string(request, "placeListId"), "place list").getAsJsonArray("placeIds")) {
            Point candidate = placePoint(find(places, placeId.getAsString(), "place"));
            if (nearest == null || haversine(candidate, other) < haversine(nearest, other)) {
                nearest = candidate;
            }
        }
        if (nearest == null) {
            throw new HttpError(400, "Empty place list");
        }
        return nearest;
    }

    private static Point placePoint(JsonObject place) {
        return new Point(place.get("latitude").getAsDouble(), place.get("longitude").getAsDouble(),
                place.get("floor").getAsDouble(), place.get("venueId").getAsString());
    }

    private Point connector(String venueId, Double fromFloor, Double toFloor) throws HttpError {
        JsonObject metadata = venueId == null ? null : venueMetadata.get(venueId);
        if (metadata != null && metadata.has("connector")) {
            JsonObject connector = metadata.getAsJsonObject("connector");
            Set<Double> floors = new HashSet<>();
            for (JsonElement floor : connector.getAsJsonArray("floors")) {
                floors.add(floor.getAsDouble());
            }
            if (floors.contains(fromFloor) && floors.contains(toFloor)) {
                return new Point(connector.get("latitude").getAsDouble(), connector.get("longitude").getAsDouble(),
                        null, venueId);
            }
        }
        throw new HttpError(400, "No connector between floors " + fromFloor + " and " + toFloor);
    }

    private String venueContaining(Point point) {
        for (JsonObject venue : venues.values()) {
            if (contains(outerRing(venue), point.longitude(), point.latitude())) {
                return venue.get("id").getAsString();
            }
        }
        return null;
    }

    /**
     * Ray casting: a point is inside when a ray from it crosses the ring an odd number of times.
     */
    private static boolean contains(JsonArray ring, double x, double y) {
        boolean inside = false;
        for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
            double xi = ring.get(i).getAsJsonArray().get(0).getAsDouble();
            double yi = ring.get(i).getAsJsonArray().get(1).getAsDouble();
            double xj = ring.get(j).getAsJsonArray().get(0).getAsDouble();
            double yj = ring.get(j).getAsJsonArray().get(1).getAsDouble();
            if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) {
                inside = !inside;
            }
        }
        return inside;
    }

    private static JsonObject route(Double floor, Point start, Point end) {
        JsonArray coordinates = new JsonArray();
        coordinates.add(position(start.longitude(), start.latitude()));
        coordinates.add(position(end.longitude(), end.latitude()));
        JsonObject route = new JsonObject();
        if (floor != null) {
            route.addProperty("floor", floor);
        }
        route.add("coordinates", coordinates);
        return route;
    }

    private static double haversine(Point a, Point b) {
        double lat1 = Math.toRadians(a.latitude());
        double lat2 = Math.toRadians(b.latitude());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(b.longitude() - a.longitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_METRES * Math.asin(Math.sqrt(h));
    }

    private static String string(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static String firstNonNull(String... values) {
        for (String value : values) {
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    private static class HttpError extends Exception {
        private final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
