/* Stand-in for Google Play services, which these machines lack (see README). */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

/** A map preview without a renderer: a solid box with the marker's position written in it. */
public class MapView extends View {
    private final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(map);
    }

    /** The position written in the box: the marker's, else the camera's, else none. */
    public String getPositionText() {
        LatLng position = map.marker != null ? map.marker.getPosition() : map.camera != null ? map.camera.target : null;
        return position == null ? "" : String.format(java.util.Locale.US, "%.4f, %.4f", position.latitude, position.longitude);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xC8, 0xE6, 0xC9));
        paint.setColor(Color.BLACK);
        paint.setTextSize(getWidth() / 11f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(getPositionText(), getWidth() / 2f, getHeight() / 2f, paint);
    }
}
