// Stand-in for Google Maps' Marker: a() remove (from the map it was added to), b() getPosition.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

public class Marker {

    private final LatLng position;
    private final Consumer<Marker> remover;

    public Marker(LatLng position, Consumer<Marker> remover) {
        this.position = position;
        this.remover = remover;
    }

    /** remove */
    public void a() {
        remover.accept(this);
    }

    /** getPosition */
    public LatLng b() {
        return position;
    }
}
