/*
 * The constructor builds the boxes first and then lays a full-size edit field over them. Because
 * the field is on top, taps on any box go to the field. Every change of the field's text redraws
 * all the boxes from getOtp() and then informs the listener. setOTP and resetState go through the
 * same path. The box count and the field's length limit both come from the same OTP_LENGTH value,
 * which keeps index i of the text matched to box i.
 */
package com.dorbevio.vendor.ui.custom.otpview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.dorbevio.vendor.R;

/**
 * One-time-password entry: a row of R.integer.OTP_LENGTH boxes, one digit each. The digits are
 * typed into an invisible field laid over the boxes, which show them and outline the box that
 * takes the next digit.
 */
public class OtpTextView extends FrameLayout {

    private final AppCompatEditText otpField;
    private final LinearLayout boxesRow;
    private final int otpLength;
    private OTPListener otpListener;

    public OtpTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        otpLength = getResources().getInteger(R.integer.OTP_LENGTH);
        int boxSize = dp(40);

        boxesRow = new LinearLayout(context);
        boxesRow.setGravity(Gravity.CENTER);
        // The row holds only these boxes, so showDigits can fetch box i as child i.
        for (int i = 0; i < otpLength; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            box.setTextColor(Color.BLACK);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(boxSize, boxSize);
            params.setMargins(dp(4), 0, dp(4), 0);
            boxesRow.addView(box, params);
        }
        addView(boxesRow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        otpField = new AppCompatEditText(context);
        otpField.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The length cap truncates both typed and set text, so the field never holds more digits
        // than there are boxes.
        otpField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(otpLength)});
        // Transparent text, no background, no cursor and no long-press leave only the boxes
        // visible while the field still takes all input.
        otpField.setTextColor(Color.TRANSPARENT);
        otpField.setBackground(null);
        otpField.setCursorVisible(false);
        otpField.setLongClickable(false);
        addView(otpField, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        otpField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The boxes are redrawn before the listener runs, so a listener that reads the
                // view sees them up to date.
                showDigits();
                if (otpListener != null) {
                    otpListener.onInteractionListener();
                    // Completion is reported on each change that leaves the text exactly full,
                    // e.g. the fourth digit of a four-box code. Deleting one digit and typing it
                    // again reports completion again.
                    if (s.length() == otpLength) {
                        otpListener.onOTPComplete(s.toString());
                    }
                }
            }
        });
        // Draws the empty state, in which the first box is outlined as the next to fill.
        showDigits();
    }

    public void setOtpListener(OTPListener otpListener) {
        this.otpListener = otpListener;
    }

    public String getOtp() {
        return otpField.getText() == null ? "" : otpField.getText().toString();
    }

    /**
     * Fills the boxes; digits past the box count are dropped. A full code is reported as
     * complete, just as if it had been typed.
     */
    public void setOTP(String otp) {
        otpField.setText(otp);
        // Moves the caret to the end, so the next typed digit is added after the set ones rather
        // than before them.
        otpField.setSelection(getOtp().length());
    }

    /**
     * Back to the plain look, with the outline on the box that takes the next digit.
     */
    public void resetState() {
        showDigits();
    }

    /**
     * The box at index otp.length() gets the thick dark outline and the others a thin light one.
     * For example, with four boxes and "12", the boxes show "1", "2", "", "" and the third box is
     * outlined. Once the text is full, no index matches, so no box is marked.
     */
    private void showDigits() {
        String otp = getOtp();
        for (int i = 0; i < otpLength; i++) {
            TextView box = (TextView) boxesRow.getChildAt(i);
            box.setText(i < otp.length() ? String.valueOf(otp.charAt(i)) : "");
            // Each box gets a new drawable, so outlines are never shared between boxes.
            GradientDrawable outline = new GradientDrawable();
            outline.setCornerRadius(dp(4));
            outline.setColor(Color.WHITE);
            outline.setStroke(dp(i == otp.length() ? 2 : 1), i == otp.length() ? Color.DKGRAY : Color.LTGRAY);
            box.setBackground(outline);
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
