/*
 * Displays one course's name, coordinates and distance from the latest location. It redraws
 * whenever the course or the location is set, and again when its view is created. The setters may
 * run before the view exists, so showCourse returns quietly until there is both a view and a
 * course, and onCreateView calls it again so that earlier values appear. A back press clears the
 * detail screen through CourseLocator and reports the key as handled.
 */
package app.course2;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melnerex.golfcoursebuilder.R;
import com.melnerex.golfcoursebuilder.fragment.CourseLocator;

import app.course.Course;
import app.course.DistanceUnits;

/**
 * Shows a course's name, its coordinates and its distance from the last fix.
 */
public class CourseDetailFragment extends Fragment implements BackPressHandler {
    private Course course;
    private Location location;
    private View rootView;

    public CourseDetailFragment(Context context) {
    }

    public void setCourse(Course course) {
        this.course = course;
        showCourse();
    }

    public void updateLocation(Location location) {
        this.location = location;
        showCourse();
    }

    public void setActive(boolean active) {
    }

    private void showCourse() {
        // Either one may be missing: the setters can run before onCreateView, and onCreateView can
        // run before any course is set.
        if (rootView == null || course == null) return;
        ((TextView) rootView.findViewById(R.id.detailName)).setText(course.getName());
        ((TextView) rootView.findViewById(R.id.detailCoordinates)).setText(
                (float) course.getLatitude() + " / " + (float) course.getLongitude());
        // Without a fix the distance text is left as it was.
        if (location != null) {
            // An empty provider name is enough here, because this Location only carries the
            // course's coordinates for distanceTo.
            Location courseLocation = new Location("");
            courseLocation.setLatitude(course.getLatitude());
            courseLocation.setLongitude(course.getLongitude());
            // distanceTo measures in metres, convertDistance turns that into the chosen unit, and
            // the int cast truncates. For example, 111.2 becomes 111.
            int distance = (int) DistanceUnits.convertDistance(location.distanceTo(courseLocation));
            ((TextView) rootView.findViewById(R.id.detailDistance)).setText(distance
                    + (DistanceUnits.getUnit() == DistanceUnits.DistanceUnit.meter ? " m" : " Y"));
        }
    }

    @Override
    public boolean onBackPressed() {
        // The detail screen is cleared before true is returned, so it is already gone when the
        // caller pops its entry.
        CourseLocator.clearDetailFragmentIfAlive();
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.course_detail, container, false);
        showCourse();
        return rootView;
    }
}
