package com.dorbevio.vendor.profile;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's geocoding service, which Robolectric lacks: it knows the addresses a test gives it
 * and answers a location with those near it (within about a kilometre).
 */
@Implements(Geocoder.class)
public class PhoneGeocoder {

    static final List<Address> addresses = new ArrayList<>();

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> near = new ArrayList<>();
        for (Address address : addresses) {
            if (near.size() < maxResults && Math.abs(address.getLatitude() - latitude) < 0.01
                    && Math.abs(address.getLongitude() - longitude) < 0.01) {
                near.add(address);
            }
        }
        return near;
    }
}
