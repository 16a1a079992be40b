package com.victor.mylipsync;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetectorOptions;

import java.util.Vector;

/**
 * Stand-in for the MTCNN TensorFlow face network, whose runtime and weights can't be had. It
 * finds faces by the plain rule of the ML Kit face detection stand-in, keeping those at least
 * minFaceSize wide and high.
 */
public class MTCNN {
    public MTCNN(AssetManager assetManager) {
    }

    public Vector<Box> detectFaces(Bitmap bitmap, int minFaceSize) {
        Vector<Box> boxes = new Vector<>();
        for (Face face : FaceDetection.getClient(new FaceDetectorOptions.Builder().build())
                .process(InputImage.fromBitmap(bitmap, 0)).getResult()) {
            Rect rect = face.getBoundingBox();
            if (rect.width() >= minFaceSize && rect.height() >= minFaceSize) {
                boxes.add(new Box(rect));
            }
        }
        return boxes;
    }
}
