/*
 * Carries a non-success server answer as a checked exception, keeping the status code and raw body
 * for callers and joining both in the message.
 */
package app.data;

/**
 * An answer from the server that is not a success, with its status code and body.
 */
public class ApiException extends Exception {
    private final int code;
    private final String body;

    public ApiException(int code, String body) {
        // A null body shows in the message as "HTTP 500: null", since string concatenation prints
        // null as text.
        super("HTTP " + code + ": " + body);
        this.code = code;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }
}
