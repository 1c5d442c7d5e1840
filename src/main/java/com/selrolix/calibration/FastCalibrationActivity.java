/*
 * Runs a short calibration in mode 2 while a bundled HTML page is shown, and asks the calibration
 * manager to end it once progress reaches 25. The run is started in onResume and cancelled in
 * onPause unless isEnded is set, so leaving the screen never leaves a calibration running in the
 * background. The button cancels the short run and opens FullCalibrationActivity; if that returns
 * OK, this activity also finishes with OK. Errors finish with RESULT_CANCELED and an "error_code"
 * extra.
 */
package com.selrolix.calibration;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.selrolix.SelroLix;
import com.selrolix.SelroLixError;
import com.selrolix.ProgressCallback;
import com.selrolix.itouchbase.R;

public class FastCalibrationActivity extends AppCompatActivity {
    static final String TAG = "fast_c";

    private static final int FULL_CALIBRATION_CODE = 1002;

    ImageButton fullCalBtn;
    Vibrator vibrator;

    /**
     * Set once the run has been ended or handed to the full calibration, so onPause no longer
     * cancels and onResume no longer restarts it.
     */
    boolean isEnded = false;
    ProgressCallback calibrationProgress = new ProgressCallback() {

        public void onCompleted() {
            vibrator.vibrate(500);
            Intent output = new Intent();
            setResult(RESULT_OK, output);
            finish();
        }

        public void onProgress(int value) {
            // The flag makes endCalibration fire only once: progress reports 25, 30, 40 trigger it
            // on 25 and are ignored afterwards.
            if (value >= 25 && !isEnded) {
                isEnded = true;
                SelroLix.getCalibrationManager().endCalibration();
            }
        }

        public void onError(SelroLixError error) {
            vibrator.vibrate(500);
            Intent output = new Intent();
            // The caller reads this extra to tell which calibration error stopped the run.
            output.putExtra("error_code", error.getCode());
            setResult(RESULT_CANCELED, output);
            finish();
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_calibration);

        WebView view = (WebView) findViewById(R.id.webkit);
        view.loadUrl("file:///android_asset/fastcalibration.html");
        fullCalBtn = (ImageButton) findViewById(R.id.full_cal_btn);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        isEnded = false;
        fullCalBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Set before cancelling so the onPause caused by launching the next activity
                    // does not cancel again, and onResume on return does not restart the short
                    // run.
                    isEnded = true;
                    SelroLix.getCalibrationManager().cancelCalibration();
                } catch (Exception e) {

                }
                Intent i = new Intent(FastCalibrationActivity.this, FullCalibrationActivity.class);
                startActivityForResult(i, FULL_CALIBRATION_CODE);
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled full calibration leaves this activity open with isEnded still true, so no
        // new short run begins.
        if (requestCode == FULL_CALIBRATION_CODE) {
            if (resultCode == RESULT_OK) {
                // Calibration OK, complete also this activity
                setResult(RESULT_OK, new Intent());
                finish();
            }
        }
    }

    @Override
    protected void onPause() {
        if (!isEnded) {
            try {
                SelroLix.getCalibrationManager().cancelCalibration();
            } catch (Exception e) {

            }
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (!isEnded)

            SelroLix.getCalibrationManager().beginCalibration((byte) 2, calibrationProgress);

        super.onResume();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
