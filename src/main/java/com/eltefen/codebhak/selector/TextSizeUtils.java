package com.eltefen.codebhak.selector;

/**
 * Maps the text size preference labels (pref_textSize_entries) to sizes in sp.
 */
public class TextSizeUtils {

    /**
     * Sizes in sp: Small 14, Medium 18, Large 22, Extra Large 26. Labels must match exactly,
     * including case.
     */
    public static float getScaledPixelSize(String label) {
        if ("Small".equals(label)) {
            return 14;
        } else if ("Large".equals(label)) {
            return 22;
        } else if ("Extra Large".equals(label)) {
            return 26;
        }
        // "Medium" and any unknown label
        return 18;
    }
}
