package com.eltefen.codebhak.data.state;

/**
 * The page a word entry was opened from.
 */
public class NavigationState {
    /**
     * Static, so one value is shared across the whole process; null until something sets it.
     */
    public static Screen currentScreen;
}
