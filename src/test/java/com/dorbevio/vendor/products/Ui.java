package com.dorbevio.vendor.products;

import android.app.Dialog;
import android.app.ProgressDialog;

import com.dorbevio.vendor.Backend;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** What the products tests wait for on the app's screens: the app's progress dialog to go. */
final class Ui {

    private Ui() {
    }

    /** Waits until the app's progress dialog is gone. */
    static void settle() {
        ShadowLooper.idleMainLooper();
        Backend.await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return !(dialog instanceof ProgressDialog && dialog.isShowing());
        });
    }
}
