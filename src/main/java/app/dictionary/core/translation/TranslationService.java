/*
 * Translates text through a single shared instance: translateText starts a new thread, and request
 * builds the GET URL from Settings.translateUrl, runs it synchronously with a shared OkHttpClient
 * and reads "translation" from the JSON reply. The result or an error message is posted to the
 * callback on the main thread. Settings must be loaded before the first call, or the URL starts
 * with null.
 */
package app.dictionary.core.translation;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import app.core.main.settings.Settings;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Translates text through the translation endpoint in Settings.translateUrl:
 * GET translateUrl?sl=<source>&tl=<target>&q=<text>, answered with {"translation": "..."}.
 * The request runs on a background thread; the callback is called on the main thread.
 */
public class TranslationService {

    /**
     * Created on the first sharedInstance call; the method is synchronized, so concurrent first
     * calls get the same object.
     */
    private static TranslationService instance;
    private static final OkHttpClient client = new OkHttpClient();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized TranslationService sharedInstance() {
        if (instance == null) {
            instance = new TranslationService();
        }
        return instance;
    }

    /**
     * languageCodes is [source, target], e.g. ["en", "bn"].
     */
    public void translateText(final String text, final List<String> languageCodes, final TranslationCallback callback) {
        // Each call starts its own thread; calls are not queued, so replies may arrive in any
        // order.
        new Thread(() -> {
            try {
                // languageCodes needs at least two elements; a shorter list throws, which ends in
                // onError.
                String translation = request(text, languageCodes.get(0), languageCodes.get(1));
                mainHandler.post(() -> callback.onFinish(translation));
            } catch (Exception e) {
                // The message is the exception's toString, for example "java.io.IOException: HTTP
                // 500".
                String message = String.valueOf(e);
                mainHandler.post(() -> callback.onError(message));
            }
        }).start();
    }

    private String request(String text, String source, String target) throws Exception {
        String url = Settings.sharedInstance().translateUrl
                + "?sl=" + URLEncoder.encode(source, "UTF-8")
                + "&tl=" + URLEncoder.encode(target, "UTF-8")
                + "&q=" + URLEncoder.encode(text, "UTF-8");
        Request request = new Request.Builder().url(url).build();
        // try-with-resources closes the response on both success and failure.
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            // A missing "translation" key or a body that is not JSON throws JSONException, which
            // reaches onError.
            return new JSONObject(response.body().string()).getString("translation");
        }
    }

    public interface TranslationCallback {
        void onFinish(String translation);

        void onError(String message);
    }
}
