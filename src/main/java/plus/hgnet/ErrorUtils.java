/*
 * Turns failures into APIError values. createErrorFromException covers exceptions: status -200
 * with the exception text, or status 1 and a connection message when the text is "failed to
 * connect" in any case. createError keeps the HTTP code and takes its message from the body for
 * 400, or from a fixed text for 500.
 */
package plus.hgnet;

import android.text.TextUtils;

import java.net.HttpURLConnection;

import okhttp3.ResponseBody;

import org.json.JSONArray;

import plus.net.APIError;

public class ErrorUtils {

    public static APIError createErrorFromException(Exception t) {
        APIError error = new APIError();
        error.statusCode = -200;
        if (t != null) {
            error.message = t.getMessage();
        }
        // A null exception or empty text gets a generic message, so the switch below never sees
        // null.
        if (TextUtils.isEmpty(error.message)) {
            error.message = "Unknown error! try again later";

        }
        switch (error.message.toLowerCase()) {
            case "failed to connect":
                error.message = "Connection issues!Try again later";
                error.statusCode = 1;
                break;
            default:
        }
        return error;
    }

    public static APIError createError(ResponseBody response, int respponseCode) {
        APIError error = new APIError();
        try {
            // If reading the body throws, the returned error keeps its default fields.
            String message = response.string();
            error.statusCode = respponseCode;
            switch (respponseCode) {
                case HttpURLConnection.HTTP_BAD_REQUEST:
                    try {
                        // A body containing "label" is parsed as a JSON array, and the first
                        // object's "value" becomes the message; if parsing fails, the raw body is
                        // kept.
                        if (message.contains("label")) {
                            message = new JSONArray(message).getJSONObject(0).getString("value");
                        }
                    } catch (Exception e) {
                    }
                    error.message = message;
                    break;
                case HttpURLConnection.HTTP_INTERNAL_ERROR:
                    error.message = "Server Error!Try again later!";
                    break;
                // Other codes leave the message unset.
                default:
                    break;
            }
        } catch (Exception e) {
        }
        return error;
    }
}
