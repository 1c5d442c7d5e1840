/*
 * Custom view that draws one of two bitmaps, a dial or a steps image, rotated by an angle, scaled
 * to fit the view with its aspect ratio kept, and centered. Every constructor calls loadBitmaps,
 * so currentBitmap and matrix exist before measuring or drawing. setAngle and switchBitmap change
 * state and then rebuild the matrix for the current size. onMeasure rebuilds it for the measured
 * size, and onDraw only applies it.
 */
package com.selrolix.gel.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import com.selrolix.gel.R;

public class CompassView extends View {
    public enum Type { Compass, Steps }
    Bitmap stepsBitmap;
    Bitmap goniometerBitmap;
    Bitmap currentBitmap;
    Type type;

    float angle;
    Matrix matrix;

    public CompassView(Context context) {
        super(context);
        loadBitmaps(context);
    }

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadBitmaps(context);

    }

    public CompassView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadBitmaps(context);
    }

    /**
     * The scale fits the width first and falls back to the height if the scaled height would
     * overflow. For example, a 200x100 bitmap in a 100x100 view scales by 0.5 to 100x50 and gets
     * dy 25. A width or height of zero or less, as before layout, leaves the matrix as it was.
     */
    void updateMatrix(int viewWidth, int viewHeight) {
        if(viewWidth <= 0 || viewHeight <= 0)
            return;
        final float bitmapWidth = currentBitmap.getWidth();
        final float bitmapHeight = currentBitmap.getHeight();

        float dx = 0;
        float dy = 0;
        float scaleFactor = (float)viewWidth / bitmapWidth;
        if((bitmapHeight * scaleFactor) > viewHeight) {
            scaleFactor = (float)viewHeight / bitmapHeight;
            final float scaledWidth = (bitmapWidth * scaleFactor);

            dx = (viewWidth - scaledWidth) / 2;            
        } else {
            float scaledHeight = bitmapHeight * scaleFactor;

            dy = (viewHeight - scaledHeight) / 2;
        }

        // setRotate resets the matrix, so each rebuild starts fresh. Rotating first keeps the
        // pivot at the bitmap's own center, before scale and offset apply.
        matrix.setRotate(angle, bitmapWidth / 2, bitmapHeight / 2);
        matrix.postScale(scaleFactor, scaleFactor);
        matrix.postTranslate(dx, dy);
    }

    void loadBitmaps(Context context) {
        stepsBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.steps);
        goniometerBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.goniometer);
        type = Type.Compass;
        currentBitmap = goniometerBitmap;
        matrix = new Matrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawBitmap(currentBitmap, matrix, null);
    }

    /**
     * Takes the full offered size for EXACTLY and AT_MOST specs and 50 pixels for UNSPECIFIED,
     * then recomputes the matrix for that size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
            width = width;
        } else {
            //Be whatever you want
            width = 50;
        }

        if (heightMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.AT_MOST) {
            height = height;
        } else {
            //Be whatever you want
            height = 50;
        }

        setMeasuredDimension(width, height);
        updateMatrix(width, height);
    }

    /**
     * Takes radians, shifts them back a quarter turn and converts to degrees with the sign flipped
     * for Matrix rotation. For example π gives π/2 and so -90 degrees. An input of 0 wraps to 3π/2
     * and gives -270 degrees.
     */
    public void setAngle(double angle) {
        angle -= Math.PI / 2;
        if(angle < 0)
            angle += Math.PI * 2;
        this.angle = -(float)(angle * 180.0/Math.PI);

        postInvalidate();
        updateMatrix(getWidth(), getHeight());
    }

    /**
     * Does nothing if the type is unchanged, and any value other than Compass selects the steps
     * bitmap. The matrix is rebuilt because the fit scale depends on the new bitmap's size.
     */
    public void switchBitmap(Type t) {
        if(t != type) {
            switch (t) {
                case Compass:
                    currentBitmap = goniometerBitmap;
                    break;
                default:
                    currentBitmap = stepsBitmap;
                    break;
            }
            type = t;
            postInvalidate();
            updateMatrix(getWidth(), getHeight());
        }
    }
}
