/*
 * Exposes layout resource ids from the generated app.core.R as int constants, so callers can name
 * a layout through LayoutIds instead of R. Each constant takes the value of the same-named
 * R.layout field.
 */
package app.core;

/**
 * Ids of the layouts the code inflates, from app.core.R.
 */
public final class LayoutIds {
    /**
     * Names match the R.layout fields one to one, so adding a layout here means adding a line with
     * the same name on both sides.
     */
    public static final int activity_camera_preview = app.core.R.layout.activity_camera_preview;
    public static final int activity_camera_preview21 = app.core.R.layout.activity_camera_preview21;
    public static final int activity_image_grid = app.core.R.layout.activity_image_grid;
    public static final int camera_drawer = app.core.R.layout.camera_drawer;
    public static final int fragment_ad = app.core.R.layout.fragment_ad;
    public static final int fragment_home = app.core.R.layout.fragment_home;
    public static final int fragment_item_detail = app.core.R.layout.fragment_item_detail;
    public static final int fragment_translate = app.core.R.layout.fragment_translate;
    public static final int item_native_ad = app.core.R.layout.item_native_ad;
    public static final int word_item = app.core.R.layout.word_item;
    public static final int word_items_index = app.core.R.layout.word_items_index;
}
