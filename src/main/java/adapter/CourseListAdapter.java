/*
 * Feeds a ListView one row per course, showing only the course name in the platform's single-line
 * list item. The list can be swapped later through setCourses, which also makes attached views
 * redraw. Item ids are just positions, so an id changes meaning whenever the list is replaced.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import app.course.Course;

/**
 * Lists courses by name.
 */
public class CourseListAdapter extends BaseAdapter {
    private final Context context;
    private List<Course> courses;

    public CourseListAdapter(Context context, List<Course> courses) {
        this.context = context;
        this.courses = courses;
    }

    public void setCourses(List<Course> courses) {
        this.courses = courses;
        // Without this the ListView keeps the old row count and can ask for positions past the end
        // of the new list.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return courses.size();
    }

    @Override
    public Course getItem(int position) {
        return courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when one is given and a row is inflated only otherwise; text1
        // is always overwritten, so a reused row never keeps an earlier name.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).getName());
        return view;
    }
}
