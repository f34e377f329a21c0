/*
 * Receives a response and an error; callers here check the error first.
 */
package plus.hgnet;

import plus.net.APIError;

public interface ResponseCallback {
    void onResponse(Object response, APIError errors);
}
