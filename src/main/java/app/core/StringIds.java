/*
 * Exposes string resource ids from app.core.R as int constants under the same names as the
 * R.string fields.
 */
package app.core;

/**
 * Ids of the strings the code reads, from app.core.R.
 */
public final class StringIds {
    /**
     * These are resource ids, not text: each must be resolved through a Context or Resources
     * (getString) before it can be shown or used as a key.
     */
    public static final int copied = app.core.R.string.copied;
    public static final int navigation_drawer_close = app.core.R.string.navigation_drawer_close;
    public static final int navigation_drawer_open = app.core.R.string.navigation_drawer_open;
    public static final int no_internet_connection = app.core.R.string.no_internet_connection;
    public static final int notCopied = app.core.R.string.notCopied;
    public static final int ok = app.core.R.string.ok;
    public static final int permission_camera_rationale = app.core.R.string.permission_camera_rationale;
    public static final int permission_write_external_storage_rationale = app.core.R.string.permission_write_external_storage_rationale;
    public static final int please_wait_to_load = app.core.R.string.please_wait_to_load;
    public static final int pref_textSize_item_medium = app.core.R.string.pref_textSize_item_medium;
    /**
     * pref_textSize_key and pref_typeface_key hold ids too, so a preference key read from them is
     * the string they resolve to, never the int itself.
     */
    public static final int pref_textSize_key = app.core.R.string.pref_textSize_key;
    public static final int pref_typeface_default = app.core.R.string.pref_typeface_default;
    public static final int pref_typeface_key = app.core.R.string.pref_typeface_key;
    /**
     * pref_typeface_default and pref_typeface_roboto are separate resources; comparing their
     * resolved strings distinguishes the two choices, while comparing the ids only tells which
     * resource was picked.
     */
    public static final int pref_typeface_roboto = app.core.R.string.pref_typeface_roboto;
    public static final int toast_favorite_added = app.core.R.string.toast_favorite_added;
    public static final int toast_favorite_removed = app.core.R.string.toast_favorite_removed;
}
