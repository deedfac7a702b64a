/*
 * Runs one blocking network job, chosen by mode, and reports the result on the UI thread. Mode 0
 * posts a routine ID with a bearer token, reads the reply, checks that it is a PDF, saves it and
 * then notifies the web page through PdfResultNotifier. Any other mode creates or updates a
 * routine row through the activity's REST endpoint and then reloads the routines through
 * RoutineLoadTask. The generic fields change meaning by mode, so callers must fill them the way
 * each branch reads them.
 */
package app.actions;

import com.melvevo.app.NativeWebActivity;
import com.melvevo.app.RoutineManagerActivity;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Downloads a routine's PDF ticket, or saves a routine, off the UI thread.
 */
public final class BackgroundRequest implements Runnable {
    public final int mode;
    public final Object owner;
    public final String url;
    public final String token;
    public final Object payload;
    public final Object extra;

    public BackgroundRequest(Object owner, String url, String token, Object payload, Object extra, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.url = url;
        this.token = token;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                // In mode 0, owner is a NativeWebBridge, url is the ticket endpoint, token is the
                // bearer token, payload is the routine ID and extra is the file name.
                String routineId = (String) this.payload;
                String fileName = (String) this.extra;
                NativeWebActivity activity = ((NativeWebBridge) owner).activity;
                java.net.HttpURLConnection connection = null;
                try {
                    java.net.URL requestUrl = new java.net.URL(url);
                    connection = (java.net.HttpURLConnection) requestUrl.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(60000);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Authorization", "Bearer " + token);
                    byte[] requestBytes = new JSONObject()
                            .put("routineId", routineId)
                            .toString()
                            .getBytes(StandardCharsets.UTF_8);
                    // Fixed-length mode sends the exact body size up front instead of buffering or
                    // chunking the request.
                    connection.setFixedLengthStreamingMode(requestBytes.length);
                    try (java.io.OutputStream out = connection.getOutputStream()) {
                        out.write(requestBytes);
                    }

                    int responseCode = connection.getResponseCode();
                    // Only 2xx replies are read; a 404, for example, becomes the message "The
                    // ticket service returned 404."
                    if (responseCode < 200 || responseCode >= 300) {
                        throw new IllegalStateException("The ticket service returned " + responseCode + ".");
                    }

                    byte[] pdfBytes;
                    try (java.io.InputStream in = connection.getInputStream();
                         java.io.ByteArrayOutputStream output = new java.io.ByteArrayOutputStream()) {
                        byte[] chunk = new byte[16 * 1024];
                        int read;
                        int totalBytes = 0;
                        while ((read = in.read(chunk)) != -1) {
                            totalBytes += read;
                            // The running total is checked before a chunk is buffered, so the
                            // download stops as soon as it passes 32,000,000 bytes.
                            if (totalBytes > 32_000_000) {
                                throw new IllegalStateException("The PDF is too large.");
                            }
                            output.write(chunk, 0, read);
                        }
                        pdfBytes = output.toByteArray();
                    }

                    // A PDF starts with the bytes %PDF-, so a body shorter than five bytes or with
                    // any other header, such as a JSON error, is refused before saving.
                    if (pdfBytes.length < 5
                            || pdfBytes[0] != '%'
                            || pdfBytes[1] != 'P'
                            || pdfBytes[2] != 'D'
                            || pdfBytes[3] != 'F'
                            || pdfBytes[4] != '-') {
                        throw new IllegalStateException("The ticket service returned an invalid PDF.");
                    }

                    boolean saved = NativeWebActivity.savePdf(activity, pdfBytes, fileName);
                    if (!saved) {
                        throw new IllegalStateException("Android could not save the PDF.");
                    }
                    activity.runOnUiThread(new PdfResultNotifier(activity, true, "PDF saved to Downloads"));
                } catch (Exception error) {
                    String msg = error.getMessage() == null
                            ? "Could not download the PDF."
                            : error.getMessage();
                    activity.runOnUiThread(new PdfResultNotifier(activity, false, msg));
                } finally {
                    // Disconnect runs on success and on failure; connection stays null only if
                    // openConnection never returned.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                break;
            }

            default:
                // In the save mode, owner is a RoutineManagerActivity, url is the routine name,
                // token is its input method, payload is the routine data and extra is the existing
                // row or null.
                JSONObject routine = (JSONObject) this.payload;
                JSONObject existingRoutine = (JSONObject) this.extra;
                RoutineManagerActivity activity = (RoutineManagerActivity) this.owner;
                try {
                    JSONObject draft = new JSONObject()
                            .put("name", this.url)
                            .put("input_method", this.token)
                            .put("data", routine);
                    if (existingRoutine == null) {
                        // A null existing row means a new routine. It gets the user ID, starts
                        // active, and gets a code made of # and the first six hex digits of a
                        // random UUID in upper case: 3f2a9c1e-… gives #3F2A9C.
                        draft.put("user_id", activity.userId)
                                .put("is_active", true)
                                .put("active_photo_url", "")
                                .put("routine_code", "#" + java.util.UUID.randomUUID().toString().replace("-", "").substring(0, 6).toUpperCase());

                        activity.sendRequest("POST", activity.supabaseUrl + "/rest/v1/routines", draft);
                    } else {
                        // An existing row is updated in place, selected by its id; only name,
                        // input_method and data are sent.
                        activity.sendRequest("PATCH", activity.supabaseUrl + "/rest/v1/routines?id=eq." + existingRoutine.getString("id"), draft);

                    }
                    // The reload runs on the executor only after a successful write; a failure
                    // runs the other RoutineLoadTask mode on the UI thread instead.
                    activity.executor.execute(new RoutineLoadTask(activity, 0));
                } catch (Exception error) {
                    activity.runOnUiThread(new RoutineLoadTask(activity, 1));
                }
        }
    }
}
