/*
 * Asynchronous lookups of SDK configuration, directions, universes, venues and places, each
 * answered through a ResultCallback.
 */
package app.data;

public interface PellatroApi {
    void fetchConfig(final ResultCallback<WhiteLabelSettings> callback);
    void fetchDirections(Locatable from, Locatable to, DirectionMode mode, ResultCallback<Direction> callback);
    void fetchUniverse(String universeId, ResultCallback<Universe> callback);
    void fetchVenue(String venueId, ResultCallback<Venue> callback);
    void fetchPlace(String placeId, ResultCallback<Place> callback);
}
