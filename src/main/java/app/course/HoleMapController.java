package app.course;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.location.Location;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.melnerex.golfcoursebuilder.R;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

public class HoleMapController {

	private int currentHole;
	private Location currentLocation;
	private GoogleMap map;
	private Course course;
	/**
	 * This is set when the hole changes, and cleared after the map has been cleared and refitted
	 * for that hole.
	 */
	private boolean needsRefit; // we use this to check whether the hole has changed or not
	private Marker positionMarker;
	private Polyline teeLine;
	private Polyline flagLine;
	private boolean enabled;
	private final Context context;

	HoleMapController(Context c) {
		context = c;
		enabled = true;
	}

	private void setCurrentLocation(Location l) {
		currentLocation = l;
	}

	public void setCourse(Course c) {
		course = c;
	}

	void setHole(int h) {
		// Repeating the same hole keeps the existing markers and camera.
		if (currentHole != h) { // we check if we are on the same hole before refitting the contents of the map
            // i.e. only if it has actually changed
			needsRefit = true;
			currentHole = h;
		}
	}

	public void setMap(GoogleMap m) {
		map = m;

		UiSettings settings = map.getUiSettings();
		settings.setCompassEnabled(false);
		settings.setMapToolbarEnabled(false);
		settings.setZoomControlsEnabled(false);

		// These controls are switched off once here; later updates only change markers, lines and
		// camera.
		map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
	}

	/**
	 * course must be set and currentHole must be 1 to 18 before the first valid location, or the
	 * hole lookups below throw.
	 */
	void updateMap(Location location) {
		// we are setting currentLocation for use in distanceTo() calculations
		setCurrentLocation(location);
		// A latitude or longitude of exactly 0 is treated as no fix, but currentLocation is still
		// overwritten before the check.
		if (location == null || location.getLatitude() == 0 ||
				location.getLongitude() == 0) return;
		if (map == null) return;
		if (!enabled) return;

		LatLng TEE_LATLNG = new LatLng(course.getHoleTee(currentHole).latitude,
				course.getHoleTee(currentHole).longitude);
		Location TEE = new Location("tee");
		TEE.setLatitude(TEE_LATLNG.latitude);
		TEE.setLongitude(TEE_LATLNG.longitude);

		LatLng FLAG_LATLNG = new LatLng(course.getHoleFlag(currentHole).latitude,
				course.getHoleFlag(currentHole).longitude);
		Location FLAG = new Location("flag");
		FLAG.setLatitude(FLAG_LATLNG.latitude);
		FLAG.setLongitude(FLAG_LATLNG.longitude);

		LatLng CURRENT_LATLNG = new LatLng(location.getLatitude(),
				location.getLongitude());
		Location CURRENT_LOCATION = new Location("here");
		CURRENT_LOCATION.setLatitude(CURRENT_LATLNG.latitude);
		CURRENT_LOCATION.setLongitude(CURRENT_LATLNG.longitude);

		MarkerOptions currentMarker = new MarkerOptions();
		// The anchor is about a third across and halfway down the icon, so that point sits on the
		// player's position.
		currentMarker.anchor(0.33f, 0.5f);

		//Distance from the user to tee and user to hole are set at corresponding portions of the
		// target view.
        float distanceTee = currentLocation.distanceTo(TEE);
        float distanceFlag = currentLocation.distanceTo(FLAG);

		Bitmap mapBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.target).copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(mapBitmap);
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.myFont5Size));
		// The tee distance is drawn near the bottom of the target icon and the flag distance just
		// above its middle, both 16 px right of centre.
		canvas.drawText("" + (int) DistanceUnits.convertDistance(distanceTee),
				(canvas.getWidth() / 2) + 16, canvas.getHeight() - 8, paint);
		canvas.drawText("" + (int) DistanceUnits.convertDistance(distanceFlag),
				(canvas.getWidth() / 2) + 16, (canvas.getHeight() / 2) - 8, paint);

		currentMarker.position(CURRENT_LATLNG);
		currentMarker.icon(BitmapDescriptorFactory.fromBitmap(mapBitmap));

		PolylineOptions teeLineOptions = new PolylineOptions();
		teeLineOptions.add(TEE_LATLNG);
		teeLineOptions.add(CURRENT_LATLNG);
		teeLineOptions.color(Color.YELLOW);
		teeLineOptions.width(5);

		PolylineOptions flagLineOptions = new PolylineOptions();
		flagLineOptions.add(FLAG_LATLNG);
		flagLineOptions.add(CURRENT_LATLNG);
		flagLineOptions.color(Color.RED);
		flagLineOptions.width(5);

		// we decide if we are on a new hole to be displayed,
		// or ONLY new data to be shown on existing hole
		if (needsRefit) { // if we are on a new hole
			// clear() removes every marker and line, so the cached references are dropped to avoid
			// updating removed objects.
			map.clear();    // clear the map

			positionMarker = null;
			teeLine = null;
			flagLine = null;

			MarkerOptions teeMarkerOptions = new MarkerOptions();
			teeMarkerOptions.position(TEE_LATLNG);
			teeMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.button_tee));
			map.addMarker(teeMarkerOptions);

			MarkerOptions flagMarkerOptions = new MarkerOptions();
			flagMarkerOptions.position(FLAG_LATLNG);
			flagMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.button_flag));
			map.addMarker(flagMarkerOptions);

			LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
			boundsBuilder.include(TEE_LATLNG);
			boundsBuilder.include(FLAG_LATLNG);

			LatLng mapCenter = boundsBuilder.build().getCenter();
			float bearingTeeToFlag = TEE.bearingTo(FLAG);
            // bearingTo returns -180 to 180. For example, -30 becomes 330.
            if (bearingTeeToFlag < 0) bearingTeeToFlag += 360;

			try {
				// This can throw before the map view has been laid out. The finally block then
				// fits the bounds using explicit screen dimensions.
				map.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 0));
			} catch (Exception e) {

			} finally {
				// fit the bounds again using the screen size and a padding of 12% of the width
				int width = context.getResources().getDisplayMetrics().widthPixels;
				int height = context.getResources().getDisplayMetrics().heightPixels;
				// On a 1080 px wide screen the padding is about 129 px.
				double padding = width * 0.12;
				map.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), width, height, (int) padding));
			}

			float zoom = map.getCameraPosition().zoom;
			// Starting from the fitted zoom, the view zooms in one level, turns so the tee-to-flag
			// line points up, and tilts 60 degrees.
			CameraPosition cameraPosition = new CameraPosition.Builder().target(mapCenter).zoom(zoom + 1).bearing(bearingTeeToFlag).tilt(60).build();
			map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

			needsRefit = false;
		} // if the above 'if' is false, it means we are still on the same hole
        else if (TEE.distanceTo(CURRENT_LOCATION) > 30){ // set currentMarker to show where we are
            if (positionMarker == null) { // create it only if it does not exist
                positionMarker = map.addMarker(currentMarker);
            } else { // otherwise just update the position
                positionMarker.setPosition(CURRENT_LATLNG);
                // The icon is replaced on every update because the distances drawn into it change.
                positionMarker.setIcon(BitmapDescriptorFactory.fromBitmap(mapBitmap));
            }
            if (teeLine != null && flagLine != null) { // only remove when they exist
                teeLine.remove();
                flagLine.remove();
            }
            // The lines are recreated on every update rather than moved.
            teeLine = map.addPolyline(teeLineOptions);
            flagLine = map.addPolyline(flagLineOptions);
        }
	}
}
