package com.dorbevio.vendor.ui.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.TextView;

import com.dorbevio.vendor.util.Util;

/**
 * Reads and checks the text of input fields. Text is read trimmed, so a field holding only spaces
 * counts as empty.
 */
public class EditTextUtils {

    public static String getText(TextView textView) {
        return textView.getText().toString().trim();
    }

    public static boolean isEmpty(TextView textView) {
        return getText(textView).length() == 0;
    }

    /**
     * True only for one or more digits; empty text, signs and decimal points are not numeric.
     */
    public static boolean isNumeric(String value) {
        return value != null && value.matches("[0-9]+");
    }

    /**
     * True for text that reads as a whole number of the long range; a decimal point fails.
     */
    public static boolean isWholeNumber(String value) {
        try {
            Long.parseLong(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * The price the text reads as; text that is no number, such as a lone ".", reads as 0.
     */
    public static double parsePrice(String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean isStartsWithSpecialChar(String value) {
        return Util.isStartsWithSpecialChar(value);
    }

    /**
     * True when the text holds at least one letter or digit.
     */
    public static boolean isAlphaNumericExists(String value) {
        for (int i = 0; i < value.length(); i++) {
            if (Character.isLetterOrDigit(value.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Upper-cases the first letter of every word and leaves the other letters as typed, so
     * "john smith" becomes "John Smith".
     */
    public static String capitalize(String value) {
        StringBuilder capitalized = new StringBuilder(value.length());
        boolean wordStart = true;
        for (char c : value.toCharArray()) {
            capitalized.append(wordStart ? Character.toUpperCase(c) : c);
            wordStart = Character.isWhitespace(c);
        }
        return capitalized.toString();
    }

    /**
     * Filters for a field that takes no spaces (such as a password): typed or pasted spaces are
     * dropped and the text is cut at maxLength characters.
     */
    public static InputFilter[] getSpaceFilterWithMaxLength(int maxLength) {
        InputFilter spaceFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String typed = source.subSequence(start, end).toString();
                return typed.contains(" ") ? typed.replace(" ", "") : null;
            }
        };
        return new InputFilter[]{spaceFilter, new InputFilter.LengthFilter(maxLength)};
    }
}
