package com.victor.mylipsync;

import android.graphics.Rect;

/** Stand-in for the MTCNN network's face box (see MTCNN). */
public class Box {
    private final Rect rect;

    Box(Rect rect) {
        this.rect = rect;
    }

    public int top() {
        return rect.top;
    }

    public int bottom() {
        return rect.bottom;
    }

    public int left() {
        return rect.left;
    }

    public int right() {
        return rect.right;
    }
}
