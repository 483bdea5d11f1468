package com.eltefen.codebhak.data;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.File;

/**
 * Where the dictionary files come from and where they are kept: phrases.db and meanings.db under
 * installDirectory/en-en, the others under installDirectory/en-bn.
 */
public class DatabaseConfig {

    public static final String defaultLanguage = "en-bn";

    /**
     * Each name starts with a slash, as databasePath appends it straight after the folder.
     */
    public static final String[] fileNames = {"/phrases.db", "/meanings.db", "/translations.db", "/grammar.db"};

    public static String mainBaseUrl, baseUrl;

    public static boolean isMainDatabase(String name) {
        return "/phrases.db".equals(name) || "/meanings.db".equals(name);
    }

    public static String installDirectory(Context context) {
        // An install_directory preference overrides the default, filesDir + "/dictionary".
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("install_directory", context.getFilesDir() + "/dictionary");
    }

    /**
     * The path of one of fileNames on disk, e.g. installDirectory + "/en-en/phrases.db".
     */
    public static String databasePath(Context context, String name) {
        String folder = isMainDatabase(name) ? "en-en" : defaultLanguage;
        return installDirectory(context) + File.separator + folder + name;
    }

    /**
     * All four files must exist; one missing makes MainActivity start the download.
     */
    public static boolean isInstalled(Context context) {
        for (String name : fileNames) {
            if (!new File(databasePath(context, name)).exists()) {
                return false;
            }
        }
        return true;
    }
}
