/*
 * Three word-book pages; NavigationState.currentScreen holds one of them.
 */
package com.eltefen.codebhak.data.state;

public enum Screen {
    WORDBOOK_BROWSE,
    WORDBOOK_FAVORITES,
    WORDBOOK_HISTORY
}
