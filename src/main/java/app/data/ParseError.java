/*
 * Checked exception carrying one fixed message for a response body that could not be read.
 */
package app.data;

/**
 * A response body that could not be read as the expected JSON.
 */
public class ParseError extends Exception {
    public ParseError() {
        super("Unreadable response");
    }
}
