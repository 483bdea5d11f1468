/*
 * Holds named int constants, which are compile-time constants that code using them inlines.
 */
package app.core;

public final class MiscIds {
  public static final int bird=2131689472;

  public static final int camera_capture_sound=2131689473;

  public static final int notify=2131689475;

  public static final int scanner=2131689476;

  public static final int suppressed=2131689477;
}
