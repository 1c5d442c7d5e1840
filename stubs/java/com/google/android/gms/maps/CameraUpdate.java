package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for the Google Maps CameraUpdate (see CameraUpdateFactory): a new target, a new zoom,
 * or bounds to fit in the view less a padding.
 */
public final class CameraUpdate {

    private final LatLng target;
    private final Float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    void applyTo(GoogleMap map) {
        if (bounds != null) {
            map.target = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                    (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
            double[] sw = Projection.world(bounds.southwest);
            double[] ne = Projection.world(bounds.northeast);
            double fit = Math.min((map.view.getWidth() - 2 * padding) / (ne[0] - sw[0]),
                    (map.view.getHeight() - 2 * padding) / (sw[1] - ne[1])) / (256 * map.view.getResources().getDisplayMetrics().density);
            // A single point (infinite fit) gets the closest zoom; a view not laid out yet keeps
            // the zoom.
            if (fit > 0) {
                map.zoom = (float) Math.min(GoogleMap.MAX_ZOOM, Math.log(fit) / Math.log(2));
            }
        }
        if (target != null) {
            map.target = target;
        }
        if (zoom != null) {
            map.zoom = Math.max(GoogleMap.MIN_ZOOM, Math.min(GoogleMap.MAX_ZOOM, zoom));
        }
    }
}
