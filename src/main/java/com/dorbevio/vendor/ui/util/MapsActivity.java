package com.dorbevio.vendor.ui.util;

import android.location.Location;
import android.os.AsyncTask;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

/**
 * Map helpers used by the service location list.
 */
public class MapsActivity {

    /**
     * Shows, in the given text view, the straight-line distance in km from the current position
     * to a location. The view is tagged with the row position, so a result that arrives after
     * the row was reused for another position is dropped.
     */
    public static class GetDistanceFromCurrentLocation extends AsyncTask<Void, Void, Float> {

        private final double currentLatitude;
        private final double currentLongitude;
        private final double latitude;
        private final double longitude;
        private final int position;
        private final AppCompatTextView distanceTv;

        public GetDistanceFromCurrentLocation(double currentLatitude, double currentLongitude, double latitude, double longitude, int position, AppCompatTextView distanceTv) {
            this.currentLatitude = currentLatitude;
            this.currentLongitude = currentLongitude;
            this.latitude = latitude;
            this.longitude = longitude;
            this.position = position;
            this.distanceTv = distanceTv;
            distanceTv.setTag(position);
        }

        @Override
        protected Float doInBackground(Void... params) {
            float[] results = new float[1];
            Location.distanceBetween(currentLatitude, currentLongitude, latitude, longitude, results);
            return results[0];
        }

        @Override
        protected void onPostExecute(Float meters) {
            if (Integer.valueOf(position).equals(distanceTv.getTag())) {
                distanceTv.setText(String.format(Locale.getDefault(), "%.1f km", meters / 1000f));
            }
        }
    }
}
