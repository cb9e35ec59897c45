/*
 * Runs one HTTP GET on a background thread and reads the whole body as UTF-8. It cuts out the text
 * from the first '{' to the last '}', parses it, and returns its "table" object. An I/O, parsing
 * or slicing failure becomes null, and onPostExecute passes only a non-null result to the listener
 * on the main thread.
 */
package utils;

import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Fetches a sheet query whose answer wraps a JSON object in
 * google.visualization.Query.setResponse({...}); and hands that object's "table" to the listener
 * on the main thread. A failed fetch is logged and the listener is not called.
 */
@SuppressWarnings("deprecation")
public class JsonFetchTask extends AsyncTask<String, Void, JSONObject> {

    public interface Listener {
        void onTable(JSONObject table);
    }

    private final Listener listener;

    public JsonFetchTask(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected JSONObject doInBackground(String... urls) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Copies the body in 4 KB chunks until read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                String text = body.toString(StandardCharsets.UTF_8.name());
                // For a body of setResponse({"table":{...}}); the slice keeps only the braces and
                // what lies between them, which drops the wrapper call. If the body has no '{' or
                // no '}', an index of -1 makes substring throw StringIndexOutOfBoundsException,
                // and that exception is caught below.
                return new JSONObject(text.substring(text.indexOf('{'), text.lastIndexOf('}') + 1))
                        .getJSONObject("table");
            } finally {
                // The connection is released after the stream is closed, whether parsing succeeded
                // or threw.
                connection.disconnect();
            }
        } catch (IOException | JSONException | StringIndexOutOfBoundsException e) {
            Log.e("JsonFetchTask", "Fetching " + urls[0] + " failed", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject table) {
        // Null means the fetch failed and was already logged, so the listener is not called.
        if (table != null) {
            listener.onTable(table);
        }
    }
}
