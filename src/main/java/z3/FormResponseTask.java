/*
 * Builds a url-encoded body by pairing params 1 to 4 with FIELDS in order, and POSTs it to
 * params[0]. It returns the HTTP status code, or -1 when building the body or any network step
 * throws IOException.
 */
package z3;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Posts a completed course to the course form: parameters are the form URL, then the name,
 * latitude, longitude and holes string, sent as the form fields of those names.
 */
@SuppressWarnings("deprecation")
public class FormResponseTask extends AsyncTask<String, Void, Integer> {
    /**
     * The order matters: FIELDS[i] is always paired with params[i + 1].
     */
    private static final String[] FIELDS = {"name", "latitude", "longitude", "holes"};

    @Override
    protected Integer doInBackground(String... params) {
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < FIELDS.length; i++) {
                if (i > 0) form.append('&');
                // For example, the name Le Lac with latitude 46.5 gives
                // name=Le+Lac&latitude=46.5&..., because URLEncoder writes spaces as '+'. All five
                // params must be present, since indexes 0 to 4 are read.
                form.append(FIELDS[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            // getResponseCode blocks until the server answers. The connection is released only on
            // this path, after the status is read.
            int code = connection.getResponseCode();
            connection.disconnect();
            return code;
        } catch (IOException e) {
            Log.e("FormResponseTask", "Posting the course failed", e);
            return -1;
        }
    }
}
