/*
 * Runs a full calibration in mode 1 behind a start button, showing progress in a donut view, and
 * finishes with RESULT_OK on completion or RESULT_CANCELED with an "error_code" extra on error or
 * back press. The button stays hidden during a run until progress reaches 60, then comes back as a
 * stop button so the user can end early; at 100 the manager is told to end without user action.
 * mIsStarted marks a running session: onPause cancels it and onResume restarts it from the
 * beginning.
 */
package com.selrolix.calibration;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selrolix.SelroLix;
import com.selrolix.SelroLixError;
import com.selrolix.ProgressCallback;
import com.selrolix.itouchbase.R;
import com.github.lzyzsd.circleprogress.DonutProgress;

public class FullCalibrationActivity extends AppCompatActivity {

    private Vibrator mVibrator;
    /**
     * mIsStarted is true from start until the run is ended; mIsEnough records that the stop button
     * has already been offered in this run.
     */
    private boolean mIsStarted, mIsEnough;
    private TextView mCalibText;
    private Button mButton;
    private Toolbar mToolbar;
    private DonutProgress mProgress;

    private ProgressCallback calibrationProgress = new ProgressCallback() {

        public void onCompleted() {
            mVibrator.vibrate(500);
            Intent output = new Intent();
            setResult(RESULT_OK, output);
            finish();
        }

        public void onProgress(int value) {
            // The 100 check comes first, so a jump from 50 straight to 100 ends the run without
            // ever showing the stop button; clearing mIsStarted keeps endCalibration from being
            // requested twice.
            if (value >= 100 && mIsStarted) { // Full completed
                mIsStarted = false;
                SelroLix.getCalibrationManager().endCalibration();
            } else if (value >= 60 && !mIsEnough) {
                calibrationCanStop();
                mIsEnough = true;
            }
            // The donut is updated on every report, whichever branch ran.
            mProgress.setProgress(value);
        }

        public void onError(SelroLixError error) {
            mVibrator.vibrate(500);
            Intent output = new Intent();
            output.putExtra("error_code", error.getCode());
            setResult(RESULT_CANCELED, output);
            finish();
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_calibration);
        mProgress = (DonutProgress) findViewById(R.id.calib_progress);
        mProgress.setProgress(0);
        mProgress.setMax(100);
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        mIsStarted = false;
        mIsEnough = false;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        mCalibText = (TextView) findViewById(R.id.textView);
        // Instructions followed by the start prompt; startFullCalibration later replaces this with
        // the instructions alone.
        mCalibText.setText("");
        mCalibText.append(getString(R.string.calib_instructions));
        mCalibText.append(getString(R.string.press_start));

        mButton = (Button) findViewById(R.id.btnCalibration);
        mButton.setText(R.string.start);
        // One button serves both roles: this start listener is swapped for the stop listener in
        // calibrationCanStop.
        mButton.setOnClickListener(onStartClickListener);
    }

    private View.OnClickListener onStartClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startFullCalibration();
        }
    };

    private View.OnClickListener onStopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            stopFullCalibration();
        }
    };

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    @Override
    protected void onPause() {
        if (mIsStarted) {
            SelroLix.getCalibrationManager().cancelCalibration();
            // Reset so the restarted run offers the stop button again at 60; mIsStarted stays true
            // so onResume restarts.
            mIsEnough = false;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // A paused run was cancelled, so calibration begins again from zero rather than resuming.
        if (mIsStarted)
            startFullCalibration();

        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void startFullCalibration() {
        mCalibText.setText(getString(R.string.calib_instructions));
        mButton.setText(R.string.stop);
        // The label already reads stop, but the button stays unusable until progress reaches 60.
        mButton.setEnabled(false);
        mButton.setVisibility(View.INVISIBLE);
        mIsStarted = true;
        mIsEnough = false;
        SelroLix.getCalibrationManager().beginCalibration((byte) 1, calibrationProgress);
    }

    private void calibrationCanStop() {
        mButton.setText(R.string.stop);
        mButton.setEnabled(true);
        mButton.setVisibility(View.VISIBLE);
        mButton.setOnClickListener(onStopClickListener);
    }

    private void stopFullCalibration() {
        // Cleared first so a later 100 report or onPause does not end or cancel the run again.
        mIsStarted = false;
        mButton.setEnabled(false);
        mButton.setVisibility(View.INVISIBLE);
        // Removing the listener makes further taps do nothing while the end request completes.
        mButton.setOnClickListener(null);
        SelroLix.getCalibrationManager().endCalibration();
    }
}
