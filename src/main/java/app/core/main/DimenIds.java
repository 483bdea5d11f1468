package app.core.main;

/**
 * Ids of the entry text sizes, from app.core.R.
 */
public final class DimenIds {
    /**
     * These are dimension ids. Read pixels with Resources.getDimension rather than using the int
     * as a size.
     */
    public static final int small = app.core.R.dimen.small;
    public static final int medium = app.core.R.dimen.medium;
    public static final int large = app.core.R.dimen.large;
}
