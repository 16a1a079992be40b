package com.google.mlkit.vision.face;

/** Stand-in for ML Kit's FaceDetectorOptions (not served); the plain rule has no options. */
public class FaceDetectorOptions {
    public static final int CONTOUR_MODE_ALL = 2;

    public static class Builder {
        public Builder setContourMode(int contourMode) {
            return this;
        }

        public FaceDetectorOptions build() {
            return new FaceDetectorOptions();
        }
    }
}
