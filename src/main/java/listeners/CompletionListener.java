/*
 * Single-method callback that receives an ApiError when an operation completes.
 */
package listeners;

import app.webbridge.ApiError;

public interface CompletionListener {
    void onCompleted(ApiError error);
}
