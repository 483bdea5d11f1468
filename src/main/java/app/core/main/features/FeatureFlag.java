/*
 * Feature switches, each with a preference key and a default. getKey prefixes the flag's own key
 * with the app's package name, so flags do not clash with other keys in the same preferences.
 */
package app.core.main.features;

import android.content.Context;

/**
 * Switches kept in the "PREFERENCES_KEY" preferences under getKey, with isEnabledByDefault as default.
 */
public enum FeatureFlag {
    IMAGE_SEARCH("image_search", true),
    AUTO_SPEAK("auto_speak", false);

    private final String key;
    private final boolean enabledByDefault;

    FeatureFlag(String key, boolean enabledByDefault) {
        this.key = key;
        this.enabledByDefault = enabledByDefault;
    }

    public String getKey(Context context) {
        // For package app.core, IMAGE_SEARCH gives the key "app.core.image_search".
        return context.getPackageName() + "." + key;
    }

    public boolean isEnabledByDefault() {
        return enabledByDefault;
    }
}
