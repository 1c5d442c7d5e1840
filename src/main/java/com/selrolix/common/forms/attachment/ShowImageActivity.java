/*
 * Shows the image at the path passed under INTENT_KEY_IMAGE_FILE_PATH, decoding it in full into an
 * ImageView; both the layout and the view are found by resource name.
 */
package com.selrolix.common.forms.attachment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.selrolix.common.BaseActivity;
import com.selrolix.common.libs.ResourcesLib;

public final class ShowImageActivity extends BaseActivity{

    /**
     * The key is prefixed with the class name so it cannot clash with other extras.
     */
    public static final String INTENT_KEY_IMAGE_FILE_PATH = ShowImageActivity.class.getName() + ".imageFilePath";
    private static final String SHOW_IMAGE_LAYOUT = "show_image";
    private static final String SHOW_IMAGE_IMAGEVIEW = "showedImg";

    private String getImageFilePath() {
        return getIntent().getStringExtra(INTENT_KEY_IMAGE_FILE_PATH);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(ResourcesLib.findLayoutIdByName(this, SHOW_IMAGE_LAYOUT));
        // decodeFile returns null when the path is missing or is not an image, which leaves the
        // view empty.
        Bitmap bmThumb = BitmapFactory.decodeFile(getImageFilePath());
        ImageView img = (ImageView) ResourcesLib.findViewByName(this, SHOW_IMAGE_IMAGEVIEW);
        img.setImageBitmap(bmThumb);
    }

    /**
     * There is nothing to refresh, since the image is set once in onCreate.
     */
    @Override
    public void updateUI() { }
}
