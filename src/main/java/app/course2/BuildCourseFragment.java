/*
 * Lists the stored courses under a synthetic "new course" row placed at the current location, and
 * opens editing screens in the f_course container. A tap on the synthetic row makes sure a
 * placeholder course is stored, then opens either a detail screen or a hole builder, depending on
 * whether distance units are locked. A tap on a stored course opens the hole builder, and a long
 * press offers to delete it. The courses list keeps the synthetic row at index 0 so its positions
 * match the adapter's. While detailFragment or editFragment is set, taps are ignored, and
 * updateLocation forwards fixes to that child.
 */
package app.course2;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melnerex.golfcoursebuilder.R;
import com.melnerex.golfcoursebuilder.fragment.CourseLocator;

import java.util.ArrayList;
import java.util.List;

import app.course.Course;
import app.course.CourseStorage;
import app.course.DistanceUnits;
import adapter.CourseListAdapter;

public class BuildCourseFragment extends Fragment implements BackPressHandler {
    private Location location;
    private List<Course> courses;
    private CourseListAdapter courseAdapter;
    private HoleBuilderFragment editFragment;
    private CourseDetailFragment detailFragment;

    /**
     * Looks for an exact name match among the stored courses and treats a null list as having
     * none. Only when no course matches does it store a new course with id 1 at the current
     * location, so location must be non-null here.
     */
    private void addCourseIfMissing(String courseName) {
        List<Course> courses = CourseStorage.loadCourses(getContext());
        boolean found = false;
        if (courses != null) {
            for (int i = 0; i < courses.size(); i++) {
                if (courseName.equals(courses.get(i).getName())) {
                    found = true;
                }
            }
        }
        if (!found) {
            Course course = new Course(1, courseName,
                location.getLatitude(), location.getLongitude(), "");
            CourseStorage.addCourse(getContext(), course);
        }
    }

    private void onCourseClicked(AdapterView<?> adapterView, View view, int i, long l) {
        // A child screen is still open, and taps stay blocked until clearDetailFragment or
        // clearEditFragment resets its reference.
        if (detailFragment != null || editFragment != null) return;
        // The synthetic row is recognised by its name, not by its position, so a stored course
        // carrying the same name would also take this branch.
        if (courses.get(i).getName().equals(getContext().getResources().getString(R.string.new_course))) {
            addCourseIfMissing(getContext().getResources()
                                  .getString(R.string.course_name));
            // Reloading puts the placeholder stored just above into the list, and re-adding the
            // synthetic row at index 0 keeps list positions aligned with the adapter.
            courses = CourseStorage.loadCourses(getContext());
            // The builder edits the stored course, not the synthetic entry added below.
            Course newCourse = null;
            for (int j = 0; j < courses.size(); j++) {
                if (courses.get(j).getName().equals(getContext().getResources()
                                  .getString(R.string.course_name))) {
                    newCourse = courses.get(j);
                    break;
                }
            }
            Course course = new Course(1,
                getContext().getResources().getString(R.string.new_course),
                location.getLatitude(), location.getLongitude(), "");
            courses.add(0, course);
            courseAdapter.setCourses(courses);
            // With units locked the detail screen opens; otherwise the hole builder opens on the
            // placeholder with true as its second argument.
            if (DistanceUnits.isUnitsLocked()) {
                detailFragment = new CourseDetailFragment(getContext());
                detailFragment.setCourse(newCourse);
                FragmentManager fragMan = getParentFragmentManager();
                FragmentTransaction transaction = fragMan.beginTransaction();
                transaction.replace(R.id.f_course, detailFragment);
                transaction.addToBackStack(null);
                transaction.commit();
                // Running the commit at once attaches the child before it receives the location
                // and is activated.
                fragMan.executePendingTransactions();
                detailFragment.updateLocation(location);
                detailFragment.setActive(true);
                // Returning here skips the shared hole-builder transaction at the end of the
                // method.
                return;
            } else {
                editFragment = new HoleBuilderFragment(getContext(), location);
                editFragment.showHole(newCourse, true, false, true);
            }
        } else {
            // A nonzero par on hole 18 opens the builder with false as the second argument; zero
            // opens it with true, as for a new course.
            if (courses.get(i).getHolePar(18) != 0) {
                editFragment = new HoleBuilderFragment(getContext(), location);
                editFragment.showHole(courses.get(i), false, false, true);
            } else {
                editFragment = new HoleBuilderFragment(getContext(), location);
                editFragment.showHole(courses.get(i), true, false, true);
            }
        }
        // Both hole-builder branches share this transaction, replacing the list in f_course and
        // adding a back-stack entry.
        FragmentManager fragMan = getParentFragmentManager();
        FragmentTransaction transaction = fragMan.beginTransaction();
        transaction.replace(R.id.f_course, editFragment);
        transaction.addToBackStack(null);
        transaction.commit();
        fragMan.executePendingTransactions();
        editFragment.updateLocation(location);
        editFragment.setActive(true);
    }

    /**
     * The position i is captured when the dialog is built. After removal the list is reloaded and
     * the synthetic row is put back at index 0, so adapter positions stay aligned.
     */
    private void deleteCourse(int i, DialogInterface dialogInterface, int j) {
        CourseStorage.removeCourse(getContext(), courses.get(i));
        courses = CourseStorage.loadCourses(getContext());
        Course course = new Course(1,
            getContext().getResources().getString(R.string.new_course),
            location.getLatitude(), location.getLongitude(), "");
        courses.add(0, course);
        courseAdapter.setCourses(courses);
    }

    private boolean onCourseLongClicked(AdapterView<?> adapterView, View view, int i, long l) {
        // A long press on the synthetic row shows no dialog. The method still returns true, which
        // consumes the long press, so no click follows it.
        if (!courses.get(i).getName().equals(getContext().getResources().getString(R.string.new_course))) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(courses.get(i).getName());
            builder.setMessage(getContext().getResources()
                                  .getString(R.string.delete_course));
            builder.setNegativeButton(getContext().getResources()
                                         .getString(R.string.no), null);
            builder.setPositiveButton(getContext().getResources()
                                         .getString(R.string.yes),
                (dialogInterface, j) -> deleteCourse(i, dialogInterface, j));
            builder.show();
        }
        return true;
    }

    /**
     * Re-enables taps on the list, as onCourseClicked ignores them while this reference is set.
     */
    public void clearDetailFragment() {
        detailFragment = null;
    }

    /**
     * Re-enables taps on the list, as onCourseClicked ignores them while this reference is set.
     */
    public void clearEditFragment() {
        editFragment = null;
    }

    /**
     * The fix is always stored for later screens. It is forwarded only to the child that matches
     * the units-lock state, the same rule onCourseClicked uses to choose which child to open.
     */
    public void updateLocation(Location location) {
        this.location = location;
        if (!DistanceUnits.isUnitsLocked()) {
            if (editFragment != null) editFragment.updateLocation(this.location);
        } else {
            if (detailFragment != null) detailFragment.updateLocation(this.location);
        }
    }

    @Override
    public boolean onBackPressed() {
        CourseLocator.clearFragments();
        return true;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View v = inflater.inflate(R.layout.build_course, container, false);
        CourseLocator.setBuildFragment(this);
        location = CourseLocator.getLastLocation();
        if (location != null) {
            courses = CourseStorage.loadCourses(getContext());
            // A null result from storage becomes an empty list, so the synthetic row still
            // appears.
            if (courses == null) {
                courses = new ArrayList<>();
            }
            Course course = new Course(1,
                getContext().getResources().getString(R.string.new_course),
                location.getLatitude(), location.getLongitude(), "");
            courses.add(0, course);
            courseAdapter = new CourseListAdapter(getContext(), courses);
            ListView listView = v.findViewById(R.id.listBuild);
            listView.setAdapter(courseAdapter);
            listView.setOnItemClickListener((adapterView, view, i, l) -> onCourseClicked(
                adapterView, view, i, l));
            listView.setOnItemLongClickListener((adapterView, view, i, l) -> onCourseLongClicked(adapterView, view, i, l));
        } else {
            Toast.makeText(getContext(), getResources().getString(R.string.gps_awaiting), Toast.LENGTH_SHORT).show();
        }
        return v;
    }
}
