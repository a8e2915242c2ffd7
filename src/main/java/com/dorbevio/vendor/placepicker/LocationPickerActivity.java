/*
 * Builds its screen in code. The search button and the current-location button both call lookUp,
 * which runs a Geocoder query on a new thread and drops results outside the search zone. The
 * results then go back to the UI thread through showAddresses. The addresses list and
 * addressAdapter are filled together in the same order, so a tapped row's position picks the
 * matching Address. Builder only writes extras, which lookUp and describe later read back from
 * getIntent.
 */
package com.dorbevio.vendor.placepicker;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorbevio.vendor.ui.util.LocationUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Lets the user pick an address: typed and looked up, or the one at the device's last known
 * location. The platform Geocoder does the look-ups. The picked android.location.Address is
 * returned with RESULT_OK under the "address" extra. Start it with an intent from Builder.
 */
public class LocationPickerActivity extends AppCompatActivity {

    /**
     * Extra key under which the chosen Address is returned to the caller.
     */
    private static final String ADDRESS = "address";

    /**
     * Extra keys that Builder writes and this activity reads back from its own intent.
     */
    private static final String SEARCH_ZONE = "search_zone";
    private static final String CITY_HIDDEN = "city_hidden";
    private static final String ZIP_CODE_HIDDEN = "zip_code_hidden";
    /**
     * Upper bound passed to each Geocoder call. The zone filter can leave fewer results.
     */
    private static final int MAX_RESULTS = 5;

    /**
     * Parallel to the adapter's rows: index i in both is the same result, which onItemClick relies
     * on.
     */
    private final List<Address> addresses = new ArrayList<>();
    private ArrayAdapter<String> addressAdapter;
    private TextView statusTv;

    public static class Builder {

        /**
         * Extras gathered by the with-methods, which can be chained in any order and are copied
         * into the intent by build.
         */
        private final Bundle extras = new Bundle();

        /**
         * Key for Google's geocoding service. Not used: the look-ups go through the platform
         * Geocoder.
         */
        public Builder withGeolocApiKey(String apiKey) {
            return this;
        }

        /**
         * Searches only in the country of the device's locale.
         */
        public Builder withDefaultLocaleSearchZone() {
            // Stores the default locale's country code, for example "IN". lookUp then keeps only
            // results whose country code matches it, ignoring case.
            extras.putString(SEARCH_ZONE, Locale.getDefault().getCountry());
            return this;
        }

        public Builder withCityHidden() {
            extras.putBoolean(CITY_HIDDEN, true);
            return this;
        }

        public Builder withZipCodeHidden() {
            extras.putBoolean(ZIP_CODE_HIDDEN, true);
            return this;
        }

        /**
         * Asks for the place's time zone from Google's time zone service. That service can't be
         * reached from here, so this does nothing.
         */
        public Builder withGoogleTimeZoneEnabled() {
            return this;
        }

        public Intent build(Context context) {
            // Each call gives a new intent carrying the extras gathered so far.
            return new Intent(context, LocationPickerActivity.class).putExtras(extras);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Converts 16dp to pixels by display density. For example, at density 2.0 it is 32 px; the
        // cast drops any fraction.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        final EditText searchEt = new EditText(this);
        searchEt.setHint("Search address");
        searchEt.setSingleLine(true);
        root.addView(searchEt);
        Button searchBtn = new Button(this);
        searchBtn.setText("Search");
        root.addView(searchBtn);
        Button currentLocationBtn = new Button(this);
        currentLocationBtn.setText("Use current location");
        root.addView(currentLocationBtn);
        statusTv = new TextView(this);
        root.addView(statusTv);
        ListView resultsLv = new ListView(this);
        // A height of 0 with weight 1 lets the list take all the space left below the controls.
        root.addView(resultsLv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        // The adapter starts on its own empty list, which showAddresses refills after each
        // look-up.
        addressAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        resultsLv.setAdapter(addressAdapter);
        resultsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes addresses directly. This is valid because showAddresses
                // fills the adapter from that list in the same order.
                setResult(RESULT_OK, new Intent().putExtra(ADDRESS, addresses.get(position)));
                finish();
            }
        });
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String query = searchEt.getText().toString().trim();
                // Blank input, once trimmed, starts no look-up.
                if (query.length() > 0) {
                    lookUp(query, null);
                }
            }
        });
        currentLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unknown location is reported in the status line instead of being looked up,
                // so lookUp never gets two nulls.
                Location location = LocationUtils.getLocationUtils(LocationPickerActivity.this).getAccurateLocation();
                if (location == null) {
                    statusTv.setText("Current location is not known");
                } else {
                    lookUp(null, location);
                }
            }
        });
    }

    /**
     * Looks up a typed address, or else the address at a location, off the main thread.
     */
    private void lookUp(final String query, final Location location) {
        // Shown at once so the user sees progress; showAddresses overwrites it when the thread
        // finishes.
        statusTv.setText("Searching…");
        final Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        // Read on the main thread and captured as final for the worker thread.
        final String searchZone = getIntent().getStringExtra(SEARCH_ZONE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Kept if the Geocoder throws: the list stays empty and failure gets the message.
                List<Address> found = Collections.emptyList();
                String failure = null;
                try {
                    // A non-null query selects a name search; otherwise a coordinate search runs
                    // on location, which both callers make sure is non-null.
                    List<Address> results = query != null ? geocoder.getFromLocationName(query, MAX_RESULTS)
                            : geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), MAX_RESULTS);
                    found = new ArrayList<>();
                    // A null result from the Geocoder is treated as no results.
                    for (Address address : results != null ? results : Collections.<Address>emptyList()) {
                        // With no zone, every result is kept. With zone "IN", an address with
                        // country code "in" passes, while one with "US" or a null code is dropped.
                        if (TextUtils.isEmpty(searchZone) || searchZone.equalsIgnoreCase(address.getCountryCode())) {
                            found.add(address);
                        }
                    }
                } catch (Exception e) {
                    // Any exception, such as an IOException when the geocoding service can't be
                    // reached, becomes the text shown in the status line.
                    failure = e.getMessage() != null ? e.getMessage() : e.toString();
                }
                // Final copies so the UI runnable can capture them.
                final List<Address> shown = found;
                final String error = failure;
                // Views and the adapter are touched only on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAddresses(shown, error);
                    }
                });
            }
        }).start();
    }

    private void showAddresses(List<Address> found, String error) {
        // Replaces both lists together, which drops the previous search's results and keeps row
        // indexes in step for onItemClick.
        addresses.clear();
        addresses.addAll(found);
        addressAdapter.clear();
        for (Address address : found) {
            addressAdapter.add(describe(address));
        }
        // An error message takes priority. Otherwise an empty result shows "No address found", and
        // a non-empty one clears the status.
        statusTv.setText(error != null ? error : found.isEmpty() ? "No address found" : "");
    }

    /**
     * The address in one line, without the city or pin code when the request hides them.
     */
    private String describe(Address address) {
        // Joins the non-empty parts in order. For example, feature "12", street "MG Road" and city
        // "Pune" give "12, MG Road, Pune, …".
        List<String> parts = new ArrayList<>();
        addPart(parts, address.getFeatureName());
        addPart(parts, address.getThoroughfare());
        addPart(parts, address.getSubLocality());
        if (!getIntent().getBooleanExtra(CITY_HIDDEN, false)) {
            addPart(parts, address.getLocality());
        }
        addPart(parts, address.getAdminArea());
        if (!getIntent().getBooleanExtra(ZIP_CODE_HIDDEN, false)) {
            addPart(parts, address.getPostalCode());
        }
        addPart(parts, address.getCountryName());
        // Falls back to the first address line only when no part was added. If that line is also
        // absent, the join of no parts gives an empty string.
        return parts.isEmpty() && address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : TextUtils.join(", ", parts);
    }

    private static void addPart(List<String> parts, String part) {
        // Skips empty parts and repeats. For example, when the feature name and the thoroughfare
        // are both "MG Road", it appears once.
        if (!TextUtils.isEmpty(part) && !parts.contains(part)) {
            parts.add(part);
        }
    }
}
