/*
 * Shows the privacy policy read from the Privacy.txt asset in a scrolling TextView, with the
 * toolbar's home arrow returning to the parent activity. readAssetText reshapes the file's line
 * breaks while it reads it.
 */
package com.melnerex.golfcoursebuilder.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import com.melnerex.golfcoursebuilder.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import util.ThemeHelper;

public class PolicyActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_policy);
        ScrollView content = findViewById(R.id.SVpolicy);
        ThemeHelper.styleScrollView(content);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        showPolicyText();
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * Joins the file's lines with no separator, except that a line ending with '.' or ':' gets a
     * line break before it and a line starting with '.' becomes just a line break. For example,
     * the lines "We store", "your scores." and "." give "We store", a break, "your scores.", then
     * two breaks, since "." both ends and starts with a dot.
     */
    public static String readAssetText(Context context, String path) throws IOException
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(path)));

        StringBuilder builder = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            if(line.endsWith(".") || line.endsWith(":")) {
                builder.append(System.getProperty("line.separator"));
            }
            if(line.startsWith("."))
            {
                builder.append(System.getProperty("line.separator"));
                line = "";
            }
            builder.append(line);
        }

        reader.close();

        return builder.toString();
    }

    private void showPolicyText()
    {
        TextView tv = findViewById(R.id.text_policy);
        try
        {
            // On IOException nothing is set, so the TextView keeps the text it was given in the
            // layout.
            tv.setText(readAssetText(this, "Privacy.txt"));
        }
        catch (IOException e)
        {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // Up goes to the parent activity declared for this screen through NavUtils.
        if (id == android.R.id.home)
        {
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


}
