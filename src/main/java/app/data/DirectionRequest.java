/*
 * Holds the parameters of a routing request: a start point, a list of destinations, optional
 * waypoints, a travel mode and two optimization flags. Only from, to and mode have setters here.
 * Waypoints and the flags are only read, so by default waypointOptimize is false and the others
 * are null.
 */
package app.data;

import java.util.List;

class DirectionRequest {

    private DirectionPoint from;
    private List<DirectionPoint> to;
    private List<DirectionPoint> waypoints;
    private DirectionMode mode;
    private boolean waypointOptimize;
    /**
     * Boxed, so null means not specified, unlike the primitive waypointOptimize, which defaults to
     * false.
     */
    private Boolean optimizeRoute;

    DirectionMode getMode() {
        return mode;
    }

    DirectionPoint getFrom() {
        return from;
    }

    public Boolean getOptimizeRoute() {
        return optimizeRoute;
    }

    List<DirectionPoint> getTo() {
        return to;
    }

    void setMode(DirectionMode mode) {
        this.mode = mode;
    }

    void setFrom(DirectionPoint from) {
        this.from = from;
    }

    void setTo(List<DirectionPoint> to) {
        this.to = to;
    }

    boolean isWaypointOptimize() {
        return waypointOptimize;
    }

    List<DirectionPoint> getWaypoints() {
        return waypoints;
    }

    @Override
    public String toString() {
        return "DirectionRequestObject{" + "from=" + from + ", to=" + to + ", waypoints=" + waypoints
                + ", directionMode=" + mode + ", isWaypointOptimize=" + waypointOptimize + '}';
    }
}
