// Stand-in for the AMap SDK's MapView: a FrameLayout that shows its AMap's state (lines, markers,
// location dot) on a plain background instead of map tiles, in Web Mercator around the camera.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

import java.util.List;

public class MapView extends FrameLayout {

    private static final String CAMERA_KEY = "com.amap.api.maps.MapView.camera";
    private static final int BACKGROUND = Color.rgb(0xf2, 0xef, 0xe9);
    private static final double EARTH_RADIUS = 6378137;

    private final AMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downX;
    private float downY;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        map = new AMap(this);
    }

    public AMap getMap() {
        return map;
    }

    /**
     * Restores the camera saved by onSaveInstanceState; the map counts as loaded right after.
     */
    public void onCreate(Bundle savedState) {
        if (savedState != null) {
            double[] camera = savedState.getDoubleArray(CAMERA_KEY);
            if (camera != null) {
                map.target = new LatLng(camera[0], camera[1]);
                map.zoom = (float) camera[2];
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                map.onMapLoaded();
            }
        });
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putDoubleArray(CAMERA_KEY, new double[] {map.target.latitude, map.target.longitude, map.zoom});
    }

    /**
     * The location layer's source is activated again (apps deactivate it themselves on pause);
     * nothing else runs in the background, so there is nothing else to pause or resume.
     */
    public void onResume() {
        map.onResume();
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.onDestroy();
    }

    /**
     * World width in pixels at the given zoom.
     */
    private double worldSize(double zoom) {
        return 256 * getResources().getDisplayMetrics().density * Math.pow(2, zoom);
    }

    private static double mercatorX(double lng) {
        return (lng + 180) / 360;
    }

    private static double mercatorY(double lat) {
        double s = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, lat))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    private float screenX(LatLng p, double world) {
        return (float) ((mercatorX(p.longitude) - mercatorX(map.target.longitude)) * world + getWidth() / 2.0);
    }

    private float screenY(LatLng p, double world) {
        return (float) ((mercatorY(p.latitude) - mercatorY(map.target.latitude)) * world + getHeight() / 2.0);
    }

    private LatLng fromScreen(float x, float y) {
        double world = worldSize(map.zoom);
        double mx = mercatorX(map.target.longitude) + (x - getWidth() / 2.0) / world;
        double my = mercatorY(map.target.latitude) + (y - getHeight() / 2.0) / world;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
        return new LatLng(lat, mx * 360 - 180);
    }

    /**
     * The zoom that fits bounds inside the view less padding; current when the view has no room
     * yet or the bounds are a single point.
     */
    float zoomToFit(LatLngBounds bounds, int padding, float current) {
        double dx = mercatorX(bounds.northeast.longitude) - mercatorX(bounds.southwest.longitude);
        double dy = mercatorY(bounds.southwest.latitude) - mercatorY(bounds.northeast.latitude);
        double w = getWidth() - 2.0 * padding;
        double h = getHeight() - 2.0 * padding;
        if (w <= 0 || h <= 0 || (dx <= 0 && dy <= 0)) {
            return current;
        }
        double scale = Math.min(dx > 0 ? w / dx : Double.MAX_VALUE, dy > 0 ? h / dy : Double.MAX_VALUE);
        double zoom = Math.log(scale / worldSize(0)) / Math.log(2);
        return (float) Math.max(3, Math.min(19, zoom));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(BACKGROUND);
        double world = worldSize(map.zoom);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        for (Polyline line : map.polylines) {
            List<LatLng> points = line.getPoints();
            if (points.isEmpty()) {
                continue;
            }
            Path path = new Path();
            path.moveTo(screenX(points.get(0), world), screenY(points.get(0), world));
            for (int i = 1; i < points.size(); i++) {
                path.lineTo(screenX(points.get(i), world), screenY(points.get(i), world));
            }
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            canvas.drawPath(path, paint);
        }

        float dot = 6 * getResources().getDisplayMetrics().density;
        for (Marker marker : map.markers) {
            if (marker.getPosition() == null) {
                continue;
            }
            float x = screenX(marker.getPosition(), world);
            float y = screenY(marker.getPosition(), world);
            Bitmap icon = iconOf(marker.getIcon());
            if (icon != null) {
                // The icon's bottom centre sits on the point.
                canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight(), null);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.RED);
                canvas.drawCircle(x, y, dot, paint);
            }
        }

        Location loc = map.myLocation;
        if (map.myLocationEnabled && loc != null) {
            LatLng p = new LatLng(loc.getLatitude(), loc.getLongitude());
            float x = screenX(p, world);
            float y = screenY(p, world);
            // Accuracy circle: metres to pixels at this latitude.
            double metresPerPixel = Math.cos(Math.toRadians(p.latitude)) * 2 * Math.PI * EARTH_RADIUS / world;
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(map.myLocationStyle.getStrokeColor());
            paint.setStrokeWidth(map.myLocationStyle.getStrokeWidth());
            canvas.drawCircle(x, y, (float) (loc.getAccuracy() / metresPerPixel), paint);
            Bitmap icon = iconOf(map.myLocationStyle.getMyLocationIcon());
            if (icon != null) {
                canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight() / 2f, null);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.BLUE);
                canvas.drawCircle(x, y, dot, paint);
            }
        }
    }

    private Bitmap iconOf(BitmapDescriptor descriptor) {
        return descriptor == null ? null : descriptor.getBitmap(getResources());
    }

    /**
     * A tap (no move beyond touch slop) is reported to the map's click listener as a point.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
                    map.onMapClick(fromScreen(event.getX(), event.getY()));
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * The view drawn into a bitmap of its size (at least 1x1).
     */
    Bitmap snapshot() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }
}
