package app.syvador.translator;

import java.io.IOException;

/**
 * Thrown by RequestSender on an HTTP 429 reply, so callers can tell rate limits from other
 * failures.
 */
public class Http429Exception extends IOException {
}
