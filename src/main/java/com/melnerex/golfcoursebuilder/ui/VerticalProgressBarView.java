package com.melnerex.golfcoursebuilder.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A SeekBar drawn vertically: it is measured and laid out with width and height swapped, and
 * drawn turned a quarter to the left, so progress grows upwards.
 */
public class VerticalProgressBarView extends SeekBar {

    public VerticalProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The SeekBar measures against the swapped specs as if it were horizontal. The result is
        // swapped back to report the vertical size.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        // Together with the rotation, a point at x along the bar lands at height - x. With height
        // 300, x = 100 draws at y = 200, so progress grows upwards.
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Repeats the swapped size pass so the drawing follows the new progress.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }
}
