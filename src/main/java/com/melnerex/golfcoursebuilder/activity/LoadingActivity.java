/*
 * Splash screen whose progress is driven only by a Timer: every 30 ms a tick raises the bar and
 * the percentage label by one, and once progress reaches 100 it opens MainActivity and finishes
 * itself. The timer stops either at that point or when the activity is destroyed.
 */
package com.melnerex.golfcoursebuilder.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melnerex.golfcoursebuilder.R;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingActivity extends AppCompatActivity
{
    private ProgressBar progressBar;
    private int progress = 0;
    private Timer timer;
    private boolean started = false;
    TextView progressText;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_loading);

        progressBar = findViewById(R.id.progressBar);
        progressBar.setProgress(0);
        progressText = findViewById(R.id.textView);
        progressText.setText("");

        timer = new Timer();
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                // Progress values 0 through 99 each get one tick, so the hand-off happens about 3
                // seconds after onCreate; the tick that sees 100 ends the splash.
                if (progress < 100)
                {
                    // TimerTask runs on the timer's background thread, so the TextView update is
                    // posted to the UI thread.
                    runOnUiThread(this::updateProgressText);
                    progressBar.setProgress(progress);
                    progress++;
                }
                else
                {
                    // Cancelling before starting MainActivity keeps any later tick from launching
                    // it a second time.
                    timer.cancel();

                    Intent intent = new Intent(LoadingActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }

            private void updateProgressText()
            {
                progressText.setText(progress + "%");
            }
        }, 0, 30);
        this.started = true;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (this.started)
            timer.cancel();
        timer.purge();
    }

}
