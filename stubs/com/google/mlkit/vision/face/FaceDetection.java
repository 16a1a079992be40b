package com.google.mlkit.vision.face;

/** Stand-in for ML Kit's FaceDetection entry point (not served). */
public class FaceDetection {
    public static FaceDetector getClient(FaceDetectorOptions options) {
        return new FaceDetector();
    }
}
