/*
 * Shows an image received as raw bytes full screen, with pinch zoom. onCreate decodes the BYTE_IMG
 * extra, rotates landscape images to portrait, hides the system bars and attaches a
 * ScaleGestureDetector whose listener scales the ImageView. Back restores the bars before closing.
 */
package com.selrolix.itouchbase.activities.tagNavigation;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.selrolix.itouchbase.R;

public class ShowImageActivity extends Activity {
	public static final String BYTE_IMG = "byte_img";

	ImageView imageView;

	private ScaleGestureDetector mScaleGestureDetector;
	private float mScaleFactor = 1.f;
	byte[] byteImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_image_layout);

		imageView = (ImageView) findViewById(R.id.imageDisplay);

		byteImg = getIntent().getByteArrayExtra(BYTE_IMG);

		// The extra is required: its length is read directly.
		Bitmap bitmap = BitmapFactory.decodeByteArray(byteImg, 0, byteImg.length);

		// Wider-than-tall images are turned 90 degrees, so an 800x600 bitmap becomes 600x800.
		if(bitmap.getWidth() > bitmap.getHeight()) {
			bitmap = rotateBitmap(bitmap, 90);
		}

		imageView.setImageBitmap(bitmap);
		mScaleGestureDetector = new ScaleGestureDetector(this, new ScaleListener());
		hideSystemUI();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Let the ScaleGestureDetector inspect all events.
		mScaleGestureDetector.onTouchEvent(ev);
		// Consumes every touch so the detector sees complete gestures.
		return true;
	}

	public static Bitmap rotateBitmap(Bitmap source, float angle) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// Passing true enables bitmap filtering while transforming with the rotation matrix.
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}

	private void hideSystemUI() {
		getWindow().getDecorView().setSystemUiVisibility
				(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE);
	}

	private void showSystemUI() {
		getWindow().getDecorView().setSystemUiVisibility
				(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
	}

	@Override
	public void onBackPressed() {
		showSystemUI();
		super.onBackPressed();
	}

	private class ScaleListener
			extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Scaling accumulates across gestures and is clamped to 0.1–10; a factor of 4 followed
			// by 3 gives 12, which is capped at 10.
			mScaleFactor *= detector.getScaleFactor();

			// Don't let the object get too small or too large.
			mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 10.0f));

			imageView.setScaleX(mScaleFactor);
			imageView.setScaleY(mScaleFactor);
			return true;
		}
	}
}
