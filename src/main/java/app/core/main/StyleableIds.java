package app.core.main;

/**
 * The lang_text_view styleable (attrs of LangTextViewSelectable), from app.core.R.
 */
public final class StyleableIds {
    public static final int[] lang_text_view = app.core.R.styleable.lang_text_view;
    /**
     * This is an index into the TypedArray from obtainStyledAttributes(attrs, lang_text_view), not
     * a resource id.
     */
    public static final int lang_text_view_allowTextSizeChanges = app.core.R.styleable.lang_text_view_allowTextSizeChanges;
}
