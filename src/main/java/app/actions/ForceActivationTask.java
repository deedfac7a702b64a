package app.actions;

import com.melvevo.app.ForceActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * A task of the app. Kind 6 (the only kind callers use), on ForceActivity's executor: activates
 * the routine, then reports the outcome to the UI thread.
 */
public final class ForceActivationTask implements Runnable {
    public final Object target;

    public ForceActivationTask(int kind, Object target) {
        this.target = target;
    }

    @Override
    public final void run() {
        ForceActivity force = (ForceActivity) target;
        boolean ok;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(force.supabaseUrl + "/rest/v1/rpc/activate_routine_secure").openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(20000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("apikey", force.anonKey);
            connection.setRequestProperty("Authorization", "Bearer " + force.accessToken);
            try (OutputStream stream = connection.getOutputStream()) {
                stream.write(new JSONObject().put("p_routine_id", force.routineId).toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            ok = status >= 200 && status < 300;
            // The body is not read; closing it releases the response.
            InputStream response = ok ? connection.getInputStream() : connection.getErrorStream();
            if (response != null) {
                response.close();
            }
        } catch (Exception activationError) {
            ok = false;
        } finally {
            // Releases the connection on every outcome, failures included.
            if (connection != null) {
                connection.disconnect();
            }
        }
        force.mainHandler.post(new UiUpdate(force, ok, 3));
    }
}
