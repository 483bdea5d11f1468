package app.core.main.features;

import android.content.Context;

/**
 * Switches kept in the "PREFERENCES_KEY" preferences under getKey, with isEnabled as default.
 */
public enum FeatureFlag {
    IMAGE_SEARCH("image_search", true),
    AUTO_SPEAK("auto_speak", false);

    private final String key;
    private final boolean enabled;

    FeatureFlag(String key, boolean enabled) {
        this.key = key;
        this.enabled = enabled;
    }

    public String getKey(Context context) {
        return context.getPackageName() + "." + key;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
