/*
 * Wraps a Canvas and a single shared Paint for HoleOverlay. Each setter changes the Paint for
 * every later draw, and CameraOverlayView must set the canvas and its size before any draw call.
 */
package app.camera;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

class OverlayPainter {

	private Canvas canvas;
	private int width;
	private int height;
	private Paint paint;

	OverlayPainter() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.BLUE);
		paint.setStyle(Paint.Style.STROKE);
	}

	void drawPath(Path path) {
		canvas.drawPath(path, paint);
	}

	int getHeight() {
		return height;
	}

	int getWidth() {
		return width;
	}

	void drawLine(float startX, float startY, float stopX, float stopY) {
		// Every line is shifted 10 px right and 10 px down; only drawLine adds this offset, while
		// paths and dots are not shifted.
		int offsetX = 10;
		int offsetY = 10;
		canvas.drawLine(offsetX + startX, offsetY + startY, offsetX + stopX, offsetY + stopY, paint);
	}

	void drawDot(float x1, float y1, float x2, float y2) {
		RectF oval = new RectF(x1, y1, x2, y2);
		canvas.drawArc(oval, 0, 360, true, paint);
	}

	void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	void setCanvas(Canvas canvas) {
		this.canvas = canvas;
	}

	public void setColor(int color) {
		paint.setColor(color);
	}

	void setHeight(int height) {
		this.height = height;
	}

	void setStrokeWidth(float width) {
		paint.setStrokeWidth(width);
	}

	/**
	 * Codes outside 0 to 2 leave the current style unchanged.
	 */
	public void setPaintStyle(int i) {
		switch (i) {
		case 0:
			paint.setStyle(Paint.Style.FILL);
			break;

		case 1:
			paint.setStyle(Paint.Style.STROKE);
			break;

		case 2:
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			break;
		}
	}

	void setWidth(int width) {
		this.width = width;
	}
}
