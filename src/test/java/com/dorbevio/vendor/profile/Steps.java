package com.dorbevio.vendor.profile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbevio.vendor.Backend;
import com.dorbevio.vendor.R;
import com.dorbevio.vendor.ui.fragments.MenuMoreDialogFragment;
import com.dorbevio.vendor.ui.screens.BusinessProfileActivity;
import com.dorbevio.vendor.ui.screens.DashboardActivity;
import com.dorbevio.vendor.ui.screens.ScanCropBrowseAttachmentActivity;

import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

/** The steps the profile tests take on the app's screens, as the user would. */
final class Steps {

    private Steps() {
    }

    /** Dashboard → More → Business profile, once the master sync has filled it. */
    static BusinessProfileActivity profile(DashboardActivity dashboard) {
        dashboard.findViewById(3).performClick();
        ListView options = Backend.await(() -> {
            MenuMoreDialogFragment more = (MenuMoreDialogFragment) dashboard.getSupportFragmentManager().findFragmentByTag(MenuMoreDialogFragment.TAG);
            return more == null || more.getView() == null ? null : (ListView) more.getView().findViewById(R.id.menu_more_lv);
        });
        options.performItemClick(options.getChildAt(1), 1, 1);
        BusinessProfileActivity profile = (BusinessProfileActivity) Backend.next(dashboard);
        Backend.await(() -> ((TextView) profile.findViewById(R.id.business_name_edittext)).length() > 0);
        return profile;
    }

    /** Clicks the shown view (of the screen or its dialogs) whose text is the given one. */
    static void click(Activity activity, String text) {
        Backend.await(() -> find(activity.getWindow().getDecorView(), text)).performClick();
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Adds a picture to a document slot of the profile: the slot, "Choose from library", the
     * phone's file picker answers with the file, and the preview screen's done.
     */
    static void attach(BusinessProfileActivity profile, int slot, int filled, File file) {
        profile.findViewById(slot).performClick();
        click(profile, "Choose from library");
        ScanCropBrowseAttachmentActivity preview = (ScanCropBrowseAttachmentActivity) Backend.next(profile);
        ShadowActivity.IntentForResult picker = Backend.await(() -> shadowOf(preview).getNextStartedActivityForResult());
        shadowOf(preview).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Backend.await(() -> preview.getmCropImageUri() != null && preview.getmCropImageUri().getPath().equals(preview.getFilePath()));
        shadowOf(preview).clickMenuItem(R.id.done_menu);
        returns(preview, profile);
        Backend.await(() -> profile.findViewById(filled).isShown());
        // the screen makes the slot's document in the background, after showing it
        AtomicBoolean made = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> made.set(true));
        Backend.await(made::get);
    }

    /** A picture on the phone: a PNG of one colour. */
    static File picture(Activity activity, String name, int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(activity.getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }

    /** Waits for the screen the app started for a result to finish, and hands its result back. */
    static void returns(Activity screen, Activity caller) {
        Backend.await(screen::isFinishing);
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }
}
