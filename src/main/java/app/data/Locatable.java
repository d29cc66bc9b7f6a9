/*
 * Anything that can be turned into a DirectionPoint for a routing request.
 */
package app.data;

public interface Locatable {
    public DirectionPoint asDirectionPoint();
}
