/*
 * Lets a user build a golf course hole by hole on a map: pars for all 18 holes are chosen in a
 * table, then the tee, fairway and flag points of the current hole are taken from location fixes.
 * showHole stores the course and display options and, once the view exists, picks the current hole
 * and refreshes its summary panels and buttons; onCreateView runs the same selection on a freshly
 * inflated layout. A tee, fairway or flag button sets an awaiting flag and starts an animator on
 * that button, and the next usable fix given to updateLocation moves the camera, records that
 * point in the Course and saves it. saveCourse replaces the stored course with a matching name
 * and, for a complete, named course, starts a FormResponseTask.
 */
package app.course2;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.course.Course;
import app.course.CourseStorage;
import z3.FormResponseTask;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.melnerex.golfcoursebuilder.R;
import com.melnerex.golfcoursebuilder.fragment.CourseLocator;

import java.util.List;

/**
 * Fragment holding the per-hole editing state; course must be given through showHole before the
 * view is created, because onCreateView reads course.getName() straight away.
 */
public class HoleBuilderFragment extends Fragment implements BackPressHandler {

    /**
     * Used for storage, resources, inflating rows and loading animators, instead of the fragment's
     * own attached context.
     */
    private final Context context;
    /**
     * Latest location fix; replaced on each updateLocation call and used both to pick the nearest
     * hole and as the point recorded for tee, fairway or flag.
     */
    private Location location;

    /**
     * Set only at the end of onCreateView; showHole with storeOnly false and the setXLocation
     * methods read their panels from it, so they need the view to exist.
     */
    private View rootView;

    /**
     * Both stay null until the map callback in onCreateView runs; updateLocation skips the camera
     * and marker work while map is null.
     */
    private GoogleMap map;
    private ClusterManager<LatLngItem> clusterManager;

    private RelativeLayout parPanel;
    private RelativeLayout mapPanel;
    /**
     * When true, onCreateView builds the par table; otherwise it shows the map panel directly.
     */
    private boolean parTableShown;

    /**
     * False means the current hole is chosen from stored points and distance; true means the next
     * view refresh steps to the following hole.
     */
    private boolean advanceHole;
    /**
     * Hole number 1 to 18 once a hole is shown; it is 0 before the first selection, and
     * updateLocation does nothing but store the fix while it is 0.
     */
    private int currentHole;
    private Course course;
    private ImageButton teeButton;
    private ImageButton fairwayButton;
    private ImageButton flagButton;
    private Animator teeAnimator;
    private Animator fairwayAnimator;
    private Animator flagAnimator;
    /**
     * At most one of these is consumed per location fix, in the order tee, fairway, flag, because
     * updateLocation tests them with else-if.
     */
    private boolean awaitingTee;
    private boolean awaitingFairway;
    private boolean awaitingFlag;

    /**
     * The course is not set here; showHole supplies it, for example with storeOnly true before the
     * fragment is shown.
     */
    public HoleBuilderFragment(Context context, Location location) {
        this.context = context;
        this.location = location;
    }

    /**
     * Looks up the stored course whose name equals the current course's name, renames the current
     * course to name and writes it into that slot. When no stored course matches, or storage
     * returns null, nothing is written and no form task starts.
     */
    private void saveCourse(String name) {
        List<Course> courseList = CourseStorage.loadCourses(context);
        boolean found = false;
        if (courseList != null) {
            for (int i = 0; i < courseList.size(); i++) {
                // Compares against the old name, so a rename still finds the stored entry: typing
                // "North" over a stored "Course" finds "Course", then stores the course as
                // "North".
                if (course.getName().equals(courseList.get(i).getName())) {
                    course.setName(name);
                    courseList.set(i, course);
                    found = true;
                    break;
                }
            }
        }
        if (found) {
            CourseStorage.saveCourses(context, courseList);
            // The form task starts only when the course no longer carries the default course_name
            // string and the course reports itself complete.
            if (!course.getName().equals(context.getResources().getString(R.string.course_name)) &&
                course.isComplete()) {
                // Arguments passed in order: endpoint address, course name, latitude, longitude
                // and the serialized holes.
                new FormResponseTask().execute("https://docs.google.com/forms/d/FORM_ID/formResponse",
                        course.getName(),
                        String.valueOf(course.getLatitude()),
                        String.valueOf(course.getLongitude()),
                        course.serializeHoles());
            }
        }
    }

    /**
     * Adds one row per hole, 1 to 18, each tagged with its hole number and wired to onParChosen;
     * holeNumber is copied into a final local so each listener keeps its own hole.
     */
    private void populateParTable(View v, TextView courseNameView) {
        TableLayout parTable = v.findViewById(R.id.par_table);
        for (int i = 1; i <= 18; i++) {
            View row = View.inflate(context, R.layout.row_par, null);
            row.setTag(i);
            TextView holeNumberView = row.findViewById(R.id.holeNumber);
            holeNumberView.setText("   " + i);
            final int holeNumber = i;
            RadioGroup holePar = row.findViewById(R.id.parChoice);
            holePar.setOnCheckedChangeListener((group, checkedId) -> onParChosen(holeNumber, row, courseNameView, v, group, checkedId));
            parTable.addView(row);
        }
    }

    /**
     * Records par 3, 4 or 5 for the hole and darkens its row; an unknown checked id leaves the par
     * unchanged but still darkens the row. When all 18 holes have a par, it saves under the typed
     * name, swaps the par panel for the map and refreshes the par text of the current hole.
     */
    private void onParChosen(final int holeNumber, View row, TextView courseNameView, View v, RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.par3Choice:
                course.setHolePar(holeNumber, 3);
                break;
            case R.id.par4Choice:
                course.setHolePar(holeNumber, 4);
                break;
            case R.id.par5Choice:
                course.setHolePar(holeNumber, 5);
                break;
        }
        row.setBackgroundColor(Color.DKGRAY);
        if (isCourseComplete()) {
            saveCourse(String.valueOf(courseNameView.getText()));
            parPanel.setVisibility(View.INVISIBLE);
            // Pushes the stored fix through updateLocation now that the map panel is about to
            // show, so the camera and any awaiting capture run.
            updateLocation(location);
            RelativeLayout info = v.findViewById(R.id.holeSynthesis);
            // This local is the par box inside the hole summary (child 1), not the parPanel field
            // that holds the whole par table.
            RelativeLayout parPanel = (RelativeLayout) info.getChildAt(1);
            TextView parHole = (TextView) parPanel.getChildAt(0);
            parHole.setText("Par " + course.getHolePar(currentHole));
            teeButton.setVisibility(View.VISIBLE);
            mapPanel.setVisibility(View.VISIBLE);
        }
    }

    private boolean onCourseNameKey(TextView view, View v, int keyCode, KeyEvent event) {
        // Save the course name when Enter is pressed, once: on key down, not again on key up
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            saveCourse(view.getText().toString());
        }
        // Returning false leaves the key event to the text view's own handling as well.
        return false;
    }

    /**
     * Marks that the next usable fix is the tee of the current hole and restarts the awaiting
     * animation on the tee button; any previous tee animator is cancelled first so only one runs.
     * animateFairway and animateFlag below do the same for their buttons.
     */
    private void animateTee(View v) {
        awaitingTee = true;
        if (teeAnimator != null) teeAnimator.cancel();
        teeAnimator = AnimatorInflater.loadAnimator(context, R.animator.awaiting_location);
        teeAnimator.setTarget(teeButton);
        teeAnimator.start();
    }

    private void animateFairway(View v) {
        awaitingFairway = true;
        if (fairwayAnimator != null) fairwayAnimator.cancel();
        fairwayAnimator = AnimatorInflater.loadAnimator(context, R.animator.awaiting_location);
        fairwayAnimator.setTarget(fairwayButton);
        fairwayAnimator.start();
    }

    private void animateFlag(View v) {
        awaitingFlag = true;
        if (flagAnimator != null) flagAnimator.cancel();
        flagAnimator = AnimatorInflater.loadAnimator(context, R.animator.awaiting_location);
        flagAnimator.setTarget(flagButton);
        flagAnimator.start();
    }

    /**
     * Steps to the next hole through showHole with advance true, keeping the current course.
     */
    private void advanceToNextHole(View v) {
        showHole(course, false, true, false);
    }

    /**
     * Handlers wired by showHole; each behaves as the matching animate method, setting its
     * awaiting flag and restarting its button's animator.
     */
    private void onTeeButtonClicked(View view) {
        awaitingTee = true;
        if (teeAnimator != null) teeAnimator.cancel();
        teeAnimator = AnimatorInflater.loadAnimator(context, R.animator.awaiting_location);
        teeAnimator.setTarget(teeButton);
        teeAnimator.start();
    }
    private void onFairwayButtonClicked(View view) {
        awaitingFairway = true;
        if (fairwayAnimator != null) fairwayAnimator.cancel();
        fairwayAnimator = AnimatorInflater.loadAnimator(context, R.animator.awaiting_location);
        fairwayAnimator.setTarget(fairwayButton);
        fairwayAnimator.start();
    }

    private void onFlagButtonClicked(View view) {
        awaitingFlag = true;
        if (flagAnimator != null) flagAnimator.cancel();
        flagAnimator = AnimatorInflater.loadAnimator(context, R.animator.awaiting_location);
        flagAnimator.setTarget(flagButton);
        flagAnimator.start();
    }

    /**
     * Uses the course captured when the listener was wired by showHole.
     */
    private void onNextHoleClicked(Course course, View view) {
        showHole(course, false, true, false);
    }

    /**
     * Shows the drawable for currentHole; the default branch covers hole 1 and also any value
     * outside 2 to 18, such as 0.
     */
    private void showHoleNumberImage(View v) {
        ImageView holeNumberView = v.findViewById(R.id.holeNumber);
        switch (currentHole) {
            default:
                holeNumberView.setImageResource(R.drawable.number1);
                break;
            case 2:
                holeNumberView.setImageResource(R.drawable.number2);
                break;
            case 3:
                holeNumberView.setImageResource(R.drawable.number3);
                break;
            case 4:
                holeNumberView.setImageResource(R.drawable.number4);
                break;
            case 5:
                holeNumberView.setImageResource(R.drawable.number5);
                break;
            case 6:
                holeNumberView.setImageResource(R.drawable.number6);
                break;
            case 7:
                holeNumberView.setImageResource(R.drawable.number7);
                break;
            case 8:
                holeNumberView.setImageResource(R.drawable.number8);
                break;
            case 9:
                holeNumberView.setImageResource(R.drawable.number9);
                break;
            case 10:
                holeNumberView.setImageResource(R.drawable.number10);
                break;
            case 11:
                holeNumberView.setImageResource(R.drawable.number11);
                break;
            case 12:
                holeNumberView.setImageResource(R.drawable.number12);
                break;
            case 13:
                holeNumberView.setImageResource(R.drawable.number13);
                break;
            case 14:
                holeNumberView.setImageResource(R.drawable.number14);
                break;
            case 15:
                holeNumberView.setImageResource(R.drawable.number15);
                break;
            case 16:
                holeNumberView.setImageResource(R.drawable.number16);
                break;
            case 17:
                holeNumberView.setImageResource(R.drawable.number17);
                break;
            case 18:
                holeNumberView.setImageResource(R.drawable.number18);
                break;
        }
    }

    /**
     * A par of 0 marks a hole not yet set, so the course counts as complete only when all 18 holes
     * have a non-zero par.
     */
    private boolean isCourseComplete() {
        for (int i = 1; i <= 18; i++) {
            if (course.getHolePar(i) == 0) {
                return false;
            }
        }
        return true;
    }

    @SuppressLint("SetTextI18n")
    private void setFairwayLocation(int currentHole) {
        course.setHoleFairway(currentHole, location.getLatitude(), location.getLongitude());
        RelativeLayout info = rootView.findViewById(R.id.holeSynthesis);
        RelativeLayout fairwayPanel = (RelativeLayout) info.getChildAt(3);
        TextView fairway = (TextView) fairwayPanel.getChildAt(0);
        fairway.setText(context.getResources().getString(R.string.fairway_location) + "\n" +
                (float) course.getHoleFairway(currentHole).latitude + " / " +
                (float) course.getHoleFairway(currentHole).longitude);
        saveCourse(course.getName());
    }

    @SuppressLint("SetTextI18n")
    private void setFlagLocation(int currentHole) {
        course.setHoleFlag(currentHole, location.getLatitude(), location.getLongitude());
        RelativeLayout info = rootView.findViewById(R.id.holeSynthesis);
        RelativeLayout flagPanel = (RelativeLayout) info.getChildAt(4);
        TextView flag = (TextView) flagPanel.getChildAt(0);
        flag.setText(context.getResources().getString(R.string.flag_location) + "\n" +
                (float) course.getHoleFlag(currentHole).latitude + " / " +
                (float) course.getHoleFlag(currentHole).longitude);
        saveCourse(course.getName());
    }

    @SuppressLint("SetTextI18n")
    private void setTeeLocation(int currentHole) {
        course.setHoleTee(currentHole, location.getLatitude(), location.getLongitude());
        RelativeLayout info = rootView.findViewById(R.id.holeSynthesis);
        RelativeLayout teePanel = (RelativeLayout) info.getChildAt(2);
        TextView tee = (TextView) teePanel.getChildAt(0);
        tee.setText(context.getResources().getString(R.string.tee_location) + "\n" +
                (float) course.getHoleTee(currentHole).latitude + " / " +
                (float) course.getHoleTee(currentHole).longitude);
        saveCourse(course.getName());
    }

    @Override
    public boolean onBackPressed() {
        // Calls CourseLocator.clearEditFragmentIfAlive and returns true for every back press.
        CourseLocator.clearEditFragmentIfAlive();
        return true;
    }

    public void setActive(boolean active) {
    }

    @SuppressLint("SetTextI18n")
    public void showHole(Course course, boolean parTableShown, boolean advance, boolean storeOnly) {
        this.course = course;
        this.parTableShown = parTableShown;
        this.advanceHole = advance;
        // When storeOnly is true, only the fields above are stored and no view is
        // refreshed.
        if(!storeOnly) {
            // Hole choice: walk holes 1 to 18 and stop at the first hole whose tee or flag has a
            // zero coordinate, or the first fully set hole whose tee lies within 30 metres of the
            // fix. Example: holes 1 to 3 fully set with tee 2 at 12 m gives hole 2; if no tee is
            // near and hole 4 lacks a flag, hole 4; if all 18 are set and none is near, hole 1
            // stays.
            if (!advance) {
                currentHole = 1;
                for (int i = 1; i <= 18; i++) {
                    if (course.getHoleTee(i).latitude != 0 && course.getHoleTee(i).longitude != 0 &&
                        course.getHoleFlag(i).latitude != 0 && course.getHoleFlag(i).longitude != 0) {
                        Location tee = new Location("Hole");
                        tee.setLatitude(course.getHoleTee(i).latitude);
                        tee.setLongitude(course.getHoleTee(i).longitude);
                        if (!(location.distanceTo(tee) < 30))
                            continue;
                        else {
                            currentHole = i;
                            break;
                        }
                    } else {
                        currentHole = i;
                        break;
                    }
                }
            } else {
                // Advancing wraps around, so hole 18 is followed by hole 1.
                if (++currentHole > 18)
                    currentHole = 1;
            }
            showHoleNumberImage(rootView);
            // The summary children are read by position: 1 par, 2 tee, 3 fairway, 4 flag, each
            // holding its text view as child 0.
            RelativeLayout info = rootView.findViewById(R.id.holeSynthesis);
            RelativeLayout parPanel = (RelativeLayout) info.getChildAt(1);
            TextView parHole = (TextView) parPanel.getChildAt(0);
            parHole.setText("Par " + course.getHolePar(currentHole));
            RelativeLayout teePanel = (RelativeLayout) info.getChildAt(2);
            TextView teeHole = (TextView) teePanel.getChildAt(0);
            teeHole.setText(context.getResources().getString(R.string.tee_location) + "\n" +
                    (float) course.getHoleTee(currentHole).latitude + " / " +
                    (float) course.getHoleTee(currentHole).longitude);
            RelativeLayout fairwayPanel = (RelativeLayout) info.getChildAt(3);
            TextView fairwayHole = (TextView) fairwayPanel.getChildAt(0);
            fairwayHole.setText(context.getResources().getString(R.string.fairway_location) + "\n" +
                    (float) course.getHoleFairway(currentHole).latitude + " / " +
                    (float) course.getHoleFairway(currentHole).longitude);
            RelativeLayout flagPanel = (RelativeLayout) info.getChildAt(4);
            TextView flagHole = (TextView) flagPanel.getChildAt(0);
            flagHole.setText(context.getResources().getString(R.string.flag_location) + "\n" +
                    (float) course.getHoleFlag(currentHole).latitude + " / " +
                    (float) course.getHoleFlag(currentHole).longitude);
            teeButton = rootView.findViewById(R.id.buttonTee);
            // Tee capture is offered only once the hole has a par.
            if (course.getHolePar(currentHole) == 0)
                teeButton.setVisibility(View.INVISIBLE);
            else
                teeButton.setVisibility(View.VISIBLE);
            teeButton.setOnClickListener(this::onTeeButtonClicked);
            fairwayButton = rootView.findViewById(R.id.buttonFairway);
            flagButton = rootView.findViewById(R.id.buttonFlag);
            // Fairway and flag capture are offered only after the tee has a non-zero latitude.
            if (course.getHoleTee(currentHole).latitude == 0) {
                flagButton.setVisibility(View.INVISIBLE);
                fairwayButton.setVisibility(View.INVISIBLE);
            } else {
                flagButton.setVisibility(View.VISIBLE);
                fairwayButton.setVisibility(View.VISIBLE);
            }
            fairwayButton.setOnClickListener(this::onFairwayButtonClicked);
            flagButton.setOnClickListener(this::onFlagButtonClicked);
            ImageButton nextHole = rootView.findViewById(R.id.manualButtonNextTee);
            // The next-hole button shows only once hole 18 has a par, which, given how pars are
            // entered, means the par table was filled to its end.
            if (course.getHolePar(18) != 0) {
                nextHole.setVisibility(View.VISIBLE);
            } else {
                nextHole.setVisibility(View.INVISIBLE);
            }
            nextHole.setOnClickListener(v -> onNextHoleClicked(course, v));
        }
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.build_hole, container, false);

        TextView courseNameView = view.findViewById(R.id.manualCourseName);
        courseNameView.setText(course.getName());
        // Enter in the course name field saves the course under the typed name.
        courseNameView.setOnKeyListener((view1, keyCode, event) -> onCourseNameKey(courseNameView, view1, keyCode, event));

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.manualMapFragment);
        mapFragment.getMapAsync(
                new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap readyMap) {
                    map = readyMap;
                    UiSettings settings = map.getUiSettings();
                    settings.setCompassEnabled(false);
                    settings.setMapToolbarEnabled(false);
                    settings.setZoomControlsEnabled(false);
                    map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    clusterManager = new ClusterManager<>(context, map);
                    clusterManager.setRenderer(new ItemRenderer(context, map, clusterManager));
                    map.setOnCameraIdleListener(clusterManager);
                    updateLocation(location);
                }
            });

        parPanel = view.findViewById(R.id.manualDefPar);
        mapPanel = view.findViewById(R.id.manualDefMap);
        if (parTableShown) {
            populateParTable(view, courseNameView);
        } else {
            parPanel.setVisibility(View.INVISIBLE);
            // Runs before currentHole is chosen below; while currentHole is still 0 this call only
            // stores the fix.
            updateLocation(location);
            mapPanel.setVisibility(View.VISIBLE);
        }

        // Same hole selection and wrap-around as in showHole, since showHole cannot refresh until
        // rootView exists.
        if (!advanceHole) {
            currentHole = 1;
            for (int i = 1; i <= 18; i++) {
                if (course.getHoleTee(i).latitude != 0 && course.getHoleTee(i).longitude != 0 &&
                    course.getHoleFlag(i).latitude != 0 && course.getHoleFlag(i).longitude != 0) {
                    Location tee = new Location("Hole");
                    tee.setLatitude(course.getHoleTee(i).latitude);
                    tee.setLongitude(course.getHoleTee(i).longitude);
                    if (!(location.distanceTo(tee) < 30))
                        continue;
                    else {
                        currentHole = i;
                        break;
                    }
                } else {
                    currentHole = i;
                    break;
                }
            }
        } else {
            if (++currentHole > 18)
                currentHole = 1;
        }
        showHoleNumberImage(view);
        RelativeLayout info = view.findViewById(R.id.holeSynthesis);
        RelativeLayout parPanel = (RelativeLayout) info.getChildAt(1);
        TextView parHole = (TextView) parPanel.getChildAt(0);
        parHole.setText("Par " + course.getHolePar(currentHole));
        RelativeLayout teePanel = (RelativeLayout) info.getChildAt(2);
        TextView teeHole = (TextView) teePanel.getChildAt(0);
        teeHole.setText(context.getResources().getString(R.string.tee_location) + "\n" +
                (float) course.getHoleTee(currentHole).latitude + " / " +
                (float) course.getHoleTee(currentHole).longitude);
        RelativeLayout fairwayPanel = (RelativeLayout) info.getChildAt(3);
        TextView fairwayHole = (TextView) fairwayPanel.getChildAt(0);
        fairwayHole.setText(context.getResources().getString(R.string.fairway_location) + "\n" +
                (float) course.getHoleFairway(currentHole).latitude + " / " +
                (float) course.getHoleFairway(currentHole).longitude);
        RelativeLayout flagPanel = (RelativeLayout) info.getChildAt(4);
        TextView flagHole = (TextView) flagPanel.getChildAt(0);
        flagHole.setText(context.getResources().getString(R.string.flag_location) + "\n" +
                (float) course.getHoleFlag(currentHole).latitude + " / " +
                (float) course.getHoleFlag(currentHole).longitude);
        teeButton = view.findViewById(R.id.buttonTee);
        if(course.getHolePar(currentHole) == 0)
            teeButton.setVisibility(View.INVISIBLE);
        else
            teeButton.setVisibility(View.VISIBLE);
        // Buttons here are wired to the animate methods, which behave the same as the click
        // handlers that showHole wires.
        teeButton.setOnClickListener(this::animateTee);
        fairwayButton = view.findViewById(R.id.buttonFairway);
        flagButton = view.findViewById(R.id.buttonFlag);
        if(course.getHoleTee(currentHole).latitude == 0) {
            flagButton.setVisibility(View.INVISIBLE);
            fairwayButton.setVisibility(View.INVISIBLE);
        } else {
            flagButton.setVisibility(View.VISIBLE);
            fairwayButton.setVisibility(View.VISIBLE);
        }
        fairwayButton.setOnClickListener(this::animateFairway);
        flagButton.setOnClickListener(this::animateFlag);
        ImageButton nextHole = view.findViewById(R.id.manualButtonNextTee);
        if(course.getHolePar(18) != 0) {
            nextHole.setVisibility(View.VISIBLE);
        } else {
            nextHole.setVisibility(View.INVISIBLE);
        }
        nextHole.setOnClickListener(this::advanceToNextHole);

        rootView = view;
        return view;
    }

    /**
     * Stores the fix and acts only when it has non-zero latitude and longitude, a course is set
     * and a hole is selected. It then follows the user on the map and completes at most one
     * pending capture.
     */
    public void updateLocation(Location l) {
        this.location = l;
        if(location != null && location.getLatitude() != 0 && location.getLongitude() != 0
            && course!= null && currentHole != 0) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());

            //Follow me
            if (map != null) {
                LatLngItem locationItem = new LatLngItem(latLng.latitude, latLng.longitude);
                clusterManager.addItem(locationItem);
                clusterManager.cluster();
                // Keeps the user's zoom unless it is below 10, which jumps to 19: zoom 4 becomes
                // 19, zoom 16 stays 16. Bearing is kept and tilt reset to 0.
                float currentZoomLevel = map.getCameraPosition().zoom < 10 ? 19 : map.getCameraPosition().zoom;
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(latLng) // Center Set
                        .zoom(currentZoomLevel) // Zoom
                        .bearing(map.getCameraPosition().bearing)
                        .tilt(0)
                        .build();
                map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }

            // A tee capture also reveals the fairway and flag buttons, since they were hidden
            // while the tee was unset.
            if (awaitingTee) {
                awaitingTee = false;
                teeAnimator.cancel();
                setTeeLocation(currentHole);
                fairwayButton.setVisibility(View.VISIBLE);
                flagButton.setVisibility(View.VISIBLE);
            }
            else if (awaitingFairway) {
                awaitingFairway = false;
                fairwayAnimator.cancel();
                setFairwayLocation(currentHole);
            }
            else if (awaitingFlag) {
                awaitingFlag = false;
                setFlagLocation(currentHole);
                flagAnimator.cancel();
                // After the flag is taken, the hole is chosen again from scratch with advance
                // false, so the shown hole follows the stored points and the current distance.
                showHole(course, false, false, false);
            }
        }
    }

    /**
     * Cluster item with a fixed position, one per location fix added to the map.
     */
    static class LatLngItem implements ClusterItem {
        private final LatLng position;

        LatLngItem(double latitude, double longitude) {
            this.position = new LatLng(latitude, longitude);
        }

        @Override
        public LatLng getPosition() {
            return position;
        }
    }

    /**
     * Draws each unclustered item with the current_location icon instead of the default marker.
     */
    private class ItemRenderer extends DefaultClusterRenderer<LatLngItem> {

        public ItemRenderer(Context context, GoogleMap map, ClusterManager<LatLngItem> clusterManager) {
            super(context, map, clusterManager);
        }

        @Override
        protected void onBeforeClusterItemRendered(LatLngItem item, MarkerOptions markerOptions) {
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.current_location));
        }
    }
}
