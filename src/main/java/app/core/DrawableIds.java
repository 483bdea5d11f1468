package app.core;

/**
 * Ids of the drawables the code sets by id, from app.core.R.
 */
public final class DrawableIds {
    /**
     * These are the same ids as app.core.R.drawable, so either can be passed to setImageResource.
     */
    public static final int forward_grey_1x = app.core.R.drawable.forward_grey_1x;
    public static final int trigger = app.core.R.drawable.trigger;
    public static final int voice_grey_3x = app.core.R.drawable.voice_grey_3x;
    public static final int voice_yellow_3x = app.core.R.drawable.voice_yellow_3x;
}
