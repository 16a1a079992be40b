/*
 * Draws a flat bar: the base colour over the whole view, then the loading colour across progress
 * percent of its width.
 */
package com.iammert.tileprogressview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Stand-in for TiledProgressView (not served): draws its progress in the loading colour. */
public class TiledProgressView extends View {
    private final Paint paint = new Paint();
    private int progress;
    private int color;
    private int loadingColor;

    public TiledProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Progress in percent. */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setColorRes(int colorRes) {
        color = getContext().getColor(colorRes);
        invalidate();
    }

    public void setLoadingColorRes(int colorRes) {
        loadingColor = getContext().getColor(colorRes);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(color);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(loadingColor);
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }
}
