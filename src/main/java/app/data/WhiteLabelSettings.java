/*
 * Holds one flag, fixed at construction, saying whether white-label mode is on.
 */
package app.data;

public class WhiteLabelSettings {
    private final boolean whiteLabel;

    public WhiteLabelSettings(boolean whiteLabel) {
        this.whiteLabel = whiteLabel;
    }

    public boolean isWhiteLabel() {
        return whiteLabel;
    }
}
