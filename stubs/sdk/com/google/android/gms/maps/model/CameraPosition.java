// Stand-in for Google Maps' CameraPosition: target and zoom. Tilt and bearing are accepted by the
// Builder and dropped: the stand-in map is flat and north-up.
package com.google.android.gms.maps.model;

public class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static class Builder {

        private LatLng target;
        private float zoom;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        /** zoom */
        public Builder a(float zoom) {
            this.zoom = zoom;
            return this;
        }

        /** tilt */
        public Builder b(float tilt) {
            return this;
        }

        /** bearing */
        public Builder c(float bearing) {
            return this;
        }

        /** build */
        public CameraPosition a() {
            return new CameraPosition(target, zoom);
        }
    }
}
