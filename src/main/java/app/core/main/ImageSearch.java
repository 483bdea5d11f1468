/*
 * Searches for image URLs for one word: Builder collects the query, and enqueue sends an
 * asynchronous GET through a shared OkHttpClient. It parses the "urls" array and posts either the
 * list or an IOException to the Callback through a main-looper Handler. Every failure path,
 * whether network, HTTP status or JSON, ends in onFailure.
 */
package app.core.main;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import app.core.main.settings.Settings;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Looks up pictures for a word through the image-search endpoint in Settings.imageSearchUrl:
 * GET imageSearchUrl?q=<word>, answered with {"urls": ["...", ...]}.
 * Both callback methods are called on the main thread.
 */
public class ImageSearch {

    /**
     * A single static client is shared by every ImageSearch, so all searches use one connection
     * pool.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * The handler is bound to the main looper, so posted callbacks run on the UI thread even
     * though OkHttp answers on its own threads.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String query;

    private ImageSearch(String query) {
        this.query = query;
    }

    public void enqueue(final Callback callback) {
        String url;
        try {
            // URLEncoder's UnsupportedEncodingException is an IOException; UTF-8 is always
            // supported, so the rethrow is not expected to run. For example, "red apple" becomes
            // ?q=red+apple.
            url = Settings.sharedInstance().imageSearchUrl + "?q=" + URLEncoder.encode(query, "UTF-8");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> callback.onFailure(call, e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body is read before the status check, so an error response's body is
                    // consumed as well.
                    String body = response.body().string();
                    if (!response.isSuccessful()) {
                        // A non-2xx status, for example 404, becomes IOException("HTTP 404") and
                        // reaches onFailure.
                        throw new IOException("HTTP " + response.code());
                    }
                    // A missing "urls" key or a body that is not JSON throws JSONException. An
                    // empty array yields an empty list, which still goes to onResponse.
                    JSONArray array = new JSONObject(body).getJSONArray("urls");
                    List<String> urls = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        urls.add(array.getString(i));
                    }
                    mainHandler.post(() -> callback.onResponse(call, urls));
                } catch (IOException | JSONException e) {
                    // JSONException is wrapped so the callback only ever sees IOException.
                    IOException error = e instanceof IOException ? (IOException) e : new IOException(e);
                    mainHandler.post(() -> callback.onFailure(call, error));
                }
            }
        });
    }

    public interface Callback {
        void onFailure(Call call, IOException e);

        void onResponse(Call call, List<String> list);
    }

    public static class Builder {

        /**
         * With no query set, the request is sent with an empty q= parameter.
         */
        private String query = "";

        private Builder() {
        }

        // The context is not needed: results come back through the main looper.
        public static Builder newBuilder(Context context) {
            return new Builder();
        }

        public Builder query(String query) {
            this.query = query;
            return this;
        }

        public ImageSearch build() {
            return new ImageSearch(query);
        }
    }
}
