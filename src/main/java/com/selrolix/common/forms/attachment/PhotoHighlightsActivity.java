/*
 * Lets the user draw red highlight lines on a photo with a finger and write the result back over
 * the same file. onCreate loads the file named by the PHOTO_PATH extra through its FileProvider
 * URI and copies it into a mutable bitmap backed by canvasMaster. The touch listener turns each
 * gesture into line segments, which drawOnProjectedBitMap scales from view to bitmap coordinates
 * and draws onto that canvas. The toolbar's save item compresses the bitmap to JPEG over the
 * original file and finishes with result HIGHLIGH, the same value AddPictureDialog uses as its
 * request code.
 */
package com.selrolix.common.forms.attachment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.selrolix.common.libs.ResourcesLib;
import com.selrolix.itouchbase.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PhotoHighlightsActivity extends AppCompatActivity implements Toolbar.OnMenuItemClickListener {

    /**
     * Used as the request code by AddPictureDialog and as the result code set by saveBitmap and
     * onBackPressed.
     */
    public static final int HIGHLIGH = 1631;
    public static final String PHOTO_PATH = "PHOTO_PATH";

    ImageView imageResult;
    File photoFile;
    Paint paintDraw;

    /**
     * Stays null if the photo could not be opened or decoded; drawing and saving both check for
     * that and then do nothing.
     */
    Bitmap bitmapMaster;
    Canvas canvasMaster;
    Uri source;

    /**
     * Last touch point in view coordinates, which is where the next segment starts.
     */
    int prvX;
    int prvY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.highlights_photo);

        imageResult = (ImageView) findViewById(R.id.photoToHighlight);
        paintDraw = new Paint();
        paintDraw.setStyle(Paint.Style.FILL);
        paintDraw.setColor(Color.RED);
        // Red with a 15-pixel stroke; drawLine uses the stroke width for line thickness.
        paintDraw.setStrokeWidth(15);

        imageResult.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View touchedView, MotionEvent event) {
            	int action = event.getAction();
                
            	int x = (int) event.getX();
                int y = (int) event.getY();
                
                switch (action) {
                
	                case MotionEvent.ACTION_DOWN:
	                {
                    	// Seeds the previous point with the touch-down point so the first move
                    	// segment starts where the finger landed.
                    	prvX = x;
                        prvY = y;
                        drawOnProjectedBitMap((ImageView) touchedView,
                        		bitmapMaster, prvX, prvY, x, y);
                        break;
                    }
                	case MotionEvent.ACTION_MOVE:
                	{
                		// Draws from the previous point to the current one, then advances the
                		// previous point so consecutive moves form one continuous stroke.
                		drawOnProjectedBitMap((ImageView) touchedView,
                				bitmapMaster, prvX, prvY, x, y); 
                        
                		prvX = x;
                		prvY = y;
                    	break;
                	}
                	case MotionEvent.ACTION_UP:
                	{
                		drawOnProjectedBitMap((ImageView) touchedView,
                				bitmapMaster, prvX, prvY, x, y); 
                        break;
                	}
                }
            	// Returning true claims the whole gesture, so the view keeps receiving move and up
            	// events after the down.
            	return true;
            }
        });

        // PHOTO_PATH must be a file path covered by the FileProvider authority; a missing extra
        // makes new File throw.
        photoFile = new File(getIntent().getStringExtra(PHOTO_PATH));
        String FILE_PROVIDER_ROOT = ResourcesLib.findStringByName(this, "file_provider_root");
        source = FileProvider.getUriForFile(this, FILE_PROVIDER_ROOT, photoFile);

        try {
            InputStream in = getContentResolver().openInputStream(source);
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                try { in.close(); } catch (IOException ignored) { }
            }
            // A file that exists but does not decode as an image leaves the activity open with no
            // picture.
            if (bitmap == null) {
                Log.e("PhotoHighlights", "Could not decode " + photoFile);
                return;
            }
            
            Bitmap.Config bitmapConfig = bitmap.getConfig();
            
            // set default bitmap config if none
            
            if(bitmapConfig == null) {
            	bitmapConfig = Bitmap.Config.ARGB_8888;
            }
            
            // decoded bitmaps are immutable,
            // so we need to convert it to mutable one
            bitmapMaster = Bitmap.createBitmap(
            		bitmap.getWidth(),
            		bitmap.getHeight(), 
            		bitmapConfig);
            
            canvasMaster = new Canvas(bitmapMaster);
            canvasMaster.drawBitmap(bitmap, 0, 0, null);
            imageResult.setImageBitmap(bitmapMaster);
        } catch (FileNotFoundException e) {
            Log.e("PhotoHighlights", e.getMessage(), e);
        }

    }

    @Override
    public void onBackPressed() {
        // Back reports HIGHLIGH too, but does not save the bitmap.
        setResult(HIGHLIGH);
        finish();
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.highlights_menu_toolbar);
        toolbar.setVisibility(View.VISIBLE);
        if(toolbar.getMenu() != null){
            toolbar.getMenu().clear();
        }
        // Clearing first keeps the save item from being added twice when the options menu is
        // created again.
        toolbar.inflateMenu(R.menu.save_general_menu);
        toolbar.setOnMenuItemClickListener(this);
        toolbar.bringToFront();

        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if(item.getItemId() == R.id.save_button){
            if(bitmapMaster != null){
                saveBitmap(bitmapMaster);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps view coordinates to bitmap pixels with a separate scale factor for each axis, taking
     * the bitmap to span the whole view. For example, a 2000 by 1500 bitmap in a 500 by 375 view
     * gives factors of 4, so a touch at (100, 50) lands on bitmap pixel (400, 200). Only the new
     * point is range-checked, not the previous one.
     */
    private void drawOnProjectedBitMap(ImageView iv, Bitmap bm, float prevX, float prevY, float nextX, float currentY) {

        // ignore invalid x, y
        if (bm == null || (nextX < 0) || (currentY < 0)
                || (nextX > iv.getWidth()) || (currentY > iv.getHeight())) {
            return;
        }
        float iw = bm.getWidth();
        float ih = bm.getHeight();
        float wf = iw / (float) iv.getWidth();
        float hf = ih / (float) iv.getHeight();
        float bmX1 = prevX * wf;
        float bmY1 = prevY * hf;
        
        float bmX2 = nextX * wf;
        float bmY2 = currentY * hf;
        
        canvasMaster.drawLine(bmX1, bmY1, bmX2, bmY2, paintDraw);
        // The ImageView is redrawn because the bitmap it shows was changed in place.
        imageResult.invalidate();

    }
    private void saveBitmap(Bitmap mutableBitmap) {
        try {
            // Overwrites the original photo file, so the caller's path now holds the highlighted
            // picture.
            FileOutputStream out = new FileOutputStream(photoFile);
            // Quality 100 is the highest JPEG setting; the file is re-encoded on every save.
            mutableBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            // Only a successful write sets the result and closes the activity; a failure shows a
            // toast and leaves it open.
            this.setResult(HIGHLIGH);
            finish();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, "Something wrong: " + e.getMessage(),Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Something wrong: " + e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }
}
