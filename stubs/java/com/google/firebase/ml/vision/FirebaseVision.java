/*
 * Stand-in for Firebase ML Kit's FirebaseVision (com.google.firebase.ml.vision), which needs a
 * Firebase project and Google's on-device models. It hands out the text recognizer, which reads
 * text with Debian's tesseract-ocr (see FirebaseVisionTextRecognizer).
 */
package com.google.firebase.ml.vision;

import com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer;

public class FirebaseVision {
    private static final FirebaseVision instance = new FirebaseVision();

    private final FirebaseVisionTextRecognizer onDeviceTextRecognizer =
            new FirebaseVisionTextRecognizer();

    public static FirebaseVision getInstance() {
        return instance;
    }

    public FirebaseVisionTextRecognizer getOnDeviceTextRecognizer() {
        return onDeviceTextRecognizer;
    }
}
