/*
 * Drives the hole display for a round. setCourse picks the hole to play from the last known
 * location and pushes course and hole to the camera overlay and the map controller. It then fills
 * the hole number image, par and hole length views in both the map and camera layouts.
 * onLocationUpdate refreshes the distance bar with the player's distance from the tee and to the
 * flag, and forwards the location to HoleMapController to redraw its markers. lastLocation is
 * shared by both paths and must be set through setLastLocation or onLocationUpdate before
 * setCourse runs.
 */
package app.course;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import com.melnerex.golfcoursebuilder.R;
import com.melnerex.golfcoursebuilder.fragment.CameraFragment;
import com.melnerex.golfcoursebuilder.ui.VerticalProgressBarView;

public class HoleInfoController {

	private final Context context;
	private CameraFragment cameraFragment;
	private HoleMapController mapController;
	private int currentHole;
	/**
	 * Read by setCourse to choose the hole, where it is dereferenced without a null check.
	 */
	private Location lastLocation; // we will use this to set the current hole
	private Course course;
	/**
	 * Looked up in setCourse and reused by onLocationUpdate; it stays null until setCourse runs,
	 * or for good when the layout has no such view.
	 */
	private VerticalProgressBarView distanceBar;

	public HoleInfoController(Context c, CameraFragment cF, GoogleMap map) {
		context = c;
		cameraFragment = cF;

		mapController = new HoleMapController(context);
		mapController.setMap(map);

		// Holes are numbered from 1, matching the Course accessors.
		currentHole = 1;
	}

	private int dpToPixels(int dp) {
		// Converts density-independent pixels to pixels for the current screen; at a density of
		// 2.0, 40 dp becomes 80 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, context.getResources().getDisplayMetrics());
	}

	private BitmapDrawable createThumbDrawable(int resourceId, String value) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
				resourceId);
		// A mutable ARGB copy is needed because Canvas requires a mutable bitmap, and decoded
		// resources may be immutable.
		bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		Paint drawPaint = new Paint();
		drawPaint.setStyle(Style.FILL);
		drawPaint.setTypeface(Typeface.DEFAULT_BOLD);
		drawPaint.setColor(Color.YELLOW);
		drawPaint.setTextSize(dpToPixels(40));
		Canvas canvas = new Canvas(bitmap);
		// save and restore limit the rotation to this one drawText call; the text is drawn at (75,
		// 45), the same point the rotation turns around.
		canvas.save();
		// rotate the canvas on center of the text to draw
		canvas.rotate(90, 75, 45);
		canvas.drawText(value, 75, 45, drawPaint);
		canvas.restore();
		return new BitmapDrawable(bitmap);
	}

    // Picks the hole to play from the last location and shows its info
	public void setCourse(Course c) {

		course = c;

        // find the current hole
        for (int i = 1; i <= 18; i++) {
            final Location holeLocation = new Location("Hole");
            holeLocation.setLatitude(course.getHoleTee(i).latitude);
            holeLocation.setLongitude(course.getHoleTee(i).longitude);
            // The hole only moves forward, to the first later hole whose tee is within 30 m. With
            // currentHole 3, standing near tee 5 gives 5, while standing near tee 2 leaves 3.
            if (lastLocation.distanceTo(holeLocation) < 30) { // if you were within 30 m. from a tee (the start)
                if (i > currentHole) {
                    currentHole = i;
                    break;
                }
            }
        }
        // if you finished the round
        // then you can start again just by approaching the first hole
        if (currentHole == 18) {
            final Location holeLocation = new Location("Hole");
            holeLocation.setLatitude(course.getHoleFlag(currentHole).latitude);
            holeLocation.setLongitude(course.getHoleFlag(currentHole).longitude);
            // Once on hole 18, being within 30 m of its flag resets play to hole 1 in this same
            // call, before anything is displayed.
            if (lastLocation.distanceTo(holeLocation) < 30) { // if you were within 30 m. from the last flag
                currentHole = 1;
            }
        }

        // AR data
		cameraFragment.getCameraHelper().getOverlay().getDataView().setCourse(course);
		cameraFragment.getCameraHelper().getOverlay().getDataView().setHole(currentHole);

        // Map
        mapController.setCourse(course);
        // setHole only marks the map for refitting when the hole number differs; the map is
        // redrawn on the next updateMap call from onLocationUpdate.
        mapController.setHole(currentHole);

        ImageView holeToPlayImage = ((Activity) context)
                .findViewById(R.id.holeToPlay);
        ImageView holeToPlayImageCam = ((Activity) context)
                .findViewById(R.id.holeToPlayCam);
        // Any value outside 1 to 18 falls to the default and shows the hole 1 image.
        switch (currentHole) {
            case 1:
                holeToPlayImage.setImageResource(R.drawable.number1);
                holeToPlayImageCam.setImageResource(R.drawable.number1);
                break;
            case 2:
                holeToPlayImage.setImageResource(R.drawable.number2);
                holeToPlayImageCam.setImageResource(R.drawable.number2);
                break;
            case 3:
                holeToPlayImage.setImageResource(R.drawable.number3);
                holeToPlayImageCam.setImageResource(R.drawable.number3);
                break;
            case 4:
                holeToPlayImage.setImageResource(R.drawable.number4);
                holeToPlayImageCam.setImageResource(R.drawable.number4);
                break;
            case 5:
                holeToPlayImage.setImageResource(R.drawable.number5);
                holeToPlayImageCam.setImageResource(R.drawable.number5);
                break;
            case 6:
                holeToPlayImage.setImageResource(R.drawable.number6);
                holeToPlayImageCam.setImageResource(R.drawable.number6);
                break;
            case 7:
                holeToPlayImage.setImageResource(R.drawable.number7);
                holeToPlayImageCam.setImageResource(R.drawable.number7);
                break;
            case 8:
                holeToPlayImage.setImageResource(R.drawable.number8);
                holeToPlayImageCam.setImageResource(R.drawable.number8);
                break;
            case 9:
                holeToPlayImage.setImageResource(R.drawable.number9);
                holeToPlayImageCam.setImageResource(R.drawable.number9);
                break;
            case 10:
                holeToPlayImage.setImageResource(R.drawable.number10);
                holeToPlayImageCam.setImageResource(R.drawable.number10);
                break;
            case 11:
                holeToPlayImage.setImageResource(R.drawable.number11);
                holeToPlayImageCam.setImageResource(R.drawable.number11);
                break;
            case 12:
                holeToPlayImage.setImageResource(R.drawable.number12);
                holeToPlayImageCam.setImageResource(R.drawable.number12);
                break;
            case 13:
                holeToPlayImage.setImageResource(R.drawable.number13);
                holeToPlayImageCam.setImageResource(R.drawable.number13);
                break;
            case 14:
                holeToPlayImage.setImageResource(R.drawable.number14);
                holeToPlayImageCam.setImageResource(R.drawable.number14);
                break;
            case 15:
                holeToPlayImage.setImageResource(R.drawable.number15);
                holeToPlayImageCam.setImageResource(R.drawable.number15);
                break;
            case 16:
                holeToPlayImage.setImageResource(R.drawable.number16);
                holeToPlayImageCam.setImageResource(R.drawable.number16);
                break;
            case 17:
                holeToPlayImage.setImageResource(R.drawable.number17);
                holeToPlayImageCam.setImageResource(R.drawable.number17);
                break;
            case 18:
                holeToPlayImage.setImageResource(R.drawable.number18);
                holeToPlayImageCam.setImageResource(R.drawable.number18);
                break;
            default:
                holeToPlayImage.setImageResource(R.drawable.number1);
                holeToPlayImageCam.setImageResource(R.drawable.number1);
        }

		TextView parToPlayText = ((Activity) context)
				.findViewById(R.id.parToPlay);
		// The same text, such as PAR 4, goes to both the map and camera layouts.
		String parToPlayString = "PAR " + course.getHolePar(currentHole);
		parToPlayText.setText(parToPlayString);
		TextView parToPlayTextCam =
				((Activity) context).findViewById(R.id.parToPlayCam);
		parToPlayTextCam.setText(parToPlayString);

		Location locTee = new Location("HoleTee");
		locTee.setLatitude(course.getHoleTee(currentHole).latitude);
		locTee.setLongitude(course.getHoleTee(currentHole).longitude);
		Location locFW = new Location("HoleFairway");
		locFW.setLatitude(course.getHoleFairway(currentHole).latitude);
		locFW.setLongitude(course.getHoleFairway(currentHole).longitude);
		Location locFlag = new Location("HoleFlag");
		locFlag.setLatitude(course.getHoleFlag(currentHole).latitude);
		locFlag.setLongitude(course.getHoleFlag(currentHole).longitude);

		int distanceToFlag;
		// With a fairway point, the length follows the dogleg: tee to fairway plus fairway to
		// flag. 250 m and 150 m give 400 m, or 437 in yards after the int cast truncates. Without
		// a fairway, it is the straight tee to flag distance.
		if (locFW.getLatitude() == 0) { // if the course creator did not designate the fairway
			distanceToFlag = (int) DistanceUnits.convertDistance(locFlag.distanceTo(locTee));
		} else {
			distanceToFlag = (int) DistanceUnits.convertDistance(locFlag.distanceTo(locFW)
					+ locFW.distanceTo(locTee));
		}

		TextView distanceToFlagText = ((Activity) context)
				.findViewById(R.id.distanceToPlay);
		// The suffix is m for metres and Y for yards, matching the unit convertDistance used.
		distanceToFlagText.setText("" + distanceToFlag
				+ (DistanceUnits.getUnit() == DistanceUnits.DistanceUnit.meter ? " m" : " Y"));

		TextView distanceToFlagTextCam =
				((Activity) context).findViewById(R.id.distanceToPlayCam);
		distanceToFlagTextCam.setText("" + distanceToFlag
				+ (DistanceUnits.getUnit() == DistanceUnits.DistanceUnit.meter ? " m" : " Y"));

		distanceBar = ((Activity) context).findViewById(R.id.distanceHoleMap);
		if (distanceBar != null) {
			distanceBar.setThumb(createThumbDrawable(
					R.drawable.seek_bar_thumb, "" + distanceToFlag));
			distanceBar.setThumbOffset(0);
			// The bar is disabled so the player cannot drag it; its range runs from 0 at the tee
			// to the full hole length set as the max.
			distanceBar.setEnabled(false);
			distanceBar.setVisibility(VerticalProgressBarView.VISIBLE);
			distanceBar.setMax(distanceToFlag);
			distanceBar.setProgress(0);
		}
	}

	public void setLastLocation(Location l) {
		lastLocation = l;
		// We do not update the behaviour of anything else
	}

	public void setCameraFollow(boolean enabled) {
		if (cameraFragment != null) {
			// The follow flag is passed to the overlay as its inverted state; nothing happens when
			// no camera fragment is held.
			cameraFragment.getCameraHelper().getOverlay().getDataView().setInverted(enabled);
		}
	}

	public void onVisibilityChanged(boolean visible) {
	}

	public void onLocationUpdate(Location location) {
		// The location is stored before the guards, so a later setCourse uses it even when it is
		// null or has a zero coordinate.
		lastLocation = location;
		// A zero latitude or longitude is treated as no fix, and nothing is drawn.
		if (location == null || location.getLatitude() == 0 || location.getLongitude() == 0) return;
		if (course == null) return;
		if (currentHole == 0) return;

		Location tee = new Location("HoleTee");
		tee.setLatitude(course.getHoleTee(currentHole).latitude);
		tee.setLongitude(course.getHoleTee(currentHole).longitude);
		Location flag = new Location("HoleFlag");
		flag.setLatitude(course.getHoleFlag(currentHole).latitude);
		flag.setLongitude(course.getHoleFlag(currentHole).longitude);

		int distanceToTee = (int) DistanceUnits.convertDistance(lastLocation.distanceTo(tee));
		int distanceToFlag = (int) DistanceUnits.convertDistance(lastLocation.distanceTo(flag));

		// As in setCourse, a layout without the distance bar view is skipped.
		if (distanceBar != null) {
			distanceBar.setThumb(createThumbDrawable(
					R.drawable.seek_bar_thumb, "" + distanceToFlag));
			distanceBar.setThumbOffset(0);
			// Progress is the straight-line distance from the tee, while the thumb shows the
			// straight-line distance left to the flag. With the max at the hole length, standing
			// 150 m from the tee of a 400 m hole fills about 150/400 of the bar.
			distanceBar.setProgress(distanceToTee);
		}

		if (mapController != null) {
		    // updateMap does its own null and zero checks and refits the camera only when setHole
		    // flagged a new hole.
		    mapController.updateMap(location);
		}
	}
}
