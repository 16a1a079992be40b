package com.google.mlkit.vision.face;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ML Kit's face detector, whose models can't be had. A plain rule: the face is the
 * box of the pixels that differ clearly from the image's border colour; a uniform image has none.
 * The returned Task is a play-services one, so its listeners run on the main thread.
 */
public class FaceDetector {
    private static final int CLEAR_DIFFERENCE = 96;

    public Task<List<Face>> process(InputImage image) {
        Bitmap bitmap = image.getBitmapInternal();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        long r = 0, g = 0, b = 0, n = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (x == 0 || y == 0 || x == w - 1 || y == h - 1) {
                    r += px[y * w + x] >> 16 & 0xff;
                    g += px[y * w + x] >> 8 & 0xff;
                    b += px[y * w + x] & 0xff;
                    n++;
                }
            }
        }
        Rect box = null;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = px[y * w + x];
                long diff = Math.abs((p >> 16 & 0xff) - r / n) + Math.abs((p >> 8 & 0xff) - g / n)
                        + Math.abs((p & 0xff) - b / n);
                if (diff > CLEAR_DIFFERENCE) {
                    if (box == null) {
                        box = new Rect(x, y, x + 1, y + 1);
                    } else {
                        box.union(x, y, x + 1, y + 1);
                    }
                }
            }
        }
        List<Face> faces = new ArrayList<>();
        if (box != null) {
            faces.add(new Face(box));
        }
        return Tasks.forResult(faces);
    }

    /** The plain rule holds nothing to release. */
    public void close() {
    }
}
