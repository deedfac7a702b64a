package http;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A response body parsed by its first character: '[' fills arrayValue, '{' fills value. Empty or
 * non-JSON text leaves both null.
 */
public final class Attachable {
    public JSONObject value;
    public JSONArray arrayValue;

    public Attachable(String body) {
        final String text = body.trim();
        try {
            if (text.startsWith("[")) {
                arrayValue = new JSONArray(text);
            } else if (text.startsWith("{")) {
                value = new JSONObject(text);
            }
        } catch (JSONException e) {
            // Malformed JSON is treated like no body.
        }
    }
}
