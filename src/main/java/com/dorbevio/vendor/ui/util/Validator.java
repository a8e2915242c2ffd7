/*
 * Form-field checks. Some return one of the status codes below, which callers compare against, and
 * run the length checks in the order empty, too short, too long, so the first rule that fails
 * decides the result. The mobile-number checks either set an error on an EditText or
 * TextInputLayout and return a boolean, or return a localized message where "" means no error.
 * Most helpers call methods on param directly, so the text must be non-null.
 */
package com.dorbevio.vendor.ui.util;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.dorbevio.vendor.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Validator{

    /**
     * Status codes returned by isPersonNameValid, isOrganizationNameValid and isPasswordValid;
     * they are plain codes, not text to show the user.
     */
    public static String empty = "isEmpty";
    public static String minError = "MinCharError";
    public static String maxError = "MaxCharError";
    public static String invalidPwdPattern = "invalidPwdPattern";
    public static String whiteSpace = "whiteSpace";
    public static String valid = "ValidField";
    public static String invalid = "InvalidField";

    public static final String isPersonNameValid(String param, int minChar, int maxChar)
    {
        String errorMessage = valid;
        if(isEmpty(param) )
        {
            errorMessage = empty;
            return errorMessage;
        }
        if(isMin(param, minChar) )
        {
            errorMessage = minError;
            return errorMessage;
        }
        if(isMax(param, maxChar) )
        {
            errorMessage = maxError;
            return errorMessage;
        }
        // Allows only letters of any script (\p{L}), spaces, dots and hyphens, so "Anne-Marie"
        // gives valid and "Ann3" gives invalid.
        Pattern replaceUnwantedChars = Pattern.compile("^[\\p{L} .-]+$",  Pattern.CASE_INSENSITIVE);
        Matcher matcher = replaceUnwantedChars.matcher(param);
        if (matcher.matches()){
            errorMessage = valid;
        }
        if (!matcher.matches()){
            errorMessage = invalid;
        }
        return errorMessage;
    }

    /**
     * Same length checks as for person names, with no character rule, so any characters pass.
     */
    public static final String isOrganizationNameValid(String param, int minChar, int maxChar)
    {
        String errorMessage = valid;
        if(isEmpty(param) )
        {
            errorMessage = empty;
            return errorMessage;
        }
        if(isMin(param, minChar) )
        {
            errorMessage = minError;
            return errorMessage;
        }
        if(isMax(param, maxChar) )
        {
            errorMessage = maxError;
            return errorMessage;
        }
        return errorMessage;
    }

    /**
     * Pattern only, with no length check; an empty string fails because + needs at least one
     * character.
     */
    public static final boolean isPersonNameValid(String param)
    {

        Pattern replaceUnwantedChars = Pattern.compile("^[\\p{L} .-]+$",  Pattern.CASE_INSENSITIVE);
        Matcher matcher = replaceUnwantedChars.matcher(param);
        if (matcher.matches())
            return true;
        else
            return false;
    }

        public static final boolean isBusinessNameValid(String param)
    {

        // Adds digits, slash, ampersand and apostrophe to the person-name set, so "A&B Co."
        // passes.
        Pattern replaceUnwantedChars = Pattern.compile("^[\\p{L}0-9 .\\-/&']+$",  Pattern.CASE_INSENSITIVE);
        Matcher matcher = replaceUnwantedChars.matcher(param);
        if (matcher.matches())
            return true;
        else
            return false;
    }

    public static final boolean isValidEmail(CharSequence target) {

        // Null or empty input is rejected before the platform email pattern runs.
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static final boolean isNotEmailFormat(CharSequence param)
    {
        Pattern replaceUnwantedChars = Pattern.compile("[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?",  Pattern.CASE_INSENSITIVE);
        Matcher matcher = replaceUnwantedChars.matcher(param);
        if (!matcher.matches())
            return true;
        return false;
    }

    /**
     * Checks run in the order empty, under 4, over 12, leading zero, whitespace, then
     * Patterns.PHONE, and the first failure decides. Every failure except the last also shows a
     * message on the field; a failed phone pattern returns false with no message.
     */
    public static  boolean  isMobileNumValid(String mobileNum, EditText mobileNumEdtv,Activity mContext)
    {
        if (mobileNum.equals("")) {
            mobileNumEdtv.setError(mContext.getResources().getString(R.string.please_enter_mobile_number));
            return false;
        } else if ((mobileNum.length() < 4)) {
            mobileNumEdtv.setError(mContext.getResources().getString(R.string.mobile_number_min_count));
            return false;
        } else if ((mobileNum.length() > 12)) {
            mobileNumEdtv.setError(mContext.getResources().getString(R.string.mobile_number_max_count));
            return false;
        }else if (mobileNum.startsWith("0")) {
            mobileNumEdtv.setError(mContext.getResources().getString(R.string.mobile_number_zero));
            return false;
        }else if(!mobileNum.matches("\\S+")){
            mobileNumEdtv.setError(mContext.getResources().getString(R.string.whitespace_not_allowed));
            return false;
        }else{
            Pattern replaceUnwantedChars = Patterns.PHONE;
            Matcher matcher = replaceUnwantedChars.matcher(mobileNum);
            if (!matcher.matches()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same sequence as the EditText overload, with the message shown on the TextInputLayout.
     */
    public static boolean isMobileNumValid(String mobileNum, TextInputLayout input_layout_mobile, Activity mContext) {

        if (mobileNum.equals("")) {
            input_layout_mobile.setError(mContext.getResources().getString(R.string.please_enter_mobile_number));
            return false;
        } else if ((mobileNum.length() < 4)) {
            input_layout_mobile.setError(mContext.getResources().getString(R.string.mobile_number_min_count));
            return false;
        } else if ((mobileNum.length() > 12)) {
            input_layout_mobile.setError(mContext.getResources().getString(R.string.mobile_number_max_count));
            return false;
        }else if (mobileNum.startsWith("0")) {
            input_layout_mobile.setError(mContext.getResources().getString(R.string.mobile_number_zero));
            return false;
        }else if(!mobileNum.matches("\\S+")){
            input_layout_mobile.setError(mContext.getResources().getString(R.string.whitespace_not_allowed));
            return false;
        }else{
            Pattern replaceUnwantedChars = Patterns.PHONE;
            Matcher matcher = replaceUnwantedChars.matcher(mobileNum);
            if (!matcher.matches()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the message for the first failed check, or "" when all pass. The order differs from
     * the overloads above: leading zero comes before length, and the phone pattern before
     * whitespace, with the maximum length checked last. A dot is rejected even where
     * Patterns.PHONE accepts it. A 13-digit number with no zero in front passes the earlier checks
     * and gets the max-count message.
     */
    public static String  isMobileNumValid(String mobileNum, Activity mContext,boolean isMandatory)
    {
        if(isMandatory){
            if (mobileNum.equals(""))
                return mContext.getResources().getString(R.string.please_enter_mobile_number);
            else if (mobileNum.startsWith("0"))
                return 	mContext.getResources().getString(R.string.mobile_number_zero);
            else if ((mobileNum.length() < 4))
                return 	mContext.getResources().getString(R.string.mobile_number_min_count);
            else if (!Patterns.PHONE.matcher(mobileNum).matches() || mobileNum.contains("."))
                return mContext.getResources().getString(R.string.invalid_mobile_number);
            else if(!mobileNum.matches("\\S+"))
                return mContext.getResources().getString(R.string.whitespace_not_allowed);
            else if ((mobileNum.length() > 12))
                return mContext.getResources().getString(R.string.mobile_number_max_count);
        }else if(mobileNum.length()<=0){
            // An optional field left empty needs no message.
            return "";
        }else{
            if (mobileNum.startsWith("0"))
                return 	mContext.getResources().getString(R.string.mobile_number_zero);
            else if ((mobileNum.length() < 4))
                return 	mContext.getResources().getString(R.string.mobile_number_min_count);
            else if (!Patterns.PHONE.matcher(mobileNum).matches() || mobileNum.contains("."))
                return mContext.getResources().getString(R.string.invalid_mobile_number);
            else if(!mobileNum.matches("\\S+"))
                return mContext.getResources().getString(R.string.whitespace_not_allowed);
            else if ((mobileNum.length() > 12))
                return mContext.getResources().getString(R.string.mobile_number_max_count);
        }
        return "";
    }

    /**
     * The order is empty, min, max, spaces, then the pattern. The pattern also needs at least one
     * ASCII letter and one digit and 6 to 20 characters whatever minChar and maxChar are: "abcdef"
     * gives invalidPwdPattern and "abc123" gives valid.
     */
    public static final String isPasswordValid(String param, int minChar, int maxChar)
    {
        String errorMessage = valid;
        if(isEmpty(param) )
        {
            errorMessage = empty;
            return errorMessage;
        }
        if(isMin(param, minChar) )
        {
            errorMessage = minError;
            return errorMessage;
        }
        if(isMax(param, maxChar) )
        {
            errorMessage = maxError;
            return errorMessage;
        }
        // containsWhiteSpace looks only for the space character, so a tab passes here and is
        // judged by the pattern alone.
        if(containsWhiteSpace(param)) {
            errorMessage = whiteSpace;
            return errorMessage;
        }

        Pattern replaceUnwantedChars = Pattern.compile("^(?=.*?[a-zA-Z])(?=.*?[0-9]).{6,20}$");
        Matcher matcher = replaceUnwantedChars.matcher(param);
        if (!matcher.matches()){
            errorMessage = invalidPwdPattern;
            return errorMessage;
        }



        if (matcher.matches()){
            errorMessage = valid;
        }
        return errorMessage;
    }

    public static boolean containsWhiteSpace(String param)
    {
        if(param.contains(" "))
            return true;
        return false;
    }

    public static boolean isEmpty(String param)
    {
        if(param.equals("") )
            return true;

        return false;
    }

    /**
     * An empty string never counts as too short; for "ab" with minChar 3 the result is true.
     */
    public static boolean isMin(String param, int minChar)
    {
        if(!param.equals("") )
        {
            if(param.length() < minChar )
                return true;
        }

        return false;
    }

    /**
     * An empty string never counts as too long, in the same way as isMin.
     */
    public static boolean isMax(String param, int maxChar)
    {
        if(!param.equals("") )
        {
            if(param.length() > maxChar )
                return true;
        }
        return false;
    }

    /**
     * ASCII letters and digits only, at least one; accented letters and the empty string fail.
     */
    public static boolean isAlphaNumeric(String param)
    {
        Pattern replaceUnwantedChars = Pattern.compile("^[a-zA-Z0-9]+$");
        Matcher matcher = replaceUnwantedChars.matcher(param);
        return matcher.matches();
    }
}
