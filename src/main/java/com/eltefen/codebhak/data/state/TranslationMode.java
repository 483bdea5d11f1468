package com.eltefen.codebhak.data.state;

/**
 * Direction of translation; the name is stored with favorites and history words.
 */
public enum TranslationMode {
    /**
     * These labels are stored with saved words, so changing one changes what gets stored.
     */
    MODE_MAIN_TO_ANOTHER("English"),
    MODE_ANOTHER_TO_MAIN("Another");

    private final String mName;

    TranslationMode(String name) {
        mName = name;
    }

    public String getmName() {
        return mName;
    }
}
