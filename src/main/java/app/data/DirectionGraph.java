/*
 * Holds the cached walkable network that OfflineDirections searches: node positions keyed by id
 * and an undirected edge list.
 */
package app.data;

import java.util.List;
import java.util.Map;

/**
 * The walkable network of a venue: positions with floors by node id, and edges joining two node
 * ids, walkable both ways.
 */
class DirectionGraph {
    private final Map<String, LatLngFloor> nodes;
    /**
     * Each array holds two node ids, read as [0] and [1]; the search skips an edge to an id that
     * has no node.
     */
    private final List<String[]> edges;

    DirectionGraph(Map<String, LatLngFloor> nodes, List<String[]> edges) {
        this.nodes = nodes;
        this.edges = edges;
    }

    Map<String, LatLngFloor> getNodes() {
        return nodes;
    }

    List<String[]> getEdges() {
        return edges;
    }
}
