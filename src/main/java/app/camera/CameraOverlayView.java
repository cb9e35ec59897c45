/*
 * Draws the hole overlay on top of the camera preview. Orientation and location updates are stored
 * here and request a redraw. Each onDraw gives the canvas and its size to a shared OverlayPainter
 * and passes the drawing on to a HoleOverlay. The HoleOverlay is set up lazily on the first draw
 * with the canvas size, location, camera, display metrics and container, so setCamera and
 * setLocation should be called before the view first draws.
 */
package app.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.hardware.Camera;
import android.location.Location;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

@SuppressLint("ViewConstructor")
public class CameraOverlayView extends View {

	protected Camera camera;
	protected Location location;
	protected RelativeLayout container;
	int screenWidth;
	int screenHeight;
	protected DisplayMetrics displayMetrics;
	protected double azimuth = 0;
	protected double pitch = 0;
	protected double roll = 0;

	protected HoleOverlay dataView;

	static OverlayPainter painter;

	public CameraOverlayView(Context context, RelativeLayout container) {
		super(context);

		this.container = container;
		dataView = new HoleOverlay(context);
		painter = new OverlayPainter();

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		screenWidth = size.x;
		screenHeight = size.y;

		displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
	}

	public void setOrientation(double azimuth, double pitch, double roll) {
		this.azimuth = azimuth;
		this.pitch = pitch;
		this.roll = roll;
		// postInvalidate, rather than invalidate, lets callers that are not on the UI thread
		// schedule the redraw.
		postInvalidate();
	}

	public void setLocation(Location location) {
		this.location = location;
		postInvalidate();
	}

	public HoleOverlay getDataView() {
		return dataView;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		painter.setWidth(canvas.getWidth());
		painter.setHeight(canvas.getHeight());
		painter.setCanvas(canvas);

		// Setup runs on the first draw, because only then is the canvas size known.
		if (!dataView.isReady()) {
			dataView.init(painter.getWidth(), painter.getHeight(), location, camera, displayMetrics, container);
		}

		// Azimuth is passed as the heading that places the flag horizontally.
		dataView.draw(painter, location, (float) azimuth, (float) pitch, (float) roll);
	}

	public void setCamera(Camera opened) {
		camera = opened;
	}
}
