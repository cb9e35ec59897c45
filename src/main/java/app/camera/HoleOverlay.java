/*
 * Projects one golf hole onto the camera view. It places a flag marker at the screen column given
 * by the flag's bearing relative to the device heading. It also draws a green perspective ground
 * grid, a ground shadow and a curved line from the bottom of the screen to the flag, and keeps a
 * vertical distance bar up to date. setCourse, setHole and optionally setDistanceBar are expected
 * before init, which stores the camera and metrics, adds the flag view to the container and labels
 * the bar with the hole length. After that, draw runs each frame: it recomputes pixels per degree
 * when the canvas size changes and then redraws the hole.
 */
package app.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.location.Location;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melnerex.golfcoursebuilder.R;
import com.melnerex.golfcoursebuilder.ui.VerticalProgressBarView;

import app.course.Course;
import app.course.DistanceUnits;

public class HoleOverlay {

	/**
	 * Heights in dp for the control point of the flag line's curve: index 0 is used normally and
	 * index 1 when inverted.
	 */
	private static int[] pathOffsets = { -50, -150 };
	private Camera camera;
	private boolean ready = false;
	private Context context;
	private Location currentLocation = new Location("");
	private DisplayMetrics displayMetrics;
	private float heading = 0;
	/**
	 * Screen pixels per degree of the camera's field of view, set in init and refreshed in draw
	 * whenever the canvas size changes.
	 */
	private float pixelsPerDegreeX;
	private float pixelsPerDegreeY;
	private boolean inverted = false;

	private RelativeLayout flagView;
	/**
	 * -1000 keeps the flag view far offscreen until the first draw gives it real margins.
	 */
	private int flagInset;

	/**
	 * The distance the bar last showed, starting at 999, which lets the first draw refresh the
	 * bar.
	 */
	private int lastDistance = 999;

	private Course course;
	private VerticalProgressBarView distanceBar;
	private int hole;

	private int viewWidth;
	private int viewHeight;

	HoleOverlay(Context context) {
		this.context = context;
		flagInset = -1000;
	}

	/**
	 * Needs displayMetrics, which only init sets, so this works only after init.
	 */
	private int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
	}

	/**
	 * Draw a grid.
	 */
	private void drawGrid(OverlayPainter painter) {
		int color = Color.GREEN;
		painter.setColor(color);
		painter.setStrokeWidth(1);
		painter.setAlpha(200);
		Point start;
		Point end;

		// Draws 21 lines in each direction across ground coordinates -10 to 10, passing both
		// endpoints of each line through projectPoint.
		for (int x = -10; x <= 10; x++) {
			start = projectPoint(x, -10);
			end = projectPoint(x, 10);
			painter.drawLine(start.x, start.y, end.x, end.y);
		}

		for (int y = -10; y <= 10; y++) {
			start = projectPoint(-10, y);
			end = projectPoint(10, y);
			painter.drawLine(start.x, start.y, end.x, end.y);
		}
	}

	/**
	 * Draw all the components of a single hole.
	 */
	private void drawHole(OverlayPainter painter) {
		drawGrid(painter);

		// Tee location
		Location teeLoc = new Location("HoleTee");
		teeLoc.setLatitude(course.getHoleTee(hole).latitude);
		teeLoc.setLongitude(course.getHoleTee(hole).longitude);

		// Flag location
		Location flagLoc = new Location("HoleFlag");
		flagLoc.setLatitude(course.getHoleFlag(hole).latitude);
		flagLoc.setLongitude(course.getHoleFlag(hole).longitude);

		// distanceTo gives metres, and DistanceUnits converts them to its display unit before the
		// value is truncated to an int.
		int meActual = (int) DistanceUnits.convertDistance(currentLocation.distanceTo(teeLoc));
		int distance = (int) DistanceUnits.convertDistance(currentLocation.distanceTo(flagLoc));
		int holeActual = (int) DistanceUnits.convertDistance(teeLoc.distanceTo(flagLoc));

		// The bar and its label bitmap are rebuilt only when the flag distance changes by more
		// than 5. With a last value of 120, a new value of 124 is skipped and 126 updates the bar.
		// The bar's maximum is the hole length and its progress is the distance from the tee.
		if (Math.abs(distance - lastDistance) > 5) {
			lastDistance = distance;
			distanceBar.setThumb(createLabelDrawable(R.drawable.seek_bar_thumb, "" + distance));
			distanceBar.setThumbOffset(0);
			distanceBar.setMax(holeActual);
			distanceBar.setProgress(meActual);
		}

		// Screen position of the flag, from its bearing relative to the heading
		int deltaMeters = (int) flagLoc.distanceTo(teeLoc);
		// Both angles lie in (-180, 180]. For example, bearing 30 and heading 20 give 10 degrees,
		// so the flag sits 10 * pixelsPerDegreeX to the right of centre. The difference is wrapped
		// into (-180, 180], so bearing -179 and heading 179 give 2 degrees.
		float deltaDegs = normalizeAngle((currentLocation.bearingTo(flagLoc) - normalizeAngle(heading) + 360) % 360);
		int x = viewWidth / 2 + (int) (deltaDegs * pixelsPerDegreeX);
		// Only x follows the bearing; the flag's base stays a quarter of the way down the view.
		int y = viewHeight / 4;

		// The flag grows as the user gets closer to it
		float percent = currentLocation.distanceTo(flagLoc) / deltaMeters;
		// Clamping means that standing farther from the flag than the tee is keeps the smallest
		// size.
		if (percent > 1) {
			percent = 1;
		}
		// Sizes run from 27 dp at the tee's distance or beyond up to 61 dp at the flag. Halfway,
		// percent 0.5 gives 17 + 27 = 44 dp.
		int flagSize = dpToPx((int) ((1 - percent) * 34) + 27);

		ViewGroup.MarginLayoutParams params = new RelativeLayout.LayoutParams(flagSize, flagSize);
		// A left margin of x puts the flag's left edge on the bearing column, and a top margin of
		// y - flagSize puts its bottom edge on line y.
		params.setMargins(x, y - flagSize, 0, 0);

		flagView.setLayoutParams(params);

		// The shadow and the line are drawn only while the flag column lies within 200 dp beyond
		// either edge of the screen.
		int lineColor = Color.WHITE;

		// If onscreen
		if (x > dpToPx(-200) && x < viewWidth + dpToPx(200)) {
			// Draw shadow
			painter.setColor(Color.GREEN);
			// Alpha is set after setColor, because setColor replaces the alpha with the colour's
			// own opaque value.
			painter.setAlpha(50);
			// Style 0 is FILL, so the shadow is a solid oval six flag sizes wide and one tall,
			// centred on the flag's foot.
			painter.setPaintStyle(0);
			int shadowWidth = flagSize * 3;
			int shadowHeight = flagSize / 2;
			painter.drawDot(x - shadowWidth, y - shadowHeight, x + shadowWidth, y + shadowHeight);

			// Draw flag
			painter.setColor(lineColor);
			painter.setStrokeWidth(10);
			// Style 1 switches back to STROKE so the path is drawn as a line, not filled.
			painter.setPaintStyle(1);
			Path path = new Path();
			// The curve starts 12 dp above the bottom centre and bends toward a control point at a
			// negative y, above the top edge and farther up when inverted, before it ends at the
			// flag's foot.
			path.moveTo(viewWidth / 2, viewHeight - dpToPx(12));
			if (!inverted) {
				path.quadTo(viewWidth / 2, dpToPx(pathOffsets[0]), x, y);
			} else {
				path.quadTo(viewWidth / 2, dpToPx(pathOffsets[1]), x, y);
			}
			painter.drawPath(path);
		}
	}

	/**
	 * Projects a point of the tilted ground grid onto screen coordinates.
	 */
	private Point projectPoint(int east, int north) {
		// Perspective projection of a ground point on a plane tilted by -40 degrees: depth is size
		// plus north times sin(tilt), and both axes scale by 256 over that depth around a centre
		// two thirds of the way down.
		int size = 10;
		float centerX = viewWidth / 2;
		float centerY = viewHeight * 2 / 3;
		float tilt = -40;

		double a = tilt * Math.PI / 180;
		double cosa = Math.cos(a);
		double sina = Math.sin(a);

		// Example: north -10 gives a depth of about 16.4 and a scale of about 15.6, so the far
		// edge sits about 119 px above centre. North 10 gives a depth of about 3.6 and a scale of
		// about 72, so the near edge lands about 549 px below centre.
		double distanceY = north * sina + size;
		double scaleFactor = 256 / distanceY;

		double X = (east * scaleFactor + centerX);
		double Y = (north * cosa * scaleFactor + centerY);

		return new Point((int) X, (int) Y);
	}

	/**
	 * Maps an angle (in degrees) above 180 into the negative range.
	 */
	private float normalizeAngle(float angle) {
		// Only one wrap is applied: inputs from 180 up to 540 come out in (-180, 180], so 190
		// becomes -170.
		if (angle > 180) {
			angle = angle - 360;
		}

		return angle;
	}

	private void setCurrentLocation(Location loc) {
		this.currentLocation = loc;
	}

	private BitmapDrawable createLabelDrawable(int image, String label) {
		// The copy gives a mutable ARGB_8888 bitmap, because a Canvas can only draw into a mutable
		// bitmap.
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), image).copy(Bitmap.Config.ARGB_8888, true);
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setColor(Color.YELLOW);
		paint.setTextSize(dpToPx(40));

		Canvas canvas = new Canvas(bmp);
		canvas.save();
		// Rotates a quarter turn around the text's start point (75, 45), so the label is drawn
		// turned in bitmap pixels.
		canvas.rotate(90, 75, 45);
		canvas.drawText(label, 75, 45, paint);
		canvas.restore();

		return new BitmapDrawable(bmp);
	}

	void draw(OverlayPainter painter, Location location, float heading, float pitch, float roll) {
		setCurrentLocation(location);
		this.heading = heading;

		// Example: a 1080 px wide canvas with a 60 degree horizontal view angle gives 18 px per
		// degree.
		if (viewWidth != painter.getWidth() || viewHeight != painter.getHeight()) {
			viewWidth = painter.getWidth();
			viewHeight = painter.getHeight();
			pixelsPerDegreeX = viewWidth / camera.getParameters().getHorizontalViewAngle();
			pixelsPerDegreeY = viewHeight / camera.getParameters().getVerticalViewAngle();
		}

		drawHole(painter);
	}

	void init(int width, int height, Location location, Camera camera, DisplayMetrics metrics, RelativeLayout container) {

		try {

			this.camera = camera;
			viewWidth = width;
			viewHeight = height;
			setCurrentLocation(location);
			displayMetrics = metrics;

			pixelsPerDegreeX = viewWidth / camera.getParameters().getHorizontalViewAngle();
			pixelsPerDegreeY = viewHeight / camera.getParameters().getVerticalViewAngle();

			// Add the flag view, placed offscreen until the first draw positions it
			ViewGroup.MarginLayoutParams params = new RelativeLayout.LayoutParams(dpToPx(44 + 22), dpToPx(44 + 22));
			params.setMargins(flagInset, flagInset, 0, 0);

			flagView = new RelativeLayout(context);
			flagView.setBackgroundResource(R.drawable.button_flag);
			flagView.setLayoutParams(params);
			// Margins on the flag view are taken relative to this container, the same layout that
			// holds the preview and the overlay.
			container.addView(flagView);

			Location teeLoc = new Location("HoleTee");
			teeLoc.setLatitude(course.getHoleTee(hole).latitude);
			teeLoc.setLongitude(course.getHoleTee(hole).longitude);

			Location flagLoc = new Location("HoleFlag");
			flagLoc.setLatitude(course.getHoleFlag(hole).latitude);
			flagLoc.setLongitude(course.getHoleFlag(hole).longitude);

			// Length of the hole, from the tee to the flag
			int distance = (int) DistanceUnits.convertDistance(flagLoc.distanceTo(teeLoc));

			// The bar starts at zero with the full hole length as its maximum, and it is disabled
			// so the user cannot drag it.
			if (distanceBar != null) {
				distanceBar.setThumb(createLabelDrawable(R.drawable.seek_bar_thumb, "" + distance));
				distanceBar.setThumbOffset(0);
				distanceBar.setEnabled(false);
				distanceBar.setVisibility(View.VISIBLE);
				distanceBar.setMax(distance);
				distanceBar.setProgress(0);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// ready is set even when the setup above threw, so init is tried only once and later draws
		// run with whatever state it reached.
		ready = true;
	}

	boolean isReady() {
		return ready;
	}

	public void setCourse(Course course) {
		this.course = course;
	}

	public void setHole(int hole) {
		this.hole = hole;
		// Resetting lastDistance means the next draw will normally refresh the bar for the new
		// hole.
		lastDistance = 999;
	}

	public void setInverted(boolean b) {
		inverted = b;
	}

	public void setDistanceBar(VerticalProgressBarView holeDistanceBar) {
		distanceBar = holeDistanceBar;
	}
}
