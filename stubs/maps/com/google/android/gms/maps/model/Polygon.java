/* Stand-in for the Google Maps SDK (a renderer the JVM host has no Play services for): keeps what the app gives it and draws nothing. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    public final List<LatLng> points;
    public final int fillColor;
    private final List<Polygon> owner;

    public Polygon(PolygonOptions options, List<Polygon> owner) {
        points = new ArrayList<>(options.points);
        fillColor = options.fillColor;
        this.owner = owner;
    }

    public void remove() {
        owner.remove(this);
    }
}
