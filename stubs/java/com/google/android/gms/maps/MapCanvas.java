package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

/**
 * The stand-in map's view (see SupportMapFragment): a background by map type, a pin per marker,
 * the shown info window above its marker. A tap on a pin shows its window and a tap elsewhere
 * hides it.
 */
final class MapCanvas extends View {

    /** By map type: hybrid (the type the app sets), else normal. */
    private static final int HYBRID = 0xFF2E4A2E, NORMAL = 0xFFEDE8DC;
    /** Pin height; the window's bottom edge sits 20 dp above the pin, as in the real maps. */
    private static final int PIN_HEIGHT_DP = 39;
    private static final int WINDOW_OFFSET_DP = PIN_HEIGHT_DP + 20;

    final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp;

    MapCanvas(Context context) {
        super(context);
        dp = getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(3 * dp);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(map.mapType == GoogleMap.MAP_TYPE_HYBRID ? HYBRID : NORMAL);
        Projection projection = map.getProjection();
        for (Marker marker : map.markers) {
            Point p = projection.toScreenLocation(marker.getPosition());
            paint.setColor(Color.HSVToColor(new float[]{marker.getHue(), 1f, 1f}));
            canvas.drawLine(p.x, p.y, p.x, p.y - (PIN_HEIGHT_DP - 10) * dp, paint);
            canvas.drawCircle(p.x, p.y - (PIN_HEIGHT_DP - 10) * dp, 10 * dp, paint);
        }
        if (map.infoWindow != null) {
            View window = map.infoWindow;
            window.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
            Point p = projection.toScreenLocation(map.infoWindowMarker.getPosition());
            float left = p.x - window.getWidth() / 2f;
            float top = p.y - window.getHeight() - WINDOW_OFFSET_DP * dp;
            paint.setColor(Color.WHITE);
            canvas.drawRect(left - 8 * dp, top - 8 * dp, left + window.getWidth() + 8 * dp, top + window.getHeight() + 8 * dp, paint);
            canvas.save();
            canvas.translate(left, top);
            window.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            tap(event.getX(), event.getY());
        }
        return true;
    }

    private void tap(float x, float y) {
        Projection projection = map.getProjection();
        // The pin drawn last lies on top, so it is tried first.
        for (int i = map.markers.size() - 1; i >= 0; i--) {
            Marker marker = map.markers.get(i);
            Point p = projection.toScreenLocation(marker.getPosition());
            if (Math.hypot(x - p.x, y - (p.y - (PIN_HEIGHT_DP - 10) * dp)) <= 16 * dp) {
                marker.showInfoWindow();
                return;
            }
        }
        map.hideInfoWindow();
    }
}
