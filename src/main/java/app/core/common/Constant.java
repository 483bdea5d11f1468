/*
 * Shared constants and process-wide flags; the non-final booleans are plain static fields that any
 * class reads and writes directly, with no persistence.
 */
package app.core.common;

public class Constant {
    public static final Integer SETTINGS_REQUEST_CODE = 1700;
    public static final Integer cameraRequestCode = 1600;
    public static final int LIST_AD_DELTA = 6;
    public static boolean isPurchased = false;
    public static boolean isPurchaseFromMain = false;
    public static boolean isShowBanners = true;
    public static boolean favoritesMode = true;
}
