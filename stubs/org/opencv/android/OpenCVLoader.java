package org.opencv.android;

/**
 * Stand-in for OpenCV's Android loader: the served OpenCV AAR only carries Android's native code,
 * so this loads the desktop natives of org.openpnp:opencv instead.
 */
public class OpenCVLoader {
    /** Loads the native library and says whether it did. */
    public static boolean initDebug() {
        try {
            nu.pattern.OpenCV.loadLocally();
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
