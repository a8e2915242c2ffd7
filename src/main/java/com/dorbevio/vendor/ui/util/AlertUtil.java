/*
 * Every showAlert overload turns resource ids into strings and hands off to show, which builds the
 * dialog. The overloads differ only in whether the title and message come as ids or text, in the
 * button texts, the listener and the cancelable flag. showCustomToast is separate and builds a
 * toast rather than a dialog.
 */
package com.dorbevio.vendor.ui.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.util.Util;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;

/**
 * Alerts with an icon, a title, a message and one or two buttons (R.id.positive_btn and
 * R.id.negative_btn), shown as a DialogPlus over the given activity. The icon comes from a
 * DialogIconCodes code. A given listener receives the button clicks and dismisses the alert
 * itself; without one, either button just closes it. Alerts are not cancelable by back or an
 * outside tap unless a form with a cancelable flag says so. Any thread may call these: the alert
 * is shown on the main thread.
 */
public class AlertUtil {

    /**
     * One shared listener for all alerts. It dismisses only on the two buttons and ignores clicks
     * elsewhere in the dialog.
     */
    private static final OnClickListener CLOSE_ON_BUTTON = new OnClickListener() {
        @Override
        public void onClick(DialogPlus dialog, View view) {
            if (view.getId() == R.id.positive_btn || view.getId() == R.id.negative_btn) {
                dialog.dismiss();
            }
        }
    };

    public static void showAlert(Context context, String title, String message, String iconCode) {
        showAlert(context, title, message, iconCode, false);
    }

    public static void showAlert(Context context, int titleId, String message, String iconCode) {
        showAlert(context, context.getString(titleId), message, iconCode, false);
    }

    public static void showAlert(Context context, int titleId, int messageId, String iconCode) {
        showAlert(context, context.getString(titleId), context.getString(messageId), iconCode, false);
    }

    public static void showAlert(Context context, String title, String message, String iconCode, boolean cancelable) {
        // A one-button form without a listener uses the R.string.ok text and CLOSE_ON_BUTTON.
        show(context, title, message, context.getString(R.string.ok), null, CLOSE_ON_BUTTON, iconCode, cancelable);
    }

    public static void showAlert(Context context, String title, String message, String positiveText, OnClickListener listener, String iconCode) {
        // A listener passed here replaces CLOSE_ON_BUTTON, so it must dismiss the dialog itself.
        show(context, title, message, positiveText, null, listener, iconCode, false);
    }

    public static void showAlert(Context context, int titleId, String message, String positiveText, OnClickListener listener, String iconCode) {
        show(context, context.getString(titleId), message, positiveText, null, listener, iconCode, false);
    }

    public static void showAlert(Context context, int titleId, int messageId, String positiveText, OnClickListener listener, String iconCode) {
        show(context, context.getString(titleId), context.getString(messageId), positiveText, null, listener, iconCode, false);
    }

    public static void showAlert(Context context, String title, String message, String positiveText, OnClickListener listener, String iconCode, boolean cancelable) {
        show(context, title, message, positiveText, null, listener, iconCode, cancelable);
    }

    /**
     * A null negativeText shows the positive button alone.
     */
    public static void showAlert(Context context, String title, String message, String positiveText, String negativeText, OnClickListener listener, String iconCode) {
        show(context, title, message, positiveText, negativeText, listener, iconCode, false);
    }

    public static void showAlert(Context context, int titleId, String message, String positiveText, String negativeText, OnClickListener listener, String iconCode) {
        show(context, context.getString(titleId), message, positiveText, negativeText, listener, iconCode, false);
    }

    public static void showAlert(Context context, int titleId, int messageId, String positiveText, String negativeText, OnClickListener listener, String iconCode) {
        show(context, context.getString(titleId), context.getString(messageId), positiveText, negativeText, listener, iconCode, false);
    }

    public static void showAlert(Context context, int titleId, String message, String positiveText, String negativeText, OnClickListener listener, String iconCode, boolean cancelable, boolean showNegativeButton) {
        // When showNegativeButton is false, negativeText is dropped, so the negative button is
        // hidden even if text was given.
        show(context, context.getString(titleId), message, positiveText, showNegativeButton ? negativeText : null, listener, iconCode, cancelable);
    }

    private static void show(final Context context, final String title, final String message, final String positiveText, final String negativeText,
                             final OnClickListener listener, final String iconCode, final boolean cancelable) {
        Runnable showAlert = new Runnable() {
            @Override
            public void run() {
                // The layout is inflated with no parent, so the root view's layout parameters are
                // not applied.
                View view = LayoutInflater.from(context).inflate(R.layout.alert_dialog_layout, null);
                ((ImageView) view.findViewById(R.id.alert_icon_iv)).setImageResource(DialogIconCodes.getIconByCode(iconCode));
                ((TextView) view.findViewById(R.id.title_tv)).setText(title);
                ((TextView) view.findViewById(R.id.alert_message_tv)).setText(message);
                ((Button) view.findViewById(R.id.positive_btn)).setText(positiveText);
                Button negativeButton = (Button) view.findViewById(R.id.negative_btn);
                // With no negative text the button is GONE, so it takes no space and the positive
                // button stands alone.
                if (negativeText != null) {
                    negativeButton.setText(negativeText);
                } else {
                    negativeButton.setVisibility(View.GONE);
                }
                DialogPlus.newDialog(context)
                        .setContentHolder(new ViewHolder(view))
                        .setGravity(Gravity.CENTER)
                        .setCancelable(cancelable)
                        .setOnClickListener(listener)
                        .create()
                        .show();
            }
        };
        // On the main thread the alert is built at once. From any other thread it is posted to the
        // main looper and appears after the caller has returned.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showAlert.run();
        } else {
            new Handler(Looper.getMainLooper()).post(showAlert);
        }
    }

    /**
     * A toast whose text sits on the given background colour.
     */
    public static void showCustomToast(Activity activity, String message, int backgroundColor) {
        // Unlike show, this is not moved to the main thread, so it has to be called from a thread
        // that can show a toast.
        TextView textView = new TextView(activity);
        textView.setText(message);
        textView.setTextColor(ContextCompat.getColor(activity, R.color.md_white_1000));
        textView.setBackgroundColor(backgroundColor);
        // The 12 dp padding is converted to pixels so that it keeps the same physical size on any
        // screen density.
        int padding = Util.convertDpToPx(12);
        textView.setPadding(padding, padding, padding, padding);
        Toast toast = new Toast(activity);
        toast.setView(textView);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }
}
