// Stand-in for Google Maps' GoogleMap, drawn as a plain view that describes itself (camera and markers)
// in its content description. A click on the view at (x, y) maps to a LatLng by a flat projection
// around the camera target: 360 / (256 * 2^zoom) degrees per pixel, north up (a click with no touch
// point, e.g. performClick(), is the centre, i.e. the camera target). getMyLocation is the last
// known location of the Android LocationManager (GPS, else network) while my-location is enabled; a
// "My Location" button then shows on the map.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    private final FrameLayout view;
    private final Button myLocationButton;
    private final List<Marker> markers = new ArrayList<>();
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;
    private boolean myLocationEnabled;
    private float touchX = -1;
    private float touchY = -1;
    private OnMapClickListener mapClickListener;
    private OnMyLocationButtonClickListener myLocationButtonClickListener;

    GoogleMap(FrameLayout view) {
        this.view = view;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchX = event.getX();
                touchY = event.getY();
                return false;
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LatLng latLng = touchX < 0 ? target : project(touchX, touchY);
                touchX = -1;
                if (mapClickListener != null) {
                    mapClickListener.onMapClick(latLng);
                }
            }
        });
        myLocationButton = new Button(view.getContext());
        myLocationButton.setText("My Location");
        myLocationButton.setContentDescription("My Location");
        myLocationButton.setVisibility(View.GONE);
        myLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myLocationButtonClickListener == null || !myLocationButtonClickListener.onMyLocationButtonClick()) {
                    Location location = getMyLocation();
                    if (location != null) {
                        target = new LatLng(location.getLatitude(), location.getLongitude());
                        describe();
                    }
                }
            }
        });
        view.addView(myLocationButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        describe();
    }

    public Location getMyLocation() {
        if (!myLocationEnabled) {
            return null;
        }
        LocationManager manager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        try {
            Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return location != null ? location : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        myLocationButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void moveCamera(CameraUpdate update) {
        if (update.position.target != null) {
            target = update.position.target;
        }
        zoom = update.position.zoom;
        describe();
    }

    /** Moves at once; the stand-in does not animate. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition(), this::removeMarker);
        markers.add(marker);
        describe();
        return marker;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    /** Markers are not drawn as views of their own, so they are never clicked. */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }

    private void removeMarker(Marker marker) {
        markers.remove(marker);
        describe();
    }

    private LatLng project(float x, float y) {
        double degreesPerPixel = 360 / (256 * Math.pow(2, zoom));
        return new LatLng(target.latitude - (y - view.getHeight() / 2f) * degreesPerPixel,
                target.longitude + (x - view.getWidth() / 2f) * degreesPerPixel);
    }

    private void describe() {
        StringBuilder text = new StringBuilder("Map at " + target.latitude + "," + target.longitude + " zoom " + zoom);
        for (Marker marker : markers) {
            text.append("; marker at ").append(marker.getPosition().latitude).append(',').append(marker.getPosition().longitude);
        }
        view.setContentDescription(text);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /** Never called back: camera moves are immediate. */
    public interface CancelableCallback {
    }
}
