// Stand-in for Google Play services' map (a renderer, not rebuilt): called members only.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
