package br.com.cyroto.helper;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's geocoder for the tests: every Geocoder the app makes answers with one address.
 */
@Implements(Geocoder.class)
public class GeocoderShadow {

    /** The thread of the last lookup of a typed address. */
    static Thread nameLookup;

    /**
     * The fixed answer. Its latitude -23.5560 shows up in tests as the string "-23.556".
     */
    static Address address() {
        Address address = new Address(Locale.getDefault());
        address.setThoroughfare("Rua Augusta");
        address.setFeatureName("1500");
        address.setSubLocality("Consolação");
        address.setLocality("São Paulo");
        address.setAddressLine(0, "Rua Augusta, 1500 - Consolação, São Paulo");
        address.setLatitude(-23.5560);
        address.setLongitude(-46.6600);
        return address;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> list = new ArrayList<>();
        list.add(address());
        return list;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        // Static, so each forward lookup overwrites the thread recorded by the one before.
        nameLookup = Thread.currentThread();
        // Forward lookup gives the same single address as reverse lookup, whatever the name or
        // maxResults.
        return getFromLocation(0, 0, maxResults);
    }
}
