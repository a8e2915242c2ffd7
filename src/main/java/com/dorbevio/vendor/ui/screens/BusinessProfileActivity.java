/*
 * Hosts the business-profile fragment and handles the results of the screens it opens. Those
 * results are a location-settings prompt, a place picker, a map screen and an image chooser.
 * enableGPS decides whether the fragment can add a current-location address now or must wait for a
 * settings dialog, whose answer returns through onActivityResult under REQUEST_LOCATION.
 * Place-picker and map results become an AddressModel whose first line is stripped of the parts
 * already kept in their own fields, and that model goes to the fragment's edit dialog. A chosen
 * file's Uri is size-checked, decoded unless it is a PDF, and passed to the fragment. The Play
 * services client is created lazily and disconnected in onDestroy.
 */
package com.dorbevio.vendor.ui.screens;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.model.LatLng;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.model.newapis.AddressModel;
import com.dorbevio.vendor.model.newapis.enums.AddressType;
import com.dorbevio.vendor.ui.fragments.BusinessProfileActivityFragment;
import com.dorbevio.vendor.ui.util.AlertUtil;
import com.dorbevio.vendor.ui.util.LocationUtils;
import com.dorbevio.vendor.util.FileUtil;

import java.io.File;
import java.io.IOException;

/**
 * Single-fragment activity: every result handler below ends by calling into
 * businessProfileActivityFragment or by showing an alert.
 */
public class BusinessProfileActivity extends BaseFragmentActivity {
    /**
     * Request code for the map screen; its result intent is expected to carry an
     * android.location.Address under the extra "address".
     */
    public static final int MAP_BUTTON_REQUEST_CODE = 1001;

    /**
     * Looked up by tag in onCreate and created only if absent, so all callbacks below reach the
     * fragment instance that is actually attached to the container.
     */
    private BusinessProfileActivityFragment businessProfileActivityFragment;

    /**
     * Package-private instance field, not a constant; onActivityResult compares against it to
     * recognise place-picker results.
     */
    int PLACE_PICKER_REQUEST = 101;
    /**
     * Passed to startResolutionForResult in enableLoc; only a RESULT_OK answer under this code
     * makes onActivityResult add the address.
     */
    private static final int REQUEST_LOCATION = 7856;

    public static final String TAG = BusinessProfileActivity.class.getName();

    /**
     * Set in onCreate; the null checks in the accessors and lifecycle methods cover calls made
     * while it is still unset.
     */
    private LocationUtils locationUtils;
    /**
     * Stays null until enableLoc first runs, and its being non-null is what makes later enableLoc
     * calls skip the settings check.
     */
    private GoogleApiClient googleApiClient;

    /**
     * Fetched again on every enableGPS call rather than once in onCreate.
     */
    private LocationManager locationManager;

    /**
     * Lifecycle start: lays out the shared container, obtains the location helper before onStart
     * needs it, and attaches the fragment exactly once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity_fragment_container);

        locationUtils = LocationUtils.getLocationUtils(this);

        setUpNavigationDrawer(
                this.getString(R.string.business_profile_screen_title), null,
                (FrameLayout) findViewById(R.id.container), true);
        // After a configuration change the fragment manager restores the fragment under its tag,
        // so it is reused here instead of a second copy being stacked in the same container.
        businessProfileActivityFragment = (BusinessProfileActivityFragment) this
                .getSupportFragmentManager()
                .findFragmentByTag(BusinessProfileActivityFragment.TAG);
        if (businessProfileActivityFragment == null) {
            final FragmentTransaction transaction = this
                    .getSupportFragmentManager().beginTransaction();
            businessProfileActivityFragment = new BusinessProfileActivityFragment();
            transaction.add(R.id.container, businessProfileActivityFragment,
                    BusinessProfileActivityFragment.TAG);
            transaction.commit();
        }
    }

    /**
     * Delegates to LocationUtils and returns null when no helper exists; callers must handle a
     * null array.
     */
    public double[] getAccurateLocationCoordinates() {
        if (locationUtils != null) {
            return locationUtils.getAccurateLocationCoordinates();
        }
        return null;
    }

    /**
     * Same delegation as getAccurateLocationCoordinates, returning a Location object or null.
     */
    public Location getAccurateLocation() {
        if (locationUtils != null) {
            return locationUtils.getAccurateLocation();
        }
        return null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onStop: location updates run only while the activity is visible.
        if (locationUtils != null) {
            locationUtils.startLocationUpdatesOnStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (locationUtils != null) {
            locationUtils.stopLocationUpdatesOnStop();
        }
    }

    /**
     * Disconnects the client only if enableLoc ever built one, before the base class tears down
     * the activity.
     */
    @Override
    protected void onDestroy() {
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        super.onDestroy();
    }

    /**
     * Three outcomes are possible. If GPS is on, the address is added now. If GPS is off,
     * enableLoc runs and may defer the add until the settings dialog returns. If there is no
     * LocationManager, the address is added anyway without any check.
     */
    public void enableGPS() {
        // The system service is looked up on each call, so the GPS state is read fresh every time.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            if(locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER )){
                businessProfileActivityFragment
                        .addNewAddressWithCurrentLocation();
            }else {
                enableLoc();
            }
        } else {
            // With no LocationManager the GPS provider state cannot be read, so the code logs this
            // and falls through to adding the address.
            Log.d(TAG,  "Location Service not available means locationManager = null");
            businessProfileActivityFragment
                    .addNewAddressWithCurrentLocation();
        }
    }

    /**
     * The first call builds and connects a client and asks Play services whether high-accuracy
     * settings are met. If they are, the address is added at once; otherwise the fragment is told
     * to add the address only later, from onActivityResult, once the user accepts. Later calls
     * find the client already built, skip the
     * check and add the address directly.
     */
    private void enableLoc() {
        if(googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle bundle) {

                        }

                        @Override
                        public void onConnectionSuspended(int i) {
                            // On suspension the same client simply reconnects.
                            googleApiClient.connect();
                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {
                            // A failed connection is only logged; nothing here adds an address or
                            // alerts the user.
                            Log.d("Location error","Location error " + connectionResult.getErrorCode());
                        }
                    }).build();
            googleApiClient.connect();

            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // The interval is 30 * 1000 = 30,000 ms and the fastest interval is 5 * 1000 = 5,000
            // ms. This request only describes what the settings check must satisfy; no location
            // updates are requested through it here.
            locationRequest.setInterval(30 * 1000);
            locationRequest.setFastestInterval(5 * 1000);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

            // Shows the Play services settings dialog without the option to never change location
            // settings.
            builder.setAlwaysShow(true);

            // The check is asynchronous; its outcome arrives only in the callback below, after
            // enableLoc has already returned.
            final PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult result) {
                    final Status status = result.getStatus();
                    // Success adds the address at once and RESOLUTION_REQUIRED shows the dialog.
                    // Any other status adds no address from this callback.
                    if (status.getStatusCode() == LocationSettingsStatusCodes.SUCCESS) {
                        businessProfileActivityFragment
                                .addNewAddressWithCurrentLocation();
                    } else if (status.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                        try {
                            // Show the dialog by calling startResolutionForResult(), and check the result
                            // in onActivityResult().
                            status.startResolutionForResult(BusinessProfileActivity.this, REQUEST_LOCATION);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                    }
                }
            });
        } else {
            businessProfileActivityFragment
                    .addNewAddressWithCurrentLocation();
        }
    }

    /**
     * Dispatches on requestCode. Results with unknown codes, and most non-OK results, fall through
     * with no action.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // If the user declines the settings dialog, no address is added and nothing is shown.
        if(requestCode == REQUEST_LOCATION){
            if(resultCode==RESULT_OK){
                businessProfileActivityFragment
                        .addNewAddressWithCurrentLocation();
            }
        }
        else if(requestCode == PLACE_PICKER_REQUEST){
            if (resultCode == RESULT_OK) {
                if (intent != null){
                    // Extracts the chosen place from the picker's result intent.
                    final Place place = PlacePicker.getPlace(this, intent);
                    if (place != null){
                        // getAddressFromPlace may show a failure alert itself, yet it still
                        // returns a model, so the edit dialog opens even then.
                        AddressModel addressModel = getAddressFromPlace(place);
                        businessProfileActivityFragment.addEditAddressDialog(addressModel);
                    } else {
                        AlertUtil
                                .showAlert(
                                        this,
                                        getResources()
                                                .getString(
                                                        R.string.customer_onboarding_label),
                                        getResources()
                                                .getString(
                                                        R.string.could_not_find_location),
                                        DialogIconCodes.DIALOG_FAILED
                                                .getIconCode());
                    }
                } else {
                    AlertUtil
                            .showAlert(
                                    this,
                                    getResources()
                                            .getString(
                                                    R.string.customer_onboarding_label),
                                    getResources()
                                            .getString(
                                                    R.string.could_not_find_location),
                                    DialogIconCodes.DIALOG_FAILED
                                            .getIconCode());
                }
            }
        } else if (requestCode == ScanCropBrowseAttachmentActivity.SCAN_CROP_BROWSE_WITH_ATTACHMENT) {
            if (resultCode == RESULT_OK) {
                final Uri capturedPhotoResultOrFilePathUri = intent
                        .getParcelableExtra("CapturedPhotoResultOrFilePathTag");
                if (capturedPhotoResultOrFilePathUri != null) {
                    final File targetImageFilePathFile = new File(
                            capturedPhotoResultOrFilePathUri.getPath());
                    // A Uri pointing at a file that is no longer on disk gets the "Could not find
                    // the profile pic." alert rather than a decode attempt.
                    if (targetImageFilePathFile.exists()) {
                        final String filePath = capturedPhotoResultOrFilePathUri
                                .getPath();
                        // The size limit lives in FileUtil; files over it are rejected in the else
                        // branch below.
                        final boolean isChosenFileSizeAcceptable = FileUtil
                                .isFileSizeAcceptable(targetImageFilePathFile);
                        if (isChosenFileSizeAcceptable) {
                            // The path is tested with contains, not endsWith. "/files/report.pdf"
                            // gets updateImage(null, path), so the fragment receives only the
                            // path, and so does any path with ".pdf" anywhere in it.
                            // "/files/photo.jpg" is decoded.
                            if (!capturedPhotoResultOrFilePathUri.getPath()
                                    .contains(".pdf")) {
                                final BitmapFactory.Options options = new BitmapFactory.Options();
                                // ARGB_8888 stores 4 bytes per pixel. decodeFile returns null for
                                // files it cannot decode, and that null is passed on to the
                                // fragment.
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                final Bitmap decodedBitmap = BitmapFactory
                                        .decodeFile(filePath, options);
                                businessProfileActivityFragment.updateImage(decodedBitmap, filePath);
                            } else {
                                businessProfileActivityFragment.updateImage(null, filePath);
                            }
                        } else {
                            // The oversized file is deleted before the warning, so the rejected
                            // file is not left at that path.
                            if (targetImageFilePathFile.exists()) {
                                targetImageFilePathFile.delete();
                            }
                            AlertUtil
                                    .showAlert(
                                            this,
                                            getResources()
                                                    .getString(
                                                            R.string.business_profile_screen_title),
                                            getResources()
                                                    .getString(
                                                            R.string.max_file_length_warning_msg),
                                            DialogIconCodes.DIALOG_FAILED
                                                    .getIconCode());
                        }
                    } else {
                        AlertUtil
                                .showAlert(
                                        this,
                                        getResources()
                                                .getString(
                                                        R.string.business_profile_screen_title),
                                        "Could not find the profile pic.",
                                        DialogIconCodes.DIALOG_FAILED
                                                .getIconCode());
                    }
                } else {
                    // A missing Uri extra gives the same alert as a missing file.
                    AlertUtil.showAlert(this, getResources().getString(
                                    R.string.business_profile_screen_title),
                            "Could not find the profile pic.",
                            DialogIconCodes.DIALOG_FAILED.getIconCode());
                }
            }
        } else if(requestCode == MAP_BUTTON_REQUEST_CODE) {
            // Unlike the place-picker branch, a null intent here shows no alert; only a null
            // Address inside the intent does.
            if (resultCode == RESULT_OK) {
                if (intent !=  null){
                    Address requiredAddress = intent.getParcelableExtra("address");
                    if(requiredAddress != null) {
                        AddressModel addressModel = convertAddressToAddressModel(requiredAddress);
                        businessProfileActivityFragment.addEditAddressDialog(addressModel);
                    } else {
                        AlertUtil
                                .showAlert(
                                        this,
                                        getResources()
                                                .getString(
                                                        R.string.customer_onboarding_label),
                                        getResources()
                                                .getString(
                                                        R.string.could_not_find_location),
                                        DialogIconCodes.DIALOG_FAILED
                                                .getIconCode());
                    }
                }
            }
        }
    }

    private AddressModel convertAddressToAddressModel(Address address){
        AddressModel addressModel = new AddressModel();
        // Every converted address gets the DEFAULT type code.
        addressModel.setAddressType(AddressType.DEFAULT.getCode());
        addressModel.setPinCode(address.getPostalCode());
        addressModel.setCountry(address.getCountryName());
        addressModel.setState(address.getAdminArea());
        // Address.getLatitude throws IllegalStateException when no latitude was set, so latitude
        // and longitude are copied only when present and are otherwise left unset on the model.
        if(address.hasLatitude()) {
            addressModel.setLatitude(String.valueOf(address.getLatitude()));
        }
        if(address.hasLongitude()) {
            addressModel.setLongitude(String.valueOf(address.getLongitude()));
        }
        addressModel.setCity(address.getLocality());
        addressModel.setDistrict(address.getSubAdminArea());
        String addressLineOne = address.getAddressLine(0);

        // Each part is tried first with its leading ", " so the separator goes with it. Only if
        // that form is absent is the bare text removed, which can leave a stray separator behind.
        // replace removes every occurrence, so the same text elsewhere in the line is removed too.
        if(address.getCountryName() != null && address.getCountryName().length() > 0) {
            if(addressLineOne.contains(", " + address.getCountryName())){
                addressLineOne = addressLineOne.replace(", " + address.getCountryName(),"");
            } else if(addressLineOne.contains(address.getCountryName())){
                addressLineOne = addressLineOne.replace(address.getCountryName(),"");
            }
        }

        if(address.getPostalCode() != null && address.getPostalCode().length() > 0) {
            // Postal codes try three forms in turn: "Market Road - 12345" and "Market Road 12345"
            // both become "Market Road", and "Market Road,12345" becomes "Market Road,".
            if(addressLineOne.contains(" - " + address.getPostalCode())){
                addressLineOne = addressLineOne.replace(" - " + address.getPostalCode(),"");
            } else if(addressLineOne.contains(" " + address.getPostalCode())){
                addressLineOne = addressLineOne.replace(" " + address.getPostalCode(),"");
            } else if(addressLineOne.contains(address.getPostalCode())){
                addressLineOne = addressLineOne.replace(address.getPostalCode(),"");
            }
        }

        if(address.getAdminArea() != null && address.getAdminArea().length() > 0) {
            if(addressLineOne.contains(", " + address.getAdminArea())){
                addressLineOne = addressLineOne.replace(", " + address.getAdminArea(),"");
            } else if(addressLineOne.contains(address.getAdminArea())){
                addressLineOne = addressLineOne.replace(address.getAdminArea(),"");
            }
        }
        if(address.getSubAdminArea() != null && address.getSubAdminArea().length() > 0) {
            if(addressLineOne.contains(", " + address.getSubAdminArea())){
                addressLineOne = addressLineOne.replace(", " + address.getSubAdminArea(),"");
            } else if(addressLineOne.contains(address.getSubAdminArea())){
                addressLineOne = addressLineOne.replace(address.getSubAdminArea(),"");
            }
        }
        if(address.getLocality() != null && address.getLocality().length() > 0) {
            if(addressLineOne.contains(", " + address.getLocality())){
                addressLineOne = addressLineOne.replace(", " + address.getLocality(),"");
            } else if(addressLineOne.contains(address.getLocality())){
                addressLineOne = addressLineOne.replace(address.getLocality(),"");
            }
        }

        // An empty remainder is not stored, so line one keeps whatever the model held before.
        if(addressLineOne != null && addressLineOne.length() > 0) {
            addressModel.setLineOne(addressLineOne);
        }
        return addressModel;
    }

    private AddressModel getAddressFromPlace(Place place) {
        AddressModel addressModel = new AddressModel();
        if(place.getName() != null && place.getName().length() > 0) {
            addressModel.setName(String.valueOf(place.getName()));
        }
        if(place.getLatLng() != null) {
            LatLng latLng = place.getLatLng();
            // Coordinates here come from the Place itself, not from the geocoded Address.
            addressModel.setLatitude(String.valueOf(latLng.latitude));
            addressModel.setLongitude(String.valueOf(latLng.longitude));
            Geocoder gcd = new Geocoder(this);
            try {
                // Asks for at most one result; the lookup runs once to test for a match and again
                // to take the first entry.
                if (gcd.getFromLocation(place.getLatLng().latitude,
                        place.getLatLng().longitude, 1).size() > 0) {
                    Address address = gcd.getFromLocation(place.getLatLng().latitude,
                            place.getLatLng().longitude, 1).get(0);

                            addressModel.setAddressType(AddressType.DEFAULT.getCode());
                            addressModel.setPinCode(address.getPostalCode());
                            addressModel.setCountry(address.getCountryName());
                            addressModel.setState(address.getAdminArea());
                            addressModel.setCity(address.getLocality());
                            addressModel.setDistrict(address.getSubAdminArea());
                            // The stripping below repeats convertAddressToAddressModel's rules and
                            // order exactly, so any change to one should be mirrored in the other.
                            String addressLineOne = address.getAddressLine(0);

                            if(address.getCountryName() != null && address.getCountryName().length() > 0) {
                                if(addressLineOne.contains(", " + address.getCountryName())){
                                    addressLineOne = addressLineOne.replace(", " + address.getCountryName(),"");
                                } else if(addressLineOne.contains(address.getCountryName())){
                                    addressLineOne = addressLineOne.replace(address.getCountryName(),"");
                                }
                            }

                            if(address.getPostalCode() != null && address.getPostalCode().length() > 0) {
                                if(addressLineOne.contains(" - " + address.getPostalCode())){
                                    addressLineOne = addressLineOne.replace(" - " + address.getPostalCode(),"");
                                } else if(addressLineOne.contains(" " + address.getPostalCode())){
                                    addressLineOne = addressLineOne.replace(" " + address.getPostalCode(),"");
                                } else if(addressLineOne.contains(address.getPostalCode())){
                                    addressLineOne = addressLineOne.replace(address.getPostalCode(),"");
                                }
                            }

                            if(address.getAdminArea() != null && address.getAdminArea().length() > 0) {
                                if(addressLineOne.contains(", " + address.getAdminArea())){
                                    addressLineOne = addressLineOne.replace(", " + address.getAdminArea(),"");
                                } else if(addressLineOne.contains(address.getAdminArea())){
                                    addressLineOne = addressLineOne.replace(address.getAdminArea(),"");
                                }
                            }
                            if(address.getSubAdminArea() != null && address.getSubAdminArea().length() > 0) {
                                if(addressLineOne.contains(", " + address.getSubAdminArea())){
                                    addressLineOne = addressLineOne.replace(", " + address.getSubAdminArea(),"");
                                } else if(addressLineOne.contains(address.getSubAdminArea())){
                                    addressLineOne = addressLineOne.replace(address.getSubAdminArea(),"");
                                }
                            }
                            if(address.getLocality() != null && address.getLocality().length() > 0) {
                                if(addressLineOne.contains(", " + address.getLocality())){
                                    addressLineOne = addressLineOne.replace(", " + address.getLocality(),"");
                                } else if(addressLineOne.contains(address.getLocality())){
                                    addressLineOne = addressLineOne.replace(address.getLocality(),"");
                                }
                            }
                    String newAddressLineOne = "";
                    // The place name is prefixed unless it contains a double-quote character.
                    // Example: name "Central Store" with remainder "12 Main Rd" gives "Central
                    // Store, 12 Main Rd"; a name holding a quote leaves just "12 Main Rd".
                    if(place.getName() != null && place.getName().length() > 0 && !place.getName().toString().contains("\"")) {
                        newAddressLineOne = place.getName() + ", " + addressLineOne;
                    } else {
                        newAddressLineOne = addressLineOne;
                    }
                    addressModel.setLineOne(newAddressLineOne);
                } else {
                    AlertUtil
                            .showAlert(
                                    this,
                                    getResources()
                                            .getString(
                                                    R.string.customer_onboarding_label),
                                    getResources()
                                            .getString(
                                                    R.string.could_not_find_location),
                                    DialogIconCodes.DIALOG_FAILED
                                            .getIconCode());
                }
            } catch (IOException e) {
                // A geocoder I/O failure is only printed, and the model returns with just the name
                // and coordinates set.
                e.printStackTrace();
            }
        } else {
            AlertUtil
                    .showAlert(
                            this,
                            getResources()
                                    .getString(
                                            R.string.customer_onboarding_label),
                            getResources()
                                    .getString(
                                            R.string.could_not_find_location),
                            DialogIconCodes.DIALOG_FAILED
                                    .getIconCode());
        }
        // Returned on every path, including after an alert, so callers always get a non-null
        // model.
        return addressModel;
    }
}
