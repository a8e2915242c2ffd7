/*
 * Tests the business profile screen in two cases: a full edit and a refused empty name. The full
 * edit covers the name, an address from the device location, a GST number and default value, a
 * time zone and three images. PhoneGeocoder is installed as a shadow, and pickLocation fills its
 * address list and simulates a location so that the current-location search finds one known
 * address. After saving, a fresh start from the splash screen checks that the dashboard stops
 * asking for the profile and that the screen shows what was stored. A shop image is then replaced,
 * and the server must keep only the new one, reachable over HTTP.
 */
package com.dorbevio.vendor.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import com.dorbevio.vendor.Backend;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.ui.screens.BusinessProfileActivity;
import com.dorbevio.vendor.ui.screens.DashboardActivity;
import com.dorbevio.vendor.ui.screens.SplashActivity;
import com.google.gson.JsonElement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import server.Store;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneGeocoder.class)
public class BusinessProfileTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void editProfile() throws Exception {
        DashboardActivity dashboard = backend.dashboard("9876500001", "Sharma Electronics");
        // A new outlet's dashboard asks for the business profile until one is saved.
        Backend.await(() -> Backend.shows(dashboard, "Business profile"));
        BusinessProfileActivity profile = Steps.profile(dashboard);
        // The name is typed with a lowercase word, and it is shown later with every word
        // capitalised.
        Backend.type(profile, R.id.business_name_edittext, "Sharma Electronics and Home");
        pickLocation(profile);
        // The GST option is picked before the tax number and default value are typed.
        profile.findViewById(R.id.rb_gst).performClick();
        Backend.type(profile, R.id.tax_type_number_edittext, "27ABCDE1234F1Z5");
        Backend.type(profile, R.id.add_default_value_edittext, "18");
        ((Spinner) profile.findViewById(R.id.time_zone_spinner)).setSelection(Arrays.asList(TimeZone.getAvailableIDs()).indexOf("Asia/Kolkata"));
        // Storage permission is granted through the Robolectric application shadow before the
        // pictures are attached.
        shadowOf(profile.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Each attach takes the add layout and the edit layout that replaces it once a picture is
        // set, and the different colours make the three files differ.
        Steps.attach(profile, R.id.add_business_logo_rl, R.id.edit_business_logo_rl, Backend.picture(new File(profile.getCacheDir(), "logo.jpg"), 0xff2050a0));
        Steps.attach(profile, R.id.add_sample_invoice_logo_rl, R.id.edit_sample_invoice_rl, Backend.picture(new File(profile.getCacheDir(), "invoice.jpg"), 0xffffffff));
        Steps.attach(profile, R.id.add_shop_image_logo_rl, R.id.edit_shop_image_rl, Backend.picture(new File(profile.getCacheDir(), "shop.jpg"), 0xff30a050));
        save(profile);

        // a new start: the dashboard no longer asks for the profile, which shows what was saved
        DashboardActivity again = (DashboardActivity) Backend.next(Backend.launch(SplashActivity.class, null));
        Backend.await(() -> Backend.texts(again).contains("0"));
        assertFalse(Backend.shows(again, "Business profile"));
        BusinessProfileActivity shown = Steps.profile(again);
        // The default value of 18 comes back as 18.0, so it is stored as a decimal number.
        Backend.await(() -> Backend.shows(shown, "18.0"));
        // The address is shown built from its feature name, locality, admin area and country with
        // the postal code at the end, not from the single address line given to the geocoder.
        assertTrue(Backend.texts(shown).containsAll(Arrays.asList("Sharma Electronics And Home", "27ABCDE1234F1Z5", "Asia/Kolkata",
                "12 Main Street, Springfield, Illinois, United States  - 62701")));
        assertTrue(shown.findViewById(R.id.edit_business_logo_rl).isShown() && shown.findViewById(R.id.edit_sample_invoice_rl).isShown());

        // a stored document replaced: the stand-in keeps the new picture in its place
        String old = shopImages().get(0);
        // The shop image's edit icon offers Delete, and after deleting, the add layout is back for
        // a new picture.
        shown.findViewById(R.id.edit_shop_image_logo_iv).performClick();
        Backend.click(shown, "Delete");
        Backend.await(() -> !Backend.shows(shown, "Delete"));
        Steps.attach(shown, R.id.add_shop_image_logo_rl, R.id.edit_shop_image_rl, Backend.picture(new File(shown.getCacheDir(), "shop2.jpg"), 0xffc03020));
        save(shown);
        List<String> stored = shopImages();
        // Exactly one shop image remains, under a new path, so the old document was removed rather
        // than kept beside the new one.
        assertEquals(1, stored.size());
        assertNotEquals(old, stored.get(0));
        // The stored path is a URL that the server answers with status 200.
        assertEquals(200, HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(stored.get(0))).build(),
                HttpResponse.BodyHandlers.ofByteArray()).statusCode());
    }

    /** The documentPath of each shop image (document type 7) the stand-in keeps for the outlet. */
    private List<String> shopImages() {
        List<String> paths = new ArrayList<>();
        // Only the first tenant record is read, and only the first entry of each document's
        // documentTypes is compared.
        for (JsonElement doc : backend.server.store.list(Store.TENANTS, t -> true).get(0).getAsJsonArray("docModelList")) {
            if (doc.getAsJsonObject().getAsJsonArray("documentTypes").get(0).getAsInt() == 7) {
                paths.add(doc.getAsJsonObject().get("documentPath").getAsString());
            }
        }
        return paths;
    }

    @Test
    public void emptyBusinessNameIsRefused() {
        BusinessProfileActivity profile = Steps.profile(backend.dashboard("9876500002", "Gupta Mobiles"));
        // The name is cleared, and save refuses it with a message.
        Backend.type(profile, R.id.business_name_edittext, "");
        profile.findViewById(R.id.save_button).performClick();
        Backend.await(() -> Backend.shows(profile, "Please enter the business name"));
    }

    /** Add address → the picker → "Use current location" → the address at the phone's place → Save. */
    private static void pickLocation(BusinessProfileActivity profile) {
        // Both location permissions are granted so that the picker can read the simulated fix.
        shadowOf(profile.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.78);
        here.setLongitude(-89.65);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) profile.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        Address address = new Address(Locale.US);
        address.setFeatureName("12 Main Street");
        address.setAddressLine(0, "12 Main Street, Springfield, Illinois 62701, United States");
        address.setLocality("Springfield");
        address.setAdminArea("Illinois");
        address.setPostalCode("62701");
        address.setCountryName("United States");
        address.setCountryCode("US");
        address.setLatitude(39.78);
        address.setLongitude(-89.65);
        // addresses is a static list on the geocoder shadow, so it is cleared before the one
        // address is added.
        PhoneGeocoder.addresses.clear();
        PhoneGeocoder.addresses.add(address);

        profile.findViewById(R.id.add_new_address_rl).performClick();
        Activity picker = Backend.next(profile);
        Backend.click(picker, "Use current location");
        ListView found = Backend.await(() -> {
            // The results list is reached by position as child 4 of the content root's first
            // child, and returning null keeps await waiting until the list has rows.
            ListView list = (ListView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(4);
            return list.getCount() > 0 ? list : null;
        });
        // Clicking row 0 picks the single geocoded address.
        found.performItemClick(found.getChildAt(0), 0, 0);
        // The picker's result is handed back to the profile, which then shows the address form
        // titled Edit address.
        Backend.returns(picker, profile);
        Backend.await(() -> Backend.shows(profile, "Edit address"));
        Backend.click(profile, "Save");
        // Saving the address closes that form.
        Backend.await(() -> !Backend.shows(profile, "Edit address"));
    }

    private static void save(BusinessProfileActivity profile) {
        // A successful save shows the success dialog, and its OK finishes the profile screen
        // before the caller opens it again.
        profile.findViewById(R.id.save_button).performClick();
        Backend.await(() -> Backend.shows(profile, "Business profile updated successfully"));
        Backend.ok(profile);
        Backend.await(profile::isFinishing);
    }
}
