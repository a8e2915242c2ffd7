/*
 * Stand-in for Google Places' PlacePicker (play-services-places is not served). The picker is a
 * screen of Google's places service, which is not rebuilt here, so no result ever holds a picked
 * place and getPlace returns null. The app picks places with placepicker.LocationPickerActivity.
 */
package com.google.android.gms.location.places.ui;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.places.Place;

public class PlacePicker {

    public static Place getPlace(Context context, Intent intent) {
        return null;
    }
}
