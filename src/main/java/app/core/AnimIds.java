package app.core;

/**
 * Ids of the screen transition animations, from app.core.R.
 */
public final class AnimIds {
    /**
     * These are resource ids assigned at build time, so compare them in code but never persist
     * them.
     */
    public static final int enter = app.core.R.anim.enter;
    public static final int exit = app.core.R.anim.exit;
}
