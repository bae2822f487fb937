/* Stand-in for the Google Maps SDK (a renderer the JVM host has no Play services for): keeps what the app gives it and draws nothing. */
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

import java.util.List;

public final class Marker {
    public final LatLng position;
    public final BitmapDescriptor icon;
    private final String title;
    private final List<Marker> owner;
    private final GoogleMap.InfoWindowAdapter adapter;
    /** What the info window shows once showInfoWindow was called. */
    public View infoWindow;

    public Marker(MarkerOptions options, List<Marker> owner, GoogleMap.InfoWindowAdapter adapter) {
        // as the SDK, a marker is refused without a position
        if (options.position == null) throw new IllegalArgumentException("a marker needs a position");
        position = options.position;
        icon = options.icon;
        title = options.title;
        this.owner = owner;
        this.adapter = adapter;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Only keeps the adapter's view; without an adapter nothing happens, while the SDK shows a
     * default window with the title.
     */
    public void showInfoWindow() {
        if (adapter != null) {
            infoWindow = adapter.getInfoWindow(this);
            if (infoWindow == null) infoWindow = adapter.getInfoContents(this);
        }
    }

    public void remove() {
        owner.remove(this);
    }
}
