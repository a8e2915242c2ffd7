package com.dorbevio.vendor.profile;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.TextView;

import com.dorbevio.vendor.Backend;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.ui.screens.BusinessProfileActivity;
import com.dorbevio.vendor.ui.screens.DashboardActivity;
import com.dorbevio.vendor.ui.screens.ScanCropBrowseAttachmentActivity;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/** The steps the profile tests take on the app's screens, as the user would. */
final class Steps {

    private Steps() {
    }

    /** Dashboard → More → Business profile, once the master sync has filled it. */
    static BusinessProfileActivity profile(DashboardActivity dashboard) {
        BusinessProfileActivity profile = (BusinessProfileActivity) Backend.more(dashboard, 1);
        Backend.await(() -> ((TextView) profile.findViewById(R.id.business_name_edittext)).length() > 0);
        return profile;
    }

    /**
     * Adds a picture to a document slot of the profile: the slot, "Choose from library", the
     * phone's file picker answers with the file, and the preview screen's done.
     */
    static void attach(BusinessProfileActivity profile, int slot, int filled, File file) {
        profile.findViewById(slot).performClick();
        Backend.click(profile, "Choose from library");
        ScanCropBrowseAttachmentActivity preview = (ScanCropBrowseAttachmentActivity) Backend.next(profile);
        Backend.answer(preview, new Intent().setData(Uri.fromFile(file)));
        Backend.await(() -> preview.getmCropImageUri() != null && preview.getmCropImageUri().getPath().equals(preview.getFilePath()));
        shadowOf(preview).clickMenuItem(R.id.done_menu);
        Backend.returns(preview, profile);
        Backend.await(() -> profile.findViewById(filled).isShown());
        // the screen makes the slot's document in the background, after showing it
        AtomicBoolean made = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> made.set(true));
        Backend.await(made::get);
    }
}
