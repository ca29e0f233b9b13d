// Stand-in for Google Maps' Marker: remove takes it off the map it was added to.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

public class Marker {

    private final LatLng position;
    private final Consumer<Marker> remover;

    public Marker(LatLng position, Consumer<Marker> remover) {
        this.position = position;
        this.remover = remover;
    }

    public void remove() {
        remover.accept(this);
    }

    public LatLng getPosition() {
        return position;
    }
}
