package com.selrolix.itouchbase.activities.asset;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.selrolix.common.libs.ResourcesLib;
import com.selrolix.common.libs.ViewLib;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.activities.mainActivity.MainActivity;

import java.io.File;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * Reads a QR code: it has the camera app take a photo and decodes the code in it. The text goes
 * back to the caller in the extra MainActivity.QR_CODE_GENERATED ("qr_result") with RESULT_OK;
 * no camera app, no photo or no code in it gives RESULT_CANCELED without data.
 */
public class QRScannerActivity extends Activity {

    private static final int REQUEST_TAKE_PHOTO = 1;
    private static final String PHOTO_PATH = "PHOTO_PATH";
    // Longest side the photo is scaled down to before decoding.
    private static final int MAX_DECODE_SIZE = 2048;

    private String photoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString(PHOTO_PATH);
            return;
        }

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            File photoFile = File.createTempFile("QR_", ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
            photoPath = photoFile.getAbsolutePath();
            // The same FileProvider authority as BaseActivity.addPhoto.
            Uri photoUri = FileProvider.getUriForFile(this, ResourcesLib.findStringByName(this, "file_provider_root"), photoFile);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (IOException e) {
            takePictureIntent = null;
        }

        if (takePictureIntent == null || takePictureIntent.resolveActivity(getPackageManager()) == null) {
            ViewLib.showErrorToast(getString(R.string.qr_code_camera_not_available));
            deletePhoto();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(PHOTO_PATH, photoPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode != REQUEST_TAKE_PHOTO) {
            return;
        }

        String qrCode = resultCode == RESULT_OK ? decode(photoPath) : null;
        deletePhoto();

        if (qrCode != null) {
            Intent result = new Intent();
            result.putExtra(MainActivity.QR_CODE_GENERATED, qrCode);
            setResult(RESULT_OK, result);
        } else {
            if (resultCode == RESULT_OK) {
                ViewLib.showErrorToast(getString(R.string.qr_code_not_found));
            }
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Returns the text of the QR code in the picture, or null when the picture can't be read or
     * holds no readable code.
     */
    static String decode(String picturePath) {
        if (picturePath == null) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picturePath, options);
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_DECODE_SIZE) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(picturePath, options);
        if (bitmap == null) {
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        bitmap.recycle();

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            return new QRCodeReader().decode(binaryBitmap, hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    private void deletePhoto() {
        if (photoPath != null) {
            new File(photoPath).delete();
        }
    }
}
