/*
 * Draws one of four preloaded bitmaps, scaled to fit the view without distortion, centred, and
 * rotated by the angle last given to setAngle. switchBitmap and setAngle change the image or the
 * angle, then request a redraw and rebuild the shared transform matrix. onMeasure rebuilds the
 * matrix when the size is known, and onDraw only draws the current bitmap with that cached matrix,
 * so the matrix must be rebuilt whenever the bitmap, angle or size changes.
 */
package com.selrolix.itouchbase.activities.tagNavigation.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import com.selrolix.itouchbase.R;

public class CompassView extends View {

    static final int DEFAULT_WIDTH = 50;
    static final int DEFAULT_HEIGHT = 50;

    Bitmap mStepsBmp, mTagOkBmp, mTagScanBmp, mTargetBmp;

    Bitmap mCurrBitmap;
    /**
     * Rotation in degrees used by updateMatrix; it is 0 until setAngle is first called.
     */
    float mAngleDegree;
    Matrix mMatrixBmp;
    Type mCurrType;

    public enum Type { Scan, TagOk, Steps, Target }

    public CompassView(Context context) {
        super(context);
        init(context);
    }

    public CompassView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    void init(Context context) {
        mStepsBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.assetarrow2);
        mTagOkBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.tag_scanned);
        mTagScanBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.scan_tag);
        mTargetBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.target);

        mCurrType = Type.Scan;
        mCurrBitmap = mTagScanBmp;
        mMatrixBmp = new Matrix();
    }

    public void switchBitmap(Type type) {
        // Asking for the type already shown returns without redrawing, so a bitmap replaced
        // through a setter for that type appears only after switching away and back.
        if (type != mCurrType) {
            switch(type) {
                case Scan:
                    mCurrBitmap = mTagScanBmp;
                    break;
                case TagOk:
                    mCurrBitmap = mTagOkBmp;
                    break;
                case Target:
                    mCurrBitmap = mTargetBmp;
                    break;
                // The default branch also covers Steps, the only type not listed.
                default:
                    mCurrBitmap = mStepsBmp;
                    break;
            }
            mCurrType = type;
            postInvalidate();
            // Before layout getWidth and getHeight are 0 and updateMatrix returns early; onMeasure
            // builds the matrix later.
            updateMatrix(getWidth(), getHeight());
        }
    }

    public void setAngle(double radAngle) {
        // The angle is shifted by a quarter turn and wrapped once into the positive range. It is
        // then negated because positive Matrix rotation turns clockwise on screen. For example 0
        // becomes 3π/2, which gives -270°, and π gives -90°. Only one 2π is added, so inputs below
        // -3π/2 stay negative.
        radAngle -= Math.PI / 2;
        if (radAngle<0)
            radAngle = 2 * Math.PI + radAngle;

        mAngleDegree = - (float)(radAngle * 180 / Math.PI);
        postInvalidate();
        updateMatrix(getWidth(), getHeight());
    }

    /**
     * Fits the bitmap by width first and falls back to height if it would overflow. For example, a
     * 200×100 view with a 50×50 bitmap tries scale 4, gets a height of 200 > 100, so it uses scale
     * 2 and centres with deltaX (200-100)/2 = 50. Rotation is set about the bitmap's own centre
     * before scaling and translating, so the image turns in place.
     */
    void updateMatrix(int width, int height) {
        if (width <= 0 || height <=0)
            return;

        float bw = mCurrBitmap.getWidth();
        float bh = mCurrBitmap.getHeight();

        float deltaX = 0;
        float deltaY = 0;
        float scale = (float)width / bw;
        if (bh * scale > height) {
            scale = (float)height / bh;
            deltaX = (width - bw * scale) / 2.0f;
        } else {
            deltaY = (height - bh * scale) / 2.0f;
        }

        // do matrix operations
        mMatrixBmp.setRotate(mAngleDegree, bw/2.0f, bh/2.0f);
        mMatrixBmp.postScale(scale, scale);
        mMatrixBmp.postTranslate(deltaX, deltaY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        //Measure Width
        if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
            //Must be this size
            width = widthSize;
        } else {
            //Be whatever you want
            width = DEFAULT_WIDTH;
        }

        //Measure Height
        if (heightMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.AT_MOST) {
            //Must be this size
            height = heightSize;
        } else {
            //Be whatever you want
            height = DEFAULT_HEIGHT;
        }

        setMeasuredDimension(width, height);
        updateMatrix(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(mCurrBitmap, mMatrixBmp, null);
    }

    /**
     * Only replaces the stored Steps bitmap; it is not shown until switchBitmap selects Steps
     * while another type is current.
     */
    public void setStepsBitmap(Context context, int r) {
        mStepsBmp = BitmapFactory.decodeResource(context.getResources(), r);
    }

    /**
     * Replaces the bitmap behind Type.TagOk, not a separate compass image, and it likewise shows
     * only after switchBitmap selects TagOk again.
     */
    public void setCompassBitmap(Context context, int r) {
        mTagOkBmp = BitmapFactory.decodeResource(context.getResources(), r);
    }
}
