/*
 * Holds the app's configuration in one lazily created instance. load fills the URLs, language
 * strings, ad settings, drawables and colours from resources on its first effective call, and
 * later code reads the public fields directly. Language flag icons live in a separate static
 * holder that load also fills. The resource-id fields have defaults set at construction and are
 * not touched by load.
 */
package app.core.main.settings;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.eltefen.codebhak.data.state.TranslationMode;

import app.core.R;

/**
 * The app's settings, read once from resources at start (load) and shared afterwards.
 */
public class Settings {

    public static class LanguageIcons {
        public Drawable englishIcon;
        public Drawable otherIcon;
    }

    /**
     * Static and separate from the instance, so it is filled by load but exists even before
     * sharedInstance is first called.
     */
    public static final LanguageIcons languageIcons = new LanguageIcons();
    /**
     * Created on the first sharedInstance call and kept for the life of the process.
     */
    private static Settings instance;

    public String serverUrl;
    public String backupServerUrl;
    public String backupMode;
    public String translateUrl;
    public String imageSearchUrl;
    public String connectionCheckUrl;
    public String LANGUAGE_CODE;
    public String LANGUAGE_NAME;
    public String ocrLanguage;
    public String voiceLanguage;
    public String DEFAULT_ENGLISH_WORD;
    public String DEFAULT_ANOTHER_WORD;
    public String ANOTHER_WORD;
    public String lastEnglishWord;
    public String keyword;
    public String keywordSuffix;
    public String adsSetting;
    public String adUnitId;
    /**
     * The default mode applies until some caller changes the field; load does not set it.
     */
    public TranslationMode translationMode = TranslationMode.MODE_MAIN_TO_ANOTHER;

    public Drawable homeTopBackground;
    public Drawable mainImageBackground;
    public Drawable buttonBackground;
    public Drawable triggerDrawable;
    public Drawable mainToAnotherIcon;
    public Drawable anotherToMainIcon;

    /**
     * These int fields hold resource ids with fixed defaults; they have to be resolved through
     * Resources before use.
     */
    public int cameraIcon = R.drawable.ic_camera;
    public int languageIcon = R.drawable.ic_language;
    public int emptyStateIcon = R.drawable.ic_empty_state;
    public int loadingAnimation = R.drawable.loading_animation;
    public int captureIconRes = R.drawable.ic_capture;
    public int flashOnIconRes = R.drawable.ic_flash_on;
    public int flashOffIconRes = R.drawable.ic_flash_off;
    public int translateIconRes = R.drawable.ic_translate;
    public int themeId = R.style.AppTheme;

    public int primaryColor;
    public int textColor;
    public int titleTextColor;
    public int backgroundColor;
    public int rootBackgroundColor;
    public int bottomViewBackgroundColor;

    public static Settings sharedInstance() {
        if (instance == null) {
            instance = new Settings();
        }
        return instance;
    }

    public static void load(Context context) {
        Settings s = sharedInstance();
        // serverUrl marks a completed load: once it is set, later calls return at once, even with
        // a different context or configuration, so values are read from resources only once.
        if (s.serverUrl != null) {
            return;
        }
        Resources res = context.getResources();
        s.serverUrl = res.getString(R.string.setting_server_url);
        s.backupServerUrl = res.getString(R.string.setting_backup_server_url);
        s.backupMode = res.getString(R.string.setting_backup_mode);
        s.translateUrl = res.getString(R.string.setting_translate_url);
        s.imageSearchUrl = res.getString(R.string.setting_image_search_url);
        s.connectionCheckUrl = res.getString(R.string.setting_connection_check_url);
        s.LANGUAGE_CODE = res.getString(R.string.setting_language_code);
        s.LANGUAGE_NAME = res.getString(R.string.setting_language_name);
        s.ocrLanguage = res.getString(R.string.setting_ocr_language);
        s.voiceLanguage = res.getString(R.string.setting_voice_language);
        s.DEFAULT_ENGLISH_WORD = res.getString(R.string.setting_default_english_word);
        s.DEFAULT_ANOTHER_WORD = res.getString(R.string.setting_default_another_word);
        s.ANOTHER_WORD = res.getString(R.string.setting_another_word);
        s.keyword = res.getString(R.string.setting_ad_keyword);
        s.keywordSuffix = res.getString(R.string.setting_ad_keyword_suffix);
        s.adsSetting = res.getString(R.string.setting_ads);
        s.adUnitId = res.getString(R.string.setting_ad_unit_id);

        // getDrawable(id, null) resolves without a theme, so theme attributes inside these
        // drawables are not applied.
        languageIcons.englishIcon = res.getDrawable(R.drawable.flag_english, null);
        languageIcons.otherIcon = res.getDrawable(R.drawable.flag_bengali, null);
        s.homeTopBackground = res.getDrawable(R.drawable.home_top_background, null);
        s.mainImageBackground = res.getDrawable(R.drawable.main_image_background, null);
        s.buttonBackground = res.getDrawable(R.drawable.button_background, null);
        s.triggerDrawable = res.getDrawable(R.drawable.trigger, null);
        s.mainToAnotherIcon = res.getDrawable(R.drawable.ic_main_to_another, null);
        s.anotherToMainIcon = res.getDrawable(R.drawable.ic_another_to_main, null);

        // The two-argument getColor needs API 23 or later; the colours are stored as resolved ARGB
        // ints.
        s.primaryColor = res.getColor(R.color.primary, null);
        s.textColor = res.getColor(R.color.text, null);
        s.titleTextColor = res.getColor(R.color.title_text, null);
        s.backgroundColor = res.getColor(R.color.background, null);
        s.rootBackgroundColor = res.getColor(R.color.root_background, null);
        s.bottomViewBackgroundColor = res.getColor(R.color.bottom_view_background, null);
    }
}
