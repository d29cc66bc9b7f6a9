/*
 * Wraps the id of a direction mode; JsonSerializer sends only this id as "mode".
 */
package app.data;

/**
 * A way of moving through a venue that directions can be asked for, such as walking.
 */
public class DirectionMode {
    private final String id;

    public DirectionMode(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
