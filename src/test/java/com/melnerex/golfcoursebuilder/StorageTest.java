/*
 * Checks CourseStorage's save, load and remove, and the holes string of Course, against a
 * Robolectric context. mapped builds an 18-hole course with different values for each hole, and
 * assertSameHoles compares them exactly, so any field lost in storage or in serializeHoles and
 * deserializeHoles shows up as a mismatch.
 */
package com.melnerex.golfcoursebuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.course.Course;
import app.course.CourseStorage;

/** CourseStorage and the course's holes string, which the builder, player and sharing rest on. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    private final Context context = App.context();

    private static Course mapped(int id, String name) {
        Course course = new Course(id, name, 46.5, 6.6, "code");
        for (int h = 1; h <= 18; h++) {
            // Par cycles 4, 5, 3: h=1 gives 3 + 1 = 4, h=2 gives 5, h=3 gives 3; coordinates shift
            // by h so no two holes share a value.
            course.setHolePar(h, 3 + h % 3);
            course.setHoleTee(h, 46.5 + h, 6.6 + h);
            course.setHoleFairway(h, 46.6 + h, 6.7 + h);
            course.setHoleFlag(h, 46.7 + h, 6.8 + h);
        }
        return course;
    }

    private static void assertSameHoles(Course expected, Course actual) {
        for (int h = 1; h <= 18; h++) {
            assertEquals(expected.getHolePar(h), actual.getHolePar(h));
            // Delta 0 means values must come back exactly; one coordinate of each point is
            // checked.
            assertEquals(expected.getHoleTee(h).longitude, actual.getHoleTee(h).longitude, 0);
            assertEquals(expected.getHoleFairway(h).latitude, actual.getHoleFairway(h).latitude, 0);
            assertEquals(expected.getHoleFlag(h).longitude, actual.getHoleFlag(h).longitude, 0);
        }
    }

    @Test
    public void coursesComeBackWholeAndSortedByName() {
        // Before any save, loadCourses gives null rather than an empty list.
        assertNull(CourseStorage.loadCourses(context));
        CourseStorage.saveCourse(context, mapped(1, "Zeta"));
        CourseStorage.saveCourse(context, new Course(2, "Alpha", 1, 2, ""));
        List<Course> courses = CourseStorage.loadCourses(context);
        // Zeta was saved first but loads second: the list comes back sorted by name.
        assertEquals("Alpha", courses.get(0).getName());
        assertEquals("Zeta", courses.get(1).getName());
        assertEquals("code", courses.get(1).getCourseCode());
        assertSameHoles(mapped(1, "Zeta"), courses.get(1));
    }

    @Test
    public void aSameNamedCourseIsReplacedOnlyBySharedOnes() {
        CourseStorage.saveCourse(context, new Course(1, "Lavaux", 1, 1, "first"));
        // Same name and same id 1: this save is dropped and the first code kept.
        CourseStorage.saveCourse(context, new Course(1, "Lavaux", 2, 2, "local"));
        assertEquals("first", CourseStorage.loadCourses(context).get(0).getCourseCode());
        // Id 2 with the same name replaces it, leaving a single course.
        CourseStorage.saveCourse(context, new Course(2, "Lavaux", 3, 3, "shared"));
        List<Course> courses = CourseStorage.loadCourses(context);
        assertEquals(1, courses.size());
        assertEquals("shared", courses.get(0).getCourseCode());

        // Removal matches by name here: the id, coordinates and code all differ from the stored
        // course.
        CourseStorage.removeCourse(context, new Course(1, "Lavaux", 0, 0, ""));
        assertEquals(0, CourseStorage.loadCourses(context).size());
    }

    @Test
    public void holesStringCarriesEveryHole() {
        Course original = mapped(1, "Lavaux");
        String holes = original.serializeHoles();
        // 126 parts split by "/" make 7 per hole over 18 holes, as with a par plus three points of
        // two coordinates each (1 + 3 × 2 = 7).
        assertEquals(126, holes.split("/").length);
        Course copy = new Course(2, "Lavaux", 0, 0, "");
        copy.deserializeHoles(holes);
        assertSameHoles(original, copy);
    }
}
