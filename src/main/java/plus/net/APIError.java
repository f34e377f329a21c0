/*
 * A plain holder handed to callbacks when a back-end call fails. It carries a status code and a
 * message that may be null, which message() returns.
 */
package plus.net;

/**
 * An error of a back-end call: the HTTP status (or a client-side code, see
 * plus.hgnet.ErrorUtils) and the message to show, which may be null.
 */
public class APIError {

    public int statusCode;
    public String message;

    public String message() {
        return message;
    }
}
