/*
 * Groups named int constants, which are compile-time constants, so classes using them inline the
 * values and must be recompiled if one changes.
 */
package app.core;

public final class MenuIds {
  public static final int bottom_navigation_menu=2131558400;

  public static final int context_menu=2131558401;

  public static final int global_menu=2131558402;

  public static final int settings_menu=2131558403;

  public static final int translate_style=2131558404;

  public static final int wordbook_detail_activity_menu=2131558405;

  public static final int wordbook_detail_fragment_menu=2131558406;

  public static final int wordbook_menu=2131558407;
}
