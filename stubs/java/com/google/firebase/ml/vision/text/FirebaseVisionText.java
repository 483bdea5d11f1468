/*
 * Stand-in for Firebase ML Kit's FirebaseVisionText (com.google.firebase.ml.vision.text): the text
 * a recognizer read, lines separated by "\n".
 */
package com.google.firebase.ml.vision.text;

/**
 * No getTextBlocks here, unlike the library.
 */
public class FirebaseVisionText {
    private final String text;

    FirebaseVisionText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
