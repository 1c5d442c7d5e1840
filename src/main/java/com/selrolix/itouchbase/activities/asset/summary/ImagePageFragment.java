/*
 * Shows one picture, or a button for taking one when there is none. Each onResume calls updateUI,
 * which decodes byteImg, shows it and hides the button, or, while byteImg is null, hides the image
 * view and makes the button ask the host BaseActivity to add a photo.
 */
package com.selrolix.itouchbase.activities.asset.summary;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.selrolix.common.BaseActivity;
import com.selrolix.common.libs.ResourcesLib;
import com.selrolix.itouchbase.R;

public class ImagePageFragment extends Fragment {
	private static final String SHOW_IMAGE_LAYOUT = "show_image";
	private static final String TAKE_PIC_IMAGE_BUTTON = "pictureButton";
    private static final String SHOW_IMAGE_IMAGEVIEW = "showedImg";

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	
		View rootView = inflater.inflate(R.layout.show_image, container, false);

		return rootView;
	}
	
	byte[] byteImg;

	@Override
	public void onResume() {
		super.onResume();
		updateUI();
	}

	void updateUI() {

		// Views are found by name in the whole activity, not in this fragment's root view, so the
		// layout must be attached when onResume runs.
		ImageButton imgButton = (ImageButton) ResourcesLib.findViewByName(getActivity(),TAKE_PIC_IMAGE_BUTTON);
		ImageView imgView = (ImageView)ResourcesLib.findViewByName(getActivity(),SHOW_IMAGE_IMAGEVIEW);

		if (byteImg != null){
			Bitmap bm = BitmapFactory.decodeByteArray(byteImg, 0, byteImg.length);
			imgButton.setVisibility(View.GONE);
			imgView.setVisibility(View.VISIBLE);
			// Scaling to the bitmap's own width and height keeps its size unchanged.
			Bitmap resizedBitmap = Bitmap.createScaledBitmap(bm, bm.getWidth(), bm.getHeight(), false);

			imgView.setImageBitmap(resizedBitmap);
		}
		else {
			imgView.setVisibility(View.GONE);
			imgButton.setVisibility(View.VISIBLE);
			imgButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					BaseActivity base = (BaseActivity) getActivity();
					base.addPhoto(false);
				}
			});
		}
	}

}
