/*
 * Holds the app-wide default language name, "English".
 */
package com.eltefen.codebhak.data;

public class DataConstants {

    public static final String DEFAULT_LANGUAGE = "English";
}
