package app.core;

/**
 * Ids of the colours the code reads, from app.core.R; primary_text_default_material_light is
 * appcompat's.
 */
public final class ColorIds {
    /**
     * Each field only holds an R id. Read the colour itself through Resources.getColor or
     * ContextCompat.
     */
    public static final int background_black = app.core.R.color.background_black;
    public static final int background_white = app.core.R.color.background_white;
    public static final int primary_text_default_material_light = app.core.R.color.primary_text_default_material_light;
}
