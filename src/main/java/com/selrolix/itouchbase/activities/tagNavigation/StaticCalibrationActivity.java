/*
 * Runs a static calibration through the SelroLix calibration manager and returns the outcome to
 * the caller as an activity result. The Start button starts calibration with calibrationProgress
 * as the callback. That callback moves the donut progress, and on completion or error it vibrates
 * and finishes with RESULT_OK, or RESULT_CANCELED plus the error code. mIsStarted lets back cancel
 * only a calibration that is actually running.
 */
package com.selrolix.itouchbase.activities.tagNavigation;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selrolix.SelroLix;
import com.selrolix.SelroLixError;
import com.selrolix.ProgressCallback;
import com.selrolix.itouchbase.R;
import com.github.lzyzsd.circleprogress.DonutProgress;

public class StaticCalibrationActivity extends AppCompatActivity {
    private DonutProgress mProgress;
    private TextView mCalibText;
    private Button mButton;
    private boolean mIsStarted;
    private Vibrator mVibrator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_full_calibration);

        mProgress = (DonutProgress) findViewById(R.id.calib_progress);
        // The donut starts full at 30 of 30 with an " s" suffix; onProgress later overwrites the
        // value with what the library reports.
        mProgress.setProgress(30);
        mProgress.setMax(30);
        mProgress.setSuffixText(" s");

        mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        mIsStarted = false;

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mCalibText = (TextView) findViewById(R.id.textView);
        mCalibText.setText("");

		mCalibText.append(getString(R.string.static_instructions));
        mCalibText.append(getString(R.string.press_start));
        mButton = (Button)findViewById(R.id.btnCalibration);
        mButton.setText(R.string.start);
        mButton.setOnClickListener(onStartClickListener);
    }
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

	@Override
	public void onBackPressed() {
		// Cancelling is skipped before Start, as no calibration is running then.
		if (mIsStarted) SelroLix.getCalibrationManager().cancelCalibration();
		super.onBackPressed();
	};

    private ProgressCallback calibrationProgress = new ProgressCallback() {
		
		@Override
		public void onProgress(int progress) {
			mProgress.setProgress(progress);
		}
		
		@Override
		public void onError(SelroLixError error) {
			mVibrator.vibrate(500);
			Intent intent = new Intent();
	        // The caller receives the library error code under "error_code".
	        intent.putExtra("error_code", error.getCode());
	        setResult(RESULT_CANCELED, intent);
	        finish();
		}
		
		@Override
		public void onCompleted() {
			mVibrator.vibrate(500);
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
		}
	};
	
	private View.OnClickListener onStartClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			startStaticCalibration();
		}
	};

    private void startStaticCalibration() {
		mCalibText.setText(getString(R.string.static_instructions2));
        // Disabling and hiding the button prevents a second beginCalibration while one is running.
        mButton.setEnabled(false);
        mButton.setVisibility(View.INVISIBLE);
        mIsStarted = true;
        SelroLix.getCalibrationManager().beginCalibration((byte) 4, calibrationProgress); 
    }
}
