package app.dictionary.core.translation;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import app.core.main.settings.Settings;

/**
 * Translates text through the translation endpoint in Settings.translateUrl:
 * GET translateUrl?sl=<source>&tl=<target>&q=<text>, answered with {"translation": "..."}.
 * The request runs on a background thread; the callback is called on the main thread.
 */
public class TranslationService {

    private static TranslationService instance;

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
        new Thread(() -> {
            try {
                String translation = request(text, languageCodes.get(0), languageCodes.get(1));
                mainHandler.post(() -> callback.onFinish(translation));
            } catch (Exception e) {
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
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            return new JSONObject(out.toString("UTF-8")).getString("translation");
        } finally {
            connection.disconnect();
        }
    }

    public interface TranslationCallback {
        void onFinish(String translation);

        void onError(String translation);
    }
}
