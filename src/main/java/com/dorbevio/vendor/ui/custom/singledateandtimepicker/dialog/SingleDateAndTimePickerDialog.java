/*
 * Builder only records settings; display() builds the whole view tree each time it is called. The
 * tree is a vertical column with a coloured header holding the title and OK, then a scrolling
 * column with a date picker over a time picker. The OK handler reads both pickers, rounds the
 * minute, dismisses the dialog, and only then hands the Date to the listener. Nothing is returned
 * when the dialog is closed any other way.
 */
package com.dorbevio.vendor.ui.custom.singledateandtimepicker.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.Calendar;
import java.util.Date;

/**
 * Picks a date and a time in one dialog: a header with the OK action, a date picker and a time
 * picker. Built and shown through its Builder; the chosen moment goes to the Listener.
 */
public class SingleDateAndTimePickerDialog {

    public interface Listener {
        void onDateSelected(Date date);
    }

    /**
     * Each setter returns the builder; display() shows a new dialog with the settings so far, so
     * one builder can be reused.
     */
    public static class Builder {

        private final Context context;
        /**
         * With bottomSheet set, the dialog is a Material BottomSheetDialog; otherwise it is a
         * plain Dialog.
         */
        private boolean bottomSheet;
        private boolean curved;
        private Date minDate;
        private int minutesStep = 1;
        private int backgroundColor = Color.WHITE;
        private int mainColor = Color.BLACK;
        private int headerBackgroundColor = Color.LTGRAY;
        private Listener listener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Slides the dialog up from the bottom instead of centring it.
         */
        public Builder bottomSheet() {
            bottomSheet = true;
            return this;
        }

        /**
         * Rounds the dialog's top corners.
         */
        public Builder curved() {
            curved = true;
            return this;
        }

        /**
         * Nothing earlier than this can be picked.
         */
        public Builder minDateRange(Date minDate) {
            this.minDate = minDate;
            return this;
        }

        /**
         * The picked minute is rounded down to a multiple of this.
         */
        public Builder minutesStep(int minutesStep) {
            // Values below 1 become 1, which keeps the division in the OK handler from dividing by
            // zero.
            this.minutesStep = Math.max(1, minutesStep);
            return this;
        }

        public Builder backgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        /**
         * Colour of the header's title and OK action.
         */
        public Builder mainColor(int mainColor) {
            this.mainColor = mainColor;
            return this;
        }

        public Builder headerBackgroundColor(int headerBackgroundColor) {
            this.headerBackgroundColor = headerBackgroundColor;
            return this;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public void display() {
            final Dialog dialog = bottomSheet ? new BottomSheetDialog(context) : new Dialog(context);
            // The listener and the step are copied into finals, so later changes to the builder do
            // not reach a dialog that is already showing.
            final Listener dialogListener = listener;
            final int step = minutesStep;
            // 16dp when curved; otherwise 0, which gives square corners with the same code.
            float radius = curved ? dp(16) : 0;

            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            GradientDrawable background = new GradientDrawable();
            background.setColor(backgroundColor);
            // The first four values are the x and y radii of the top-left and top-right corners;
            // the bottom corners stay square.
            background.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
            content.setBackground(background);

            LinearLayout header = new LinearLayout(context);
            header.setGravity(Gravity.CENTER_VERTICAL);
            header.setPadding(dp(16), dp(12), dp(16), dp(12));
            GradientDrawable headerBackground = new GradientDrawable();
            headerBackground.setColor(headerBackgroundColor);
            headerBackground.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
            header.setBackground(headerBackground);
            TextView title = new TextView(context);
            title.setText("Select date and time");
            title.setTextColor(mainColor);
            header.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            TextView ok = new TextView(context);
            ok.setText(android.R.string.ok);
            ok.setTextColor(mainColor);
            ok.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            header.addView(ok);
            content.addView(header);

            final DatePicker datePicker = new DatePicker(context);
            if (minDate != null) {
                // Only the date picker gets the lower bound; it takes milliseconds since the
                // epoch.
                datePicker.setMinDate(minDate.getTime());
            }
            final TimePicker timePicker = new TimePicker(context);
            LinearLayout pickers = new LinearLayout(context);
            pickers.setOrientation(LinearLayout.VERTICAL);
            pickers.setGravity(Gravity.CENTER_HORIZONTAL);
            pickers.addView(datePicker);
            pickers.addView(timePicker);
            // The two pickers together can be taller than the screen, so they scroll while the
            // header with OK stays fixed.
            ScrollView scroller = new ScrollView(context);
            scroller.addView(pickers);
            content.addView(scroller);

            ok.setOnClickListener(new View.OnClickListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onClick(View v) {
                    // Starts from the current moment in the default time zone, and every field is
                    // then overwritten.
                    Calendar picked = Calendar.getInstance();
                    // DatePicker months are 0-based like Calendar's, so they pass through
                    // unchanged. The minute is rounded down by integer division; for example, 37
                    // with a step of 15 gives 37 / 15 = 2, times 15 = 30. Seconds are set to 0.
                    picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                            timePicker.getCurrentHour(), timePicker.getCurrentMinute() / step * step, 0);
                    // Calendar.set with six values leaves the milliseconds of "now" in place, so
                    // they are cleared here to give an exact time.
                    picked.set(Calendar.MILLISECOND, 0);
                    // The dialog is dismissed before the listener runs, so a listener that opens
                    // another dialog does not stack it on this one.
                    dialog.dismiss();
                    if (dialogListener != null) {
                        dialogListener.onDateSelected(picked.getTime());
                    }
                }
            });
            dialog.setContentView(content);
            // The lookup runs after setContentView, once the dialog's layout exists. Only a
            // bottom-sheet dialog has this view; for a plain Dialog it is null and nothing
            // changes.
            View sheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            if (sheet != null) {
                // Lets the rounded corners of the content show.
                sheet.setBackground(null);
            }
            dialog.show();
        }

        private int dp(int value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
        }
    }
}
