/*
 * Turns response text into the JSONArray kept in the array field, and the action selects how text
 * that is not an array is handled.
 */
package app.actions;

import org.json.JSONArray;
import org.json.JSONException;

public final class JsonArrayParser {
    public final JSONArray array;

    // Modes 2 and 3 treat blank text as an empty array; the others accept only text starting with '['.
    public JsonArrayParser(int action, String value) throws JSONException {
        switch (action) {
            case 0: {
                value = value == null ? "" : value.trim();
                // An object or message body yields an empty array instead of throwing; "  [1,2] "
                // is trimmed and parsed normally, and null gives an empty array.
                array = value.startsWith("[") ? new JSONArray(value) : new JSONArray();

                break;
            }
            case 1: {
                value = value == null ? "" : value.trim();
                array = value.startsWith("[") ? new JSONArray(value) : new JSONArray();

                break;
            }
            case 2:
                // Non-blank text is parsed untrimmed as given, so an object body throws
                // JSONException to the caller.
                array = new JSONArray(value == null || value.trim().isEmpty() ? "[]" : value);

                break;
            case 3: {
                array = new JSONArray(value == null || value.trim().isEmpty() ? "[]" : value);

                break;
            }
            default: {
                value = value == null ? "" : value.trim();
                array = value.startsWith("[") ? new JSONArray(value) : new JSONArray();
            }
        }
    }
}
