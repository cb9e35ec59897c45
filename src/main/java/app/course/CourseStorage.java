/*
 * Persists the list of courses as one JSON array, written with Gson under the key MyCourse of a
 * private SharedPreferences file. Each changing method loads the whole list, edits it in memory
 * and writes the whole list back through saveCourses. Entries are matched by name, not by the id
 * that equals uses.
 */
package app.course;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.google.gson.Gson;

public class CourseStorage {

    /**
     * Appends without checking for an existing name, so duplicates are possible; saveCourse and
     * removeCourse then act only on the first match in name order.
     */
    public static void addCourse(Context c, Course course) {

        List<Course> courses = loadCourses(c);
        if (courses == null) {
            courses = new ArrayList<Course>();
        }
        courses.add(course);
        saveCourses(c, courses);
    }

    public static void saveCourse(Context c, Course course){

        List<Course> courses = loadCourses(c);
        boolean found = false;
        int index = 0;
        if (courses != null) {
            for (Course s : courses) {

                if (s.getName().equals(course.getName())) {
                    // we found it
                    found = true;
                    break;
                }
                index += 1;
            }
            if (found) {
                // A stored course with the same name keeps its data unless the new one has id 2;
                // either way the list is written back.
                if (course.getId() == 2) // an existing course is only replaced when its id is 2
                    courses.set(index, course);
            } else { // if it is a new course, just save it
                courses.add(course);
            }
        } else { // if no courses stored yet:
            courses = new ArrayList<Course>();
            courses.add(course);
        }
        saveCourses(c, courses);
    }

    // Loads the stored courses sorted by name, or null if none were stored
    public static ArrayList<Course> loadCourses(Context c) {

        SharedPreferences loader = c.getSharedPreferences("MY_COURSE_DATABASE", Context.MODE_PRIVATE);
        String coursesJSON;
        ArrayList<Course> result = null;

        if (loader.contains("MyCourse")){
            coursesJSON = loader.getString("MyCourse", null);
            Gson gson = new Gson();
            // Gson builds each Course through its no-argument constructor and fills the fields,
            // including the hole array, from the JSON.
            List<Course> coursesList = Arrays.asList(gson.fromJson(coursesJSON, Course[].class));
            result = new ArrayList<Course>(coursesList);
        }
        if (result != null) {
            // The sort runs on every load, so the index found by saveCourse and removeCourse is a
            // position in name order.
            Collections.sort(result,
                    (coord1, coord2) ->
                            compareByName(coord1, coord2));
        }
        return result;
    }

    private static int compareByName(Course one, Course two) {
        return one.getName().compareTo(two.getName());
    }

    public static void removeCourse(Context c, Course course) {

        ArrayList<Course> courses = loadCourses(c);
        boolean found = false;
        int index = 0;
        if (courses != null) {
            for (Course s : courses) {

                if (s.getName().equals(course.getName())) {
                    // we found it
                    found = true;
                    break;
                }
                index += 1;
            }
            if (found) {
                courses.remove(index);
            }
            // Nothing is written when no courses are stored, so removing from an empty store
            // leaves the key absent.
            saveCourses(c, courses);
        }
    }

    public static void saveCourses(Context c, List<Course> courses) {

        SharedPreferences saver = c.getSharedPreferences("MY_COURSE_DATABASE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = saver.edit();

        Gson gson = new Gson();
        String json = gson.toJson(courses);

        editor.putString("MyCourse", json);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following loadCourses already sees the new list.
        editor.apply();
    }

}
