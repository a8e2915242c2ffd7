package com.dorbevio.vendor.campaigns;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.dorbevio.vendor.Backend;
import com.dorbevio.vendor.R;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.concurrent.ThreadPoolExecutor;

/** What the campaign tests do on the app's screens, and the campaigns they need first. */
final class CampaignScreens {

    private CampaignScreens() {
    }

    /**
     * A campaign of the signed-in outlet made through the stand-in's campaign call, for all its consumers,
     * starting tomorrow; feedback (6) gets the app's rating question. Returns the stored campaign.
     */
    static JsonObject campaign(Backend backend, int type, String title) {
        return campaign(backend, type, title, null);
    }

    /** The same, for the consumers that the filter (a campaignFilterModels item) matches when one is given. */
    static JsonObject campaign(Backend backend, int type, String title, String filter) {
        String question = type == 6 ? ",\"feedbackQuestionModels\":[{\"question\":\"How would you rate us?\",\"answerTypeId\":2}]" : "";
        String audience = filter == null ? "1" : "2,\"campaignFilterModels\":[" + filter + "]";
        return backend.post("/campaign", backend.token, "{\"campaignType\":" + type + ",\"campaignTitle\":\"" + title
                + "\",\"campaignMessage\":\"" + title + "\",\"campaignStatus\":1,\"targetedAudience\":" + audience + ",\"schedulerType\":2"
                + ",\"sendSms\":0,\"timeZone\":[\"UTC\"],\"startDate\":" + (System.currentTimeMillis() + 86400000L) + question + "}")
                .getAsJsonObject("message");
    }

    /** Taps the list's row that shows the text. */
    static void tapRow(Activity activity, int listId, String text) {
        ViewGroup list = activity.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), TextView.class, text) != null) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** A tap on a dialog's view that acts on its touch rather than a click; waits until the dialog is gone. */
    static void touch(View view) {
        Backend.touch(view);
        Backend.await(() -> !view.isAttachedToWindow());
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static void tab(Activity activity, int index) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(index).view.performClick();
    }

    /** Taps the picker icon, picks the day that many days ahead (at the time the picker shows), and taps OK. */
    static void pickDate(Activity activity, int iconId, int daysAhead) {
        click(activity, iconId);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, daysAhead);
        DatePicker date = find(dialog.getWindow().getDecorView(), DatePicker.class, null);
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        find(dialog.getWindow().getDecorView(), TextView.class, activity.getString(android.R.string.ok)).performClick();
    }

    /**
     * Attaches a picture through the screen's image row: the gallery choice, then the phone's
     * part, the crop screen's answer with the file. Returns the file's bytes.
     */
    static byte[] attachImage(Activity activity, int rowId) throws Exception {
        File picture = new File(activity.getCacheDir(), "offer.png");
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4};
        Files.write(picture.toPath(), bytes);
        click(activity, rowId);
        Backend.await(() -> activity.getWindow().getDecorView().findViewById(R.id.gallery_ll) != null);
        activity.getWindow().getDecorView().findViewById(R.id.gallery_ll).performClick();
        Backend.answer(activity, new Intent().putExtra("CapturedPhotoResultOrFilePathTag", Uri.fromFile(picture)));
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        Backend.await(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && Backend.shows(activity, "Notification Image"));
        return bytes;
    }

    /** Waits for the screen's alert with that text, taps its positive button and waits until the alert is gone. */
    static void confirm(Activity activity, String text) {
        Backend.await(() -> Backend.shows(activity, text));
        activity.getWindow().getDecorView().findViewById(R.id.positive_btn).performClick();
        Backend.await(() -> activity.getWindow().getDecorView().findViewById(R.id.positive_btn) == null);
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null
                || view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText())))) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
