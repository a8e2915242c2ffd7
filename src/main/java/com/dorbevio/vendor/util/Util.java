/*
 * Static helpers shared across the app, with no instance state. They cover cutting strings and
 * bytes into tokens or chunks, parsing, formatting and comparing dates, rounding and formatting
 * money, validating emails, dates and URLs, shrinking images into JPEG files, and a few screen
 * actions such as the forced-update, session-expired and logout flows. Three static fields are
 * shared: a scratch vector reused by split(String, String), one dd-MM-yyyy formatter in the
 * device's default zone, and a fixed GMT+5:30 zone string. Many date methods tokenise with split
 * and take a boolean that picks year-month-day or day-month-year order. The amount helpers build
 * on each other: parseDouble rounds through getRoundedAmount, and getFormattedAmount applies
 * two-decimal formatting with a dot separator on top.
 */
package com.dorbevio.vendor.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.Application;
import com.dorbevio.vendor.model.enums.DialogIconCodes;
import com.dorbevio.vendor.ui.screens.BaseFragmentActivity;
import com.dorbevio.vendor.ui.screens.LoginActivity;
import com.dorbevio.vendor.ui.util.AlertUtil;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.RoundingMode;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bouncycastle.crypto.digests.MD5Digest;

public class Util {

    /**
     * Class name, used as the log tag by isTodayMeetingForFortnightlyFrequency.
     */
    public static final String TAG = Util.class.getName();
    /**
     * Fixed offset five and a half hours ahead of GMT, read by getCurrentDateAndTimeInMilliSec,
     * getDaysDiff and the padded date and time formatters; isValidDate(String, boolean) and
     * compareWithCurrentDate spell the same offset out literally instead of reading this field.
     */
    private static String TIME_ZONE = "GMT+5:30";
    /**
     * Scratch list reused by split(String, String). It is cleared at the start of each call and
     * copied into a new array before returning, so callers never hold a reference to it.
     */
    private static Vector<String> vector = new Vector<String>();

    /**
     * One dd-MM-yyyy formatter in the device's default zone, shared by the fortnightly checks, the
     * string forms of dates and the day-level comparisons with today. It is lenient by default, so
     * parsing day 32 rolls over into the next month instead of failing.
     */
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");

    /**
     * Splits s at each occurrence of delim and trims every token; null is treated as an empty
     * string and yields an empty array. Adjacent delimiters produce an empty token, but a
     * delimiter at the very end adds no trailing token: "a,,b," gives "a", "" and "b".
     */
    public static String[] split(String s, String delim) {
        if (s == null) {
            s = "";
        }
        int cuurent = 0;
        int index = 0;

        vector.removeAllElements();

        // The test is > 0 rather than >= 0, so a delimiter at index 0 of the string is not a split
        // point: the loop stops and the whole string, delimiter included, becomes one trimmed
        // token, as in "/a/b" giving "/a/b". Once cuurent is at least 1, any later match counts.
        while ((index = s.indexOf(delim, cuurent)) > 0) {
            vector.addElement(s.substring(cuurent, index).trim());
            // Moving one character past the match suits a one-character delimiter; with a longer
            // delim, its remaining characters start the next token.
            cuurent = (index + 1);
        }

        // Adds whatever follows the last delimiter. It adds nothing when the string ends with the
        // delimiter or is empty.
        if (cuurent < s.length()) {
            vector.addElement(s.substring(cuurent).trim());
        }

        return convertVectorToStringArray(vector);

    }

    /**
     * Same tokenising rules as split(String, String), including the index-0 and trailing-delimiter
     * cases, but it builds a fresh ArrayList on each call and leaves the shared vector alone.
     */
    public static ArrayList<String> splitString(String s, String delim) {
        if (s == null) {
            s = "";
        }
        int cuurent = 0;
        int index = 0;
        ArrayList<String> arrStrings = new ArrayList<>();

        while ((index = s.indexOf(delim, cuurent)) > 0) {
            arrStrings.add(s.substring(cuurent, index).trim());
            cuurent = (index + 1);
        }

        if (cuurent < s.length()) {
            arrStrings.add(s.substring(cuurent).trim());
        }

        return arrStrings;

    }

    /**
     * Cuts s into consecutive chunks of size characters and trims each one, with a shorter last
     * chunk for any remainder. A 10-character string with size 4 gives 3 slots holding characters
     * 0-3, 4-7 and 8-9. s must not be null, and size must be positive because getArrayLength
     * divides by it.
     */
    public static String[] split(String s, int size) {

        String[] arr_str = new String[getArrayLength(s.length(), size)];

        int start = 0;
        int count = 0;
        // The strict < leaves the final chunk to the step below, so a length that is an exact
        // multiple still fills the last slot: 8 characters with size 4 give one chunk here and one
        // below.
        while (start + size < s.length()) {
            int cuurent = start + size;
            arr_str[count++] = s.substring(start, cuurent).trim();
            start = cuurent;
        }

        if (start < s.length()) {
            arr_str[count] = s.substring(start).trim();
        }
        return arr_str;

    }

    /**
     * Byte version of the chunking. Every chunk except the last is a new array of exactly size
     * bytes; the last holds length modulo size bytes, or a full size when the length divides
     * evenly. Chunks are copies, so changing them does not affect ary.
     */
    public static byte[][] split(byte[]ary, int size) {

        byte[][] arr_str = new byte[getArrayLength(ary.length, size)][];

        int start = 0;
        int count = 0;
        while (start + size < ary.length) {
            int cuurent = start + size;
            arr_str[count] = new byte[size];
            System.arraycopy(ary, start, arr_str[count], 0,
                    arr_str[count].length);
            count++;
            start = cuurent;
        }

        if (start < ary.length) {
            arr_str[count] = new byte[ary.length - start];

            System.arraycopy(ary, start, arr_str[count], 0,
                    arr_str[count].length);
        }
        return arr_str;

    }

    /**
     * Ceiling division: length 10 with size 4 gives 2 + 1 = 3, and length 8 gives 2 + 0 = 2. A
     * size of zero throws ArithmeticException.
     */
    public static int getArrayLength(int length, int size) {
        return (length / size) + ((length % size > 0) ? 1 : 0);
    }

    /**
     * Copies the vector into a new array of the same size and order; the vector is not modified.
     */
    public static String[] convertVectorToStringArray(Vector<String> vect) {
        String[] arr = new String[vect.size()];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = vect.elementAt(i);
        }
        return arr;
    }

    /**
     * Formats the date in UTC as dd/MM/yyyy followed by unpadded time fields. Calendar.HOUR is the
     * 12-hour field (0 to 11) and no AM/PM marker is added, so one in the morning and one in the
     * afternoon both print hour 1. Day 5 and month 3 become "05/03/" plus the year.
     */
    public static String getDayTimeStringFromDate(Date dt) {

        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.setTime(dt);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from 0, so one is added to get 1 to 12.
        int month = cal.get(Calendar.MONTH) + 1;
        int year = cal.get(Calendar.YEAR);

        int hour = cal.get(Calendar.HOUR);
        int min = cal.get(Calendar.MINUTE);
        int sec = cal.get(Calendar.SECOND);
        int milli_sec = cal.get(Calendar.MILLISECOND);

        StringBuilder builder;
        // A leading zero keeps the day, and below it the month, at two digits.
        if (day < 10) {
            builder = new StringBuilder();
            builder.append("0");
        } else {
            builder = new StringBuilder();
            builder.append("");
        }
        String strDay = builder.append(day).toString();
        if (month < 10) {

            builder = new StringBuilder();
            builder.append("0");
        } else {
            builder = new StringBuilder();
            builder.append("");
        }
        String strMonth = builder.append(month).toString();

        // Hour, minute, second and millisecond print as plain numbers, so 9:05:07.004 comes out as
        // "9:5:7:4".
        return strDay + "/" + strMonth + "/" + year + " " + hour + ":" + min
                + ":" + sec + ":" + milli_sec;

    }

    /**
     * Parses "date" or "date time" into a Date in the device's default zone. The date part is
     * split on '-' and read as year-month-day when yyyymmdddd_pattern is true, otherwise as
     * day-month-year. The time part is split on ':' and read as hour (0-23), minute, then optional
     * second and millisecond. The calendar starts at the current moment, so any field the string
     * leaves out keeps its current value: a date with no time keeps the current hour, minute,
     * second and millisecond. Non-numeric parts throw NumberFormatException, which is rethrown.
     */
    public static Date getDateTimeFromString(String str,
                                             boolean yyyymmdddd_pattern) throws Exception {

        Calendar cal = null;
        try {
            cal = Calendar.getInstance();
            String[] dateAryStr;

            String dateStr = null, timeStr = null;
            // A space after the first character marks a time part. The whole trimmed string is
            // split on spaces and only the first two tokens are read.
            if (str.indexOf(" ") > 0) {

                dateAryStr = Util.split(str.trim(), " ");

            } else {
                dateAryStr = new String[]{str};
            }

            if (dateAryStr.length > 0) {
                if (str.indexOf(" ") > 0) {
                    dateStr = dateAryStr[0];
                    timeStr = dateAryStr[1];
                } else {

                    dateStr = dateAryStr[0];
                }

            }

            dateAryStr = Util.split(dateStr, "-");
            // With fewer than three date tokens, today's day, month and year stay in place.
            if (dateAryStr.length >= 3) {

                if (yyyymmdddd_pattern) {
                    cal.set(Calendar.YEAR, Integer.parseInt(dateAryStr[0].trim()));
                    cal.set(Calendar.MONTH, Integer.parseInt(dateAryStr[1].trim()) - 1);
                    cal.set(Calendar.DAY_OF_MONTH,
                            Integer.parseInt(dateAryStr[2].trim()));
                } else {
                    cal.set(Calendar.DAY_OF_MONTH,
                            Integer.parseInt(dateAryStr[0].trim()));
                    cal.set(Calendar.MONTH, Integer.parseInt(dateAryStr[1].trim()) - 1);
                    cal.set(Calendar.YEAR, Integer.parseInt(dateAryStr[2].trim()));
                }

            }
            // Resetting to null stops the date tokens from being read as time fields when there is
            // no time part.
            dateAryStr = null;
            if (timeStr != null) {
                dateAryStr = Util.split(timeStr, ":");
            }
            if (dateAryStr != null && dateAryStr.length >= 2) {
                cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(dateAryStr[0].trim()));
                cal.set(Calendar.MINUTE, Integer.parseInt(dateAryStr[1].trim()));
            }
            if (dateAryStr != null && dateAryStr.length >= 3) {
                cal.set(Calendar.SECOND, Integer.parseInt(dateAryStr[2].trim()));
            }
            if (dateAryStr != null && dateAryStr.length >= 4) {
                cal.set(Calendar.MILLISECOND, Integer.parseInt(dateAryStr[3].trim()));
            }

        } catch (Exception e) {
            throw e;
        }
        return cal.getTime();
    }

    /**
     * Creates each level of curDirString under dirString with one mkdir per level, so "b/c" under
     * "/a" creates "/a/b" and then "/a/b/c". Existing levels are skipped. The result of mkdir is
     * not checked, so if one level cannot be created the deeper ones are not created either, and
     * no exception is thrown.
     */
    public static void createPathIfNecessary(String dirString,
                                             String curDirString) throws IOException {

        String multiLevelPathArray[] = split(curDirString, "/");
        File file = null;
        for (int i = 0; i < multiLevelPathArray.length; i++) {
            dirString = dirString + "/" + multiLevelPathArray[i];
            file = new File(dirString);
            if (!file.exists()) {
                file.mkdir();
            }
        }

    }

    /**
     * Returns the directory named dataBaseName inside diskFile, creating it with a single mkdir
     * when it is missing; File's path normalisation absorbs the surrounding slashes. mkdir only
     * succeeds if the parent exists, and its return value is not checked.
     */
    public static File createPath(File diskFile, String dataBaseName)
            throws IOException {
        File dataBasePath = new File(diskFile, "/" + dataBaseName + "/");
        if (!dataBasePath.exists()) {
            dataBasePath.mkdir();
        }
        return dataBasePath;
    }

    /**
     * True when date has the same year, month and day of month as now, both read in the device's
     * default zone; the time of day is ignored. The order of the checks does not matter, because
     * any single mismatch gives false.
     */
    public static boolean checkDateIsCurrent(Date date) {
        boolean isCurrent = true;
        Calendar currentDateCalendar = Calendar.getInstance();
        Calendar tempCalendar = Calendar.getInstance();
        tempCalendar.setTime(date);

        if (currentDateCalendar.get(Calendar.YEAR) != tempCalendar
                .get(Calendar.YEAR)) {
            isCurrent = false;
        } else if (currentDateCalendar.get(Calendar.DAY_OF_MONTH) != tempCalendar
                .get(Calendar.DAY_OF_MONTH)) {
            isCurrent = false;
        } else if (currentDateCalendar.get(Calendar.MONTH) != tempCalendar
                .get(Calendar.MONTH)) {
            isCurrent = false;
        }

        return isCurrent;

    }

    /**
     * MD5 digest of the whole input, computed with BouncyCastle's MD5Digest; the result is always
     * 16 bytes. A null input throws NullPointerException at input.length.
     */
    public static byte[] getHash(byte[] input) {
        byte[] hash_ary = new byte[16];

        // setup the digest
        MD5Digest md5Digest = new MD5Digest();
        md5Digest.update(input, 0, input.length);

        // make the hash
        md5Digest.doFinal(hash_ary, 0);

        // "hash_ary" now has the hash
        return hash_ary;
    }

    /**
     * Looks only for the space character; tabs and newlines do not count, and null throws.
     */
    public static boolean checkStrWhiteSpace(String str) {
        return str.indexOf(" ", 0) >= 0;
    }

    /**
     * True when two spaces sit next to each other anywhere in str. The first loop records each
     * space index as a string. The second parses each index back and checks whether the next
     * character is also a space, so "a  b" records 1 and 2, and index 1 followed by a space gives
     * true. The bound check stops a space at the end from reading past the string.
     */
    public static boolean checkStrConseWhiteSpaces(String str) {
        int len = str.length();
        boolean continuous = false;
        Vector spaceIndexVector = new Vector();
        for (int i = 0; i < len; i++) {
            if (str.charAt(i) == 32) {
                spaceIndexVector.addElement((new StringBuilder()).append(i)
                        .append("").toString());
            }
        }

        String indexValuesArray[] = convertVectorToStringArray(spaceIndexVector);
        for (int i = 0; i < indexValuesArray.length; i++) {
            if (Integer.parseInt(indexValuesArray[i]) + 1 < len && str.substring(
                    Integer.parseInt(indexValuesArray[i]) + 1,
                    Integer.parseInt(indexValuesArray[i]) + 2).equals(" ")) {
                continuous = true;
                break;
            }
        }

        return continuous;
    }

    /**
     * Plain Integer.parseInt: unlike parseInt below, malformed or null input throws
     * NumberFormatException instead of returning 0.
     */
    public static int getIntFromString(String value) {
        return Integer.parseInt(value);
    }

    /**
     * Reads no as a decimal int, writes it in upper-case hex and pads it with padChar to at least
     * length characters, on the left when leftPad is true. "255" with length 4 and pad "0" on the
     * left gives "00FF". A negative number gives its 8-digit two's-complement form. padChar must
     * not be empty, since an empty pad never lengthens the string, and a multi-character pad can
     * overshoot length.
     */
    public static String getHexValueWithUpperCase(String no, int length,
                                                  String padChar, boolean leftPad) {
        String hex = Integer.toHexString(Integer.parseInt(no)).toUpperCase(
                Locale.US);
        while (hex.length() < length) {
            if (leftPad) {
                hex = padChar + hex;
            } else {
                hex += padChar;
            }
        }
        return hex;
    }

    /**
     * Checks the shape of a hyphen-separated, year-first date. The string needs at least 8
     * characters, exactly two hyphens, no slash, no leading hyphen or slash, no two hyphens in a
     * row, and a digit at the end. Only strings of exactly 10 characters are checked further:
     * three parts, a 4-character first part, and a month no greater than 12. Strings of 8 or 9
     * characters that pass the shape rules are accepted without checking the numbers, and day
     * ranges are left to isValidDate.
     */
    public static boolean dateIsInValidFormat(String dtStr) {
        boolean valid = false;
        if (dtStr.length() < 8) {
            return false;
        } else {
            int hypenCount = getTotalNoOfHyphen(dtStr);
            int slashCount = getTotalNoOfSclash(dtStr);
            if (dtStr.startsWith("-") || dtStr.startsWith("/")) {
                return false;
            } else if (hypenCount < 2 || hypenCount > 2) {
                return false;
            } else if (slashCount >= 1) {
                return false;
            } else if (checkContinousHyphen(dtStr)) {
                return false;
            } else if (!Character.isDigit(dtStr.charAt(dtStr.length() - 1))) {
                return false;
            }
        }

        if (dtStr.length() == 10) {

            String dtSplit[] = Util.split(dtStr, "-");

            if (dtSplit.length != 3) {
                return false;
            }
            if (dtSplit[0].length() != 4) {
                return false;
            }
            // A month part that is not a whole number, such as one containing a letter, throws
            // NumberFormatException instead of returning false.
            int monthVal = Integer.parseInt(dtSplit[1]);
            if (monthVal > 12) {
                return false;
            }
        }

        valid = true;
        return valid;
    }

    /**
     * Counts '-' characters; together with the slash count this enforces exactly two separators.
     */
    private static int getTotalNoOfHyphen(String dtStr) {
        int cnt = 0;
        for (int i = 0; i < dtStr.length(); i++) {
            if (dtStr.charAt(i) == '-') {
                cnt++;
            }
        }
        return cnt;
    }

    /**
     * conCount starts at 1 and goes up by one for each hyphen whose previous character is also a
     * hyphen, so a count above 1 means at least one "--" pair. The loop starts at index 1 because
     * it looks back one character.
     */
    private static boolean checkContinousHyphen(String dtStr) {
        boolean conHPresent = false;
        int conCount = 1;
        for (int i = 1; i < dtStr.length(); i++) {
            if (dtStr.charAt(i) == '-') {
                if (dtStr.charAt(i) == dtStr.charAt(i - 1)) {
                    conCount++;
                }
            }
        }

        if (conCount > 1) {
            conHPresent = true;
        }
        return conHPresent;
    }

    /**
     * Counts '/' characters; any slash makes dateIsInValidFormat return false.
     */
    private static int getTotalNoOfSclash(String dtStr) {
        int cnt = 0;
        for (int i = 0; i < dtStr.length(); i++) {
            if (dtStr.charAt(i) == '/') {
                cnt++;
            }
        }
        return cnt;
    }

    /**
     * Checks that the day of a yyyy-MM-dd string does not exceed the length of its month. Only the
     * upper bound is tested: a day of 0 or less passes, and a month outside 1 to 12 matches no
     * case and also passes. Non-integer parts throw NumberFormatException, and fewer than three
     * parts throw ArrayIndexOutOfBoundsException.
     */
    public static boolean isValidDate(String dtStr) {
        String dtSplit[] = Util.split(dtStr, "-");
        int year = Integer.parseInt(dtSplit[0]);
        int month = Integer.parseInt(dtSplit[1]);
        int day = Integer.parseInt(dtSplit[2]);
        switch (month) {

            case 1:
                if (day > 31) {
                    return false;
                }
                break;
            case 2:

                // Leap rule used here and in getDaysOfMonth: a year divisible by 4 and not by 100
                // allows 29 days, and every other year allows 28.
                if (year % 4 == 0 && year % 100 != 0) {
                    if (day > 29) {
                        return false;
                    }
                } else if (day > 28) {
                    return false;
                }
                break;
            case 3:
                if (day > 31) {
                    return false;
                }
                break;
            case 4:
                if (day > 30) {
                    return false;
                }
                break;
            case 5:
                if (day > 31) {
                    return false;
                }
                break;
            case 6:
                if (day > 30) {
                    return false;
                }
                break;
            case 7:
                if (day > 31) {
                    return false;
                }
                break;
            case 8:
                if (day > 31) {
                    return false;
                }
                break;
            case 9:
                if (day > 30) {
                    return false;
                }
                break;
            case 10:
                if (day > 31) {
                    return false;
                }
                break;
            case 11:
                if (day > 30) {
                    return false;
                }
                break;
            case 12:
                if (day > 31) {
                    return false;
                }
        }
        return true;
    }

    /**
     * Compares midnight of a yyyy-MM-dd date at the fixed GMT+5:30 offset with the current
     * instant. With futureDate true, a date after now is rejected; with futureDate false, a date
     * before now is rejected. Today's midnight is already in the past, so today itself fails when
     * futureDate is false and passes when it is true.
     */
    public static boolean isValidDate(String filterDate, boolean futureDate) {
        String dtSplit[] = Util.split(filterDate, "-");
        int year = Integer.parseInt(dtSplit[0]);
        int month = Integer.parseInt(dtSplit[1]);
        int day = Integer.parseInt(dtSplit[2]);

        long todayTime;
        boolean flag = true;
        // Get Current  dateAndTime
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+5:30"));
        cal.setTime(new Date());
        todayTime = cal.getTime().getTime();

        // The calendar starts at now, and setting every field from year down to millisecond pins
        // it to that day's midnight at this offset.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+5:30"));
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long ldate = calendar.getTime().getTime();
        if (futureDate) {
            if (ldate > todayTime) {
                flag = false;
            }
        } else if (ldate < todayTime) {
            flag = false;
        }

        return flag;
    }

    /**
     * Returns the given instant in milliseconds. When extactDateNeeded is true, it first moves
     * back to midnight of that day as seen at TIME_ZONE, not in the device's zone.
     */
    public static long getCurrentDateAndTimeInMilliSec(Date time,
                                                       boolean extactDateNeeded) {

        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(TIME_ZONE));

        cal.setTime(time);
        if (extactDateNeeded) {
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
        }

        return cal.getTime().getTime();
    }

    /**
     * Current time in milliseconds since the epoch; the calendar's zone does not change this
     * value.
     */
    public static long getCurrentDateLongValue() {
        return Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Whole days from toDate to now, using 86,400,000 ms per day and truncating toward zero. A
     * time 36 hours ago gives 1, one 23 hours ago gives 0, and a future time gives 0 or a negative
     * count. The calendar's zone does not affect the millisecond difference.
     */
    public static long getDaysDiff(long toDate) {
        long todayTime;
        long diff;
        int diffDays = 0;

        // Get Current  dateAndTime
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(TIME_ZONE));
        todayTime = cal.getTimeInMillis();
        diff = todayTime - toDate;


        // 24 * 60 * 60 * 1000 is 86,400,000, which fits in an int; the cast to int happens after
        // the long division.
        diffDays = (int) (diff / (24 * 60 * 60 * 1000));

        return diffDays;
    }

    /**
     * Same as getCurrentDateAndTimeInMilliSec, but it takes epoch milliseconds and truncates to
     * midnight in the device's default zone.
     */
    public static long getExactDateAndTimeInMilliSec(
            long timeInMillis, boolean extactDateNeeded) {

        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(timeInMillis));
        if (extactDateNeeded) {
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
        }
        return cal.getTime().getTime();
    }

    /**
     * Pads str with pad until it is at least length long, in front when atStart is true: "7" with
     * length 3 and "0" in front gives "007". A string that is already long enough comes back
     * unchanged. pad must not be empty, and a longer pad can overshoot length.
     */
    public static String doPadding(String str, int length, String pad,
                                   boolean atStart) {

        while (str.length() < length) {
            if (atStart) {
                str = pad + str;
            } else {
                str += pad;
            }
        }
        return str;
    }

    /**
     * Number of days in monthNo (1 to 12) of year, using the same leap rule as isValidDate; any
     * other month number gives 0.
     */
    public static int getDaysOfMonth(int monthNo, int year) {
        int noOfDays = 0;

        switch (monthNo) {

            case 1: {

                noOfDays = 31;
                break;
            }
            case 2: {

                if (year % 4 == 0 && year % 100 != 0) {
                    noOfDays = 29;
                } else {
                    noOfDays = 28;
                }

                break;
            }
            case 3: {

                noOfDays = 31;
                break;
            }
            case 4: {

                noOfDays = 30;
                break;
            }
            case 5: {

                noOfDays = 31;
                break;
            }
            case 6: {

                noOfDays = 30;
                break;
            }
            case 7: {

                noOfDays = 31;
                break;
            }
            case 8: {

                noOfDays = 31;
                break;
            }
            case 9: {

                noOfDays = 30;
                break;
            }
            case 10: {

                noOfDays = 31;
                break;
            }
            case 11: {

                noOfDays = 30;
                break;
            }
            case 12: {

                noOfDays = 31;
                break;
            }
        }

        return noOfDays;
    }

    /**
     * Joins the numbers with hyphens and no zero padding, so day 5 of month 3 becomes "5-3-" plus
     * the year.
     */
    private static String formateDate(int date, int month, int year) {
        return date + "-" + month + "-" + year;
    }

    /**
     * Day of the year for a 1-based month: adds the length of every earlier month to date. Day 5
     * of month 3 in a common year gives 5 + 28 + 31 = 64. month must be at least 1, because the
     * loop counts down until it reaches exactly 0.
     */
    private static int getOverAllDays(int date, int month, int year) {
        month = month - 1;

        while (month != 0) {
            date += getDaysOfMonth(month, year);
            month--;
        }
        return date;
    }

    /**
     * Formats in TIME_ZONE as dd-MM-yyyy, followed by HH:mm:ss on a 24-hour clock when includeTime
     * is true. Every field is zero-padded to two digits: day 5, month 3 at 9:07:04 gives "05-03-"
     * plus the year and " 09:07:04".
     */
    public static String getDayTimeStringFromDate(Date dt, boolean includeTime) {

        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(TIME_ZONE));
        cal.setTime(dt);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH) + 1;
        int year = cal.get(Calendar.YEAR);

        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);
        int sec = cal.get(Calendar.SECOND);

        StringBuilder builder;
        if (day < 10) {
            builder = new StringBuilder();
            builder.append("0");
        } else {
            builder = new StringBuilder();
            builder.append("");
        }
        String strDay = builder.append(day).toString();
        if (month < 10) {

            builder = new StringBuilder();
            builder.append("0");
        } else {
            builder = new StringBuilder();
            builder.append("");
        }
        String strMonth = builder.append(month).toString();
        if (hour < 10) {
            builder = new StringBuilder();
            builder.append("0");
        } else {
            builder = new StringBuilder();
            builder.append("");
        }
        String strHour = builder.append(hour).toString();
        if (min < 10) {

            builder = new StringBuilder();
            builder.append("0");
        } else {
            builder = new StringBuilder();
            builder.append("");
        }
        String strMin = builder.append(min).toString();
        String strSec = null;
        // Seconds are padded by string concatenation instead of a builder; the result is the same
        // two digits.
        if (sec < 10) {

            strSec = "0" + sec;

        } else {
            strSec = "" + sec;
        }
        if (includeTime) {
            return strDay + "-" + strMonth + "-" + year + " " + strHour + ":"
                    + strMin + ":" + strSec;
        }
        return strDay + "-" + strMonth + "-" + year;

    }

    /**
     * Time of day only, as HH:mm:ss in TIME_ZONE on a 24-hour clock with every field padded to two
     * digits, so 9:5:9 becomes "09:05:09".
     */
    public static String getTimeStringFromDate(Date dt) {

        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(TIME_ZONE));
        cal.setTime(dt);

        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);
        int sec = cal.get(Calendar.SECOND);

        StringBuilder builder;

        if (hour < 10) {
            builder = new StringBuilder();
            builder.append("0");
        } else {
            builder = new StringBuilder();
            builder.append("");
        }
        String strHour = builder.append(hour).toString();
        if (min < 10) {

            builder = new StringBuilder();
            builder.append("0");
        } else {
            builder = new StringBuilder();
            builder.append("");
        }
        String strMin = builder.append(min).toString();
        String strSec = null;
        if (sec < 10) {

            strSec = "0" + sec;

        } else {
            strSec = "" + sec;
        }

        return strHour + ":" + strMin + ":" + strSec;

    }

    /**
     * Same output as getDayTimeStringFromDate(Date, boolean), but the input is epoch milliseconds
     * set directly on the TIME_ZONE calendar.
     */
    public static String getDayTimeStringFromDate(long timeSpam,
                                                  boolean includeTime) {

        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(TIME_ZONE));
        cal.setTimeInMillis(timeSpam);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH) + 1;
        int year = cal.get(Calendar.YEAR);

        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);
        int sec = cal.get(Calendar.SECOND);

        StringBuilder builder;
        if (day < 10) {
            builder = new StringBuilder();
            builder.append("0");
        } else {
            builder = new StringBuilder();
            builder.append("");
        }
        String strDay = builder.append(day).toString();
        if (month < 10) {

            builder = new StringBuilder();
            builder.append("0");
        } else {
            builder = new StringBuilder();
            builder.append("");
        }
        String strMonth = builder.append(month).toString();
        if (hour < 10) {
            builder = new StringBuilder();
            builder.append("0");
        } else {
            builder = new StringBuilder();
            builder.append("");
        }
        String strHour = builder.append(hour).toString();
        if (min < 10) {

            builder = new StringBuilder();
            builder.append("0");
        } else {
            builder = new StringBuilder();
            builder.append("");
        }
        String strMin = builder.append(min).toString();
        String strSec = null;
        if (sec < 10) {

            strSec = "0" + sec;

        } else {
            strSec = "" + sec;
        }
        if (includeTime) {
            return strDay + "-" + strMonth + "-" + year + " " + strHour + ":"
                    + strMin + ":" + strSec;
        }
        return strDay + "-" + strMonth + "-" + year;

    }

    /**
     * Midnight in the device's default zone of a hyphenated date, read as year-month-day when
     * yyyymmdddd_pattern is true and as day-month-year otherwise. With fewer than three parts
     * nothing is set, so the current time comes back rather than midnight. Non-numeric parts throw
     * NumberFormatException.
     */
    public static long getDateAsMillisec(String str_date, boolean yyyymmdddd_pattern) {
        String dtSplit[] = Util.split(str_date, "-");


        Calendar calendar = Calendar.getInstance();
        if (dtSplit.length >= 3) {

            if (yyyymmdddd_pattern) {
                calendar.set(Calendar.YEAR, Integer.parseInt(dtSplit[0].trim()));
                calendar.set(Calendar.MONTH, Integer.parseInt(dtSplit[1].trim()) - 1);
                calendar.set(Calendar.DAY_OF_MONTH,
                        Integer.parseInt(dtSplit[2].trim()));
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);

                calendar.set(Calendar.MILLISECOND, 0);
            } else {
                calendar.set(Calendar.DAY_OF_MONTH,
                        Integer.parseInt(dtSplit[0].trim()));
                calendar.set(Calendar.MONTH, Integer.parseInt(dtSplit[1].trim()) - 1);
                calendar.set(Calendar.YEAR, Integer.parseInt(dtSplit[2].trim()));
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);

                calendar.set(Calendar.MILLISECOND, 0);
            }

        }

        return calendar.getTime().getTime();
    }

    /**
     * Midnight in the device's default zone of a dd-MM-yyyy string. Unlike getDateAsMillisec there
     * is no part-count check, so fewer than three parts throw ArrayIndexOutOfBoundsException.
     */
    public static long getDateAndTimeInMilliSec(String validFromDate) {
        String dtSplit[] = Util.split(validFromDate, "-");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, Integer.parseInt(dtSplit[2].trim()));
        calendar.set(Calendar.MONTH, Integer.parseInt(dtSplit[1].trim()) - 1);
        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dtSplit[0].trim()));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime().getTime();
    }

    /**
     * New outer array holding the rows of firstAary followed by those of secAary; the inner byte
     * arrays are shared, not copied.
     */
    public static byte[][] merge(byte[][] firstAary, byte[][] secAary) {
        byte[][] merged = new byte[firstAary.length
                + secAary.length][];

        int count = 0;
        for (int i = 0; i < firstAary.length; i++) {
            merged[count++] = firstAary[i];
        }

        for (int i = 0; i < secAary.length; i++) {
            merged[count++] = secAary[i];
        }
        return merged;
    }

    /**
     * Integer.parseInt that returns 0 for null, empty or malformed input, so a caller cannot tell
     * "0" apart from a bad value.
     */
    public static int parseInt(String no) {
        int numberInt = 0;
        try {
            numberInt = Integer.parseInt(no);
        } catch (NumberFormatException nmbr) {
            numberInt = 0;
        }
        return numberInt;
    }

    /**
     * Long version of parseInt: returns 0 on any NumberFormatException, including for null.
     */
    public static long parseLong(String no) {
        long numberLong = 0;
        try {
            numberLong = Long.parseLong(no);
        } catch (NumberFormatException nmbr) {
            numberLong = 0;
        }
        return numberLong;
    }

    /**
     * English name of today's day from Calendar.DAY_OF_WEEK in the default zone; the names do not
     * follow the device locale.
     */
    public static String getCurrentDay() {
        Calendar cal = Calendar.getInstance();
        int day = cal.get(Calendar.DAY_OF_WEEK);
        String str = "";
        switch (day) {
            case Calendar.SUNDAY:

                str = "Sunday";

                break;

            case Calendar.MONDAY:

                str = "Monday";

                break;

            case Calendar.TUESDAY:

                str = "Tuesday";

                break;
            case Calendar.WEDNESDAY:

                str = "Wednesday";

                break;
            case Calendar.THURSDAY:

                str = "Thursday";

                break;
            case Calendar.FRIDAY:

                str = "Friday";

                break;
            case Calendar.SATURDAY:

                str = "Saturday";

                break;
        }

        return str;
    }

    /**
     * Calendar.DAY_OF_WEEK for now: 1 for Sunday up to 7 for Saturday.
     */
    public static int getCurrentDayIndex() {
        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.DAY_OF_WEEK);
    }

    public static int getCurrentDateValue() {
        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Day of the week (1 Sunday to 7 Saturday) of startDate, or of now when startDate is null.
     */
    public static int getDayIndex(Date startDate) {
        Calendar cal = Calendar.getInstance();
        if (startDate != null) {
            cal.setTime(startDate);
        }
        return cal.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Day of the month of startDate, or of today when startDate is null.
     */
    public static int getDateValue(Date startDate) {
        Calendar cal = Calendar.getInstance();
        if (startDate != null) {
            cal.setTime(startDate);
        }
        return cal.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Lists one date per day after startTime, each at the same clock time as startTime, and stops
     * once a step is no longer before now. startTime itself is not included, and the last entry
     * can lie after now. A start 2.5 days ago gives dates 1.5 days ago, 0.5 days ago and 0.5 days
     * ahead. A start at or after now gives an empty list.
     */
    public static ArrayList<Date> getDatesBetweenSpecifiedAndCurrentDate(long startTime) {
        Date currentDate = Calendar.getInstance().getTime();
        ArrayList<Date> dates = new ArrayList<Date>();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime);
        Date stepDate = calendar.getTime();
        while (stepDate.before(currentDate)) {
            calendar.add(Calendar.DATE, 1);
            dates.add(calendar.getTime());
            stepDate = calendar.getTime();
        }
        return dates;
    }

    /**
     * Collects fortnightly dates from startDate through endDate that fall on dayOfWeek, a Calendar
     * constant from 1 (Sunday) to 7 (Saturday). It steps forward one day at a time, printing each
     * skipped date, until it reaches a matching weekday; it then adds that date and jumps 14 days.
     * Each jump is checked against dayOfWeek again, and a step that lands on another weekday goes
     * back to one-day steps. Starting on a Monday with Wednesday requested gives that Wednesday,
     * then the Wednesday 14 days later, and so on up to endDate.
     */
    public static List<Date> getDatesBetween(long startDate, long endDate, int dayOfWeek) {
        List<Date> dates = new ArrayList<Date>();
        while (startDate <= endDate) {
            Calendar cd = Calendar.getInstance(TimeZone.getDefault());
            cd.setTimeInMillis(startDate);
            if (cd.get(Calendar.DAY_OF_WEEK) != dayOfWeek) {
                Date date = new Date(startDate);
                String strDate = simpleDateFormat.format(date);
                System.out.println("Ignored Dates : " + strDate);
                // A day is a fixed 86,400,000 ms here, not calendar arithmetic.
                startDate += 1000 * 60 * 60 * 24;
                continue;
            }
            dates.add(new Date(startDate));
            // Fourteen days is 1,209,600,000 ms, still within int range, so the product does not
            // overflow before it is added to the long.
            startDate += 1000 * 60 * 60 * 24 * 14;
        }
        return dates;
    }

    /**
     * True when endDate falls on a meeting day. It builds the fortnightly list from startDate to
     * endDate and compares the dd-MM-yyyy form of the last entry with that of endDate. A start of
     * 0 or less, or no matching weekday in the range, gives false. Comparing formatted strings
     * ignores the time of day, so any time on the meeting day counts.
     */
    public static boolean isTodayMeetingForFortnightlyFrequency(long startDate, long endDate, int dayOfWeek) {
        if (startDate > 0) {
            List<Date> dates = getDatesBetween(startDate, endDate, dayOfWeek);
            if (dates.isEmpty()) {
                return false;
            }
            String strCurrentDate = simpleDateFormat.format(new Date(endDate));
            // The list is in ascending order, so its last entry is the latest meeting day not
            // after endDate.
            Date date = dates.get(dates.size() - 1);
            String strFrequencyDate = simpleDateFormat.format(new Date(date.getTime()));
            LOG.d(TAG, "isTodayMeetingForFortnightlyFrequency : frequencyDate : " + strFrequencyDate + " : currentDate : " + strCurrentDate);
            return strFrequencyDate.equalsIgnoreCase(strCurrentDate);
        }
        return false;
    }

    /**
     * dd-MM-yyyy form of epoch milliseconds in the default zone, using the shared formatter.
     */
    public static String convertLongTodate(long date) {
        return simpleDateFormat.format(new Date(date));
    }

    /**
     * Today's date as dd-MM-yyyy in the default zone.
     */
    public static String getCurrentDateString() {
        Date currentDate = Calendar.getInstance().getTime();
        return simpleDateFormat.format(currentDate);
    }

    /**
     * Parses no and rounds it to two decimals with getRoundedAmount, so "7.126" gives 7.13. Any
     * failure returns 0.0, including null, for which Double.parseDouble throws
     * NullPointerException.
     */
    public static Double parseDouble(String no) {
        Double number = 0.0;
        try {
            number = getRoundedAmount(Double.parseDouble(no));
        } catch (NumberFormatException nmbr) {
            number = 0.0;
        } catch (Exception e) {
            number = 0.0;
        }
        return number;
    }

    /**
     * Compares only the calendar day of date1 with today. Both dates are formatted as dd-MM-yyyy
     * and parsed back, which drops the time, so the result is -1, 0 or 1 for an earlier, the same
     * or a later day. -100 is returned when parsing throws.
     */
    public static int compareDateWithCurrentDate(Date date1) {

        Date date2 = Calendar.getInstance().getTime();
        String strDate1 = simpleDateFormat.format(date1);
        String strDate2 = simpleDateFormat.format(date2);

        try {

            Date dt1 = simpleDateFormat.parse(strDate1);
            Date dt2 = simpleDateFormat.parse(strDate2);
            return dt1.compareTo(dt2);
        } catch (ParseException e) {

        }
        return -100;
    }

    /**
     * Formats the instant as dd-MM-yyyy in the default zone and passes it to the String version,
     * so the same -1/0/1 and -100 results apply.
     */
    public static int compareDateWithCurrentDate(long timeMills) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMills);
        String dateToCompare = Util.simpleDateFormat.format(calendar.getTime());
        return compareDateWithCurrentDate(dateToCompare);
    }

    /**
     * dd-MM-yyyy form of epoch milliseconds; same output as convertLongTodate.
     */
    public static String getDateString(long dSpan) {
        Date date1 = new Date(dSpan);
        return simpleDateFormat.format(date1);
    }

    /**
     * date1 must be in dd-MM-yyyy form. The shared formatter is lenient, so an out-of-range part
     * such as day 32 rolls into the next month instead of failing; text that does not match the
     * pattern gives -100.
     */
    public static int compareDateWithCurrentDate(String date1) {
        Date date2 = Calendar.getInstance().getTime();
        String strDate2 = simpleDateFormat.format(date2);
        try {

            Date dt1 = simpleDateFormat.parse(date1);
            Date dt2 = simpleDateFormat.parse(strDate2);
            return dt1.compareTo(dt2);
        } catch (ParseException e) {

        }
        return -100;
    }

    /**
     * The order is reversed: it returns date2.compareTo(date1), so the result is positive when
     * date2 is later than date1. If either argument is null, the result is -100.
     */
    public static int compareDates(Date date1, Date date2) {
        if (date2 == null || date1 == null) {
            return -100;
        }
        return date2.compareTo(date1);
    }

    /**
     * Compares date2 with date1 as strings and folds the result to 1, 0 or -1; if either is null
     * the result is -1, the same as when date2 sorts first. The comparison is lexical, so it
     * matches calendar order only for same-width, year-first strings such as yyyy-MM-dd.
     */
    public static int compareDates(String date1, String date2) {
        if (date2 == null || date1 == null) {
            return -1;
        } else {
            int comperision = date2.compareTo(date1);
            if (comperision > 0) {
                return 1;
            } else if (comperision == 0) {
                return 0;
            }

        }
        return -1;
    }

    /**
     * Index of the first element equal to str, or -1 when there is none; a null str matches a null
     * element.
     */
    public static int getStringIndexFromStringArray(String str, String[] array) {
        return Arrays.asList(array).indexOf(str);
    }

    public static String getStringValue(double no) {
        return String.valueOf(no);
    }

    public static boolean isStringExistedInArray(String str, String[] dataArray) {
        return Arrays.asList(dataArray).contains(str);
    }

    /**
     * Extracts a number from free text. The pattern needs digits, a dot and more digits, so the
     * first decimal wins, as "3.5" in "pay 12 or 3.5", and a minus sign in front is ignored. If
     * the text has no decimal, the whole string is parsed, which turns "12" into 12.0. If that
     * also fails, the stack trace is printed and 0.0 is returned.
     */
    public static Double getDoubleFromString(String sampleDoubleNumber) {
        double valueDouble = 0.0;

        Pattern doublePattern = Pattern.compile("(\\d+(?:\\.\\d+))");
        Matcher m = doublePattern.matcher(sampleDoubleNumber);
        if (m.find()) {
            valueDouble = Double.parseDouble(m.group(1));
            System.out.println(valueDouble);

        } else {
            try {
                String testdoublenumber1 = sampleDoubleNumber;

                valueDouble = Double
                        .parseDouble(testdoublenumber1);

            } catch (NumberFormatException nfe) {

                nfe.printStackTrace();

            }
        }
        return valueDouble;
    }

    /**
     * Removes every occurrence of the current currency symbol and parses the rest. Grouping commas
     * or other leftover text make Double.valueOf throw NumberFormatException.
     */
    public static Double getDoubleFromCurrencyString(String sampleDoubleNumber) {
        return Double.valueOf(sampleDoubleNumber.replace(getCurrencySymbol(), ""));
    }

    /**
     * The application's currency code is a hex code point, or comma-separated code points, turned
     * into text by getCurrencySymbolFromUniCode. A null or empty code falls back to the fixed code
     * point 20B9.
     */
    public static String getCurrencySymbol() {
        String currencyCode = null;
        if (Application.getInstance().getCurrencyCode() != null && Application.getInstance().getCurrencyCode().length() > 0) {
            currencyCode = Application.getInstance().getCurrencyCode();
        }
        return getCurrencySymbolFromUniCode(currencyCode != null ? currencyCode : "20B9");
    }

    /**
     * Currency symbol followed by the amount with exactly two decimals, after parseDouble has
     * rounded the string. A malformed amount shows as "0.00", and null gives an empty string.
     */
    public static String getFormattedAmountWithCurrencySymbol(String str_amount) {
        if (str_amount != null) {
            String formattedString = getFormattedAmount(str_amount);
            return Util.getCurrencySymbol() + formattedString;
        }
        return "";
    }

    /**
     * Same output for a Double; null gives an empty string rather than the symbol alone.
     */
    public static String getFormattedAmountWithCurrencySymbol(Double amount) {
        if (amount != null) {
            String formattedString = getFormattedAmount(amount.doubleValue());
            return Util.getCurrencySymbol() + formattedString;
        }
        return "";
    }

    /**
     * Rounds through parseDouble and then formats with two decimals and a dot separator, so " 5"
     * gives "5.00" and "abc" gives "0.00".
     */
    public static String getFormattedAmount(String str_amount) {
        String formattedString = getFormattedAmount(parseDouble(str_amount).doubleValue());
        return formattedString;
    }

    /**
     * English day name from the calendar's own DAY_OF_WEEK, so the calendar's zone decides which
     * day it is.
     */
    public static String getDayOfWeekFromDate(Calendar calendar) {
        String dayofweek = "";
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:

                dayofweek = "Sunday";

                break;

            case Calendar.MONDAY:

                dayofweek = "Monday";

                break;

            case Calendar.TUESDAY:

                dayofweek = "Tuesday";

                break;
            case Calendar.WEDNESDAY:

                dayofweek = "Wednesday";

                break;
            case Calendar.THURSDAY:

                dayofweek = "Thursday";

                break;
            case Calendar.FRIDAY:

                dayofweek = "Friday";

                break;
            case Calendar.SATURDAY:

                dayofweek = "Saturday";

                break;
        }

        return dayofweek;
    }

    /**
     * True when the given date is today or later, comparing midnights at the fixed GMT+5:30
     * offset. Parts are read as year-month-day when yyyymmdddd_pattern is true, and as
     * day-month-year otherwise. Unlike isValidDate(String, boolean), "now" here is also moved to
     * midnight, so today passes and yesterday does not.
     */
    public static boolean compareWithCurrentDate(String filterDate,
                                                 boolean yyyymmdddd_pattern) {
        String dtSplit[] = Util.split(filterDate, "-");
        int year = 0;
        int month = 0;
        int day = 0;

        if (!yyyymmdddd_pattern) {
            year = Integer.parseInt(dtSplit[2]);
            month = Integer.parseInt(dtSplit[1]);
            day = Integer.parseInt(dtSplit[0]);
        } else {
            year = Integer.parseInt(dtSplit[0]);
            month = Integer.parseInt(dtSplit[1]);
            day = Integer.parseInt(dtSplit[2]);
        }

        long todayTime, ldate;
        boolean flag = true;
        // Get Current  dateAndTime
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+5:30"));
        cal.setTime(new Date());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        todayTime = cal.getTime().getTime();

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+5:30"));
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        ldate = calendar.getTime().getTime();
        if (ldate < (todayTime)) {
            flag = false;
        }

        return flag;
    }

    /**
     * Appends a copy of each array in fromVector to targetVector and returns that same
     * targetVector. The arrays are new, but the strings in them are shared. A null or empty source
     * leaves the target unchanged; a null target throws as soon as there is something to add.
     */
    public static Vector<String[]> copyVectorOfArrayToVectorOfArray(Vector<String[]> targetVector, Vector<String[]> fromVector) {
        if (fromVector != null && fromVector.size() != 0) {
            for (String[] strArray : fromVector) {
                String[] contentArray = new String[strArray.length];
                System.arraycopy(strArray, 0, contentArray, 0, strArray.length);
                targetVector.add(contentArray);
            }
        }
        return targetVector;
    }

    /**
     * Appends every string of fromVector to targetVector and returns targetVector; a null or empty
     * source changes nothing.
     */
    public static Vector<String> copyVectorToVector(Vector<String> targetVector, Vector<String> fromVector) {
        if (fromVector != null && fromVector.size() != 0) {
            for (String str : fromVector) {
                targetVector.add(str);
            }
        }
        return targetVector;
    }

    /**
     * New array one element longer than array, with valueToAdd in the last slot; array itself is
     * left unchanged.
     */
    public static String[] addStringToArray(String[] array, String valueToAdd) {
        String[] array2 = new String[array.length + 1];
        for (int i = 0; i < array.length; i++) {
            array2[i] = array[i];
        }
        array2[array2.length - 1] = valueToAdd;
        return array2;
    }

    /**
     * Returns the first key, in HashMap iteration order, whose value equals value, or "1" when
     * none does. When several keys match, that order decides which one is returned. Every value in
     * the map must be non-null, because equals is called on it.
     */
    public static String getKeyByValue(HashMap<String, String> map, String value) {
        for (Object o : map.keySet()) {
            if (map.get(o).equals(value)) {
                return String.valueOf(o);
            }
        }
        return "1";
    }

    public static boolean validateEmail(String emailId) {

        // The condition comes down to: not null and not empty.
        if (emailId != null && (emailId == null || !emailId.equals(""))) {

            Matcher matcher = null;

            Pattern pattern = Pattern
                    .compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
            matcher = pattern.matcher(emailId);

            return matcher.matches();
        } else {
            return true;
        }

    }


    /**
     * Keeps the entries that validateEmail accepts, which includes null and empty strings in the
     * list, since validateEmail treats them as valid. A null or empty list returns null, not an
     * empty list.
     */
    public static List<String> getValidEmails(List<String> emailIds) {

        if (emailIds != null && (emailIds == null || emailIds.size() != 0)) {

            List<String> validEmails = new ArrayList<String>();
            for (String emailId : emailIds) {

                if (validateEmail(emailId)) {
                    validEmails.add(emailId);
                }
            }
            return validEmails;
        } else {
            return null;
        }

    }

    /**
     * Decodes the whole array; BitmapFactory returns null when the bytes are not a supported
     * image.
     */
    public static Bitmap convertByteArryToBitmap(byte[] profileImageCompressed) {
        return BitmapFactory.decodeByteArray(profileImageCompressed, 0, profileImageCompressed.length);
    }

    /**
     * Decodes image bytes, shrinks the image to fit a 612 × 816 box (width × height) while keeping
     * its aspect ratio, writes it to file as a JPEG at quality 90, and returns the absolute path.
     * An image already inside the box keeps its size. The bytes are decoded twice: once at full
     * size to learn the dimensions, and again subsampled by calculateInSampleSize before the exact
     * scaling.
     */
    public static String scaleAndSaveByteArry(byte[] profileImageCompressed, File file) {
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        Bitmap bitmap = BitmapFactory.decodeByteArray(profileImageCompressed, 0, profileImageCompressed.length, bmOptions);
        int photoH = bmOptions.outHeight;
        int photoW = bmOptions.outWidth;
        // Width over height, compared with 0.75 (the ratio of the 612 × 816 box) to decide which
        // side limits the fit.
        float division = (float) photoW / photoH;
        if (photoH > 816.0f || photoW > 612.0f) {
            // Taller than the box: the height becomes 816 and the width scales with it, so 1224 ×
            // 3264 (ratio 0.375) becomes 306 × 816. Wider than the box: the width becomes 612, so
            // 4000 × 3000 becomes 612 × 459.
            if (division < 0.75) {
                photoW = (int) ((816.0f / photoH) * photoW);
                photoH = (int) (816.0f);
            } else if (division > 0.75) {
                photoH = (int) ((612.0f / photoW) * photoH);
                photoW = (int) (612.0f);
            } else {
                photoH = (int) (816.0f);
                photoW = (int) (612.0f);
            }
        }
        // For 4000 × 3000 and a 612 × 459 target this gives 4, so the second decode yields about
        // 1000 × 750 pixels instead of the full image.
        int inSampleSize = calculateInSampleSize(bmOptions, photoW, photoH);
        bmOptions.inSampleSize = inSampleSize;
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inPurgeable = true;
        bmOptions.inInputShareable = true;
        bmOptions.inTempStorage = new byte[16 * 1024];
        // This decode sets outWidth and outHeight again, now to the subsampled size; the scale
        // ratios below depend on that.
        bitmap = BitmapFactory.decodeByteArray(profileImageCompressed, 0, profileImageCompressed.length, bmOptions);
        Bitmap scaledBitmap = null;
        try {
            scaledBitmap = Bitmap.createBitmap(photoW, photoH, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        // Scale factors from the subsampled bitmap to the target size; in the example both are 612
        // / 1000 = 459 / 750 = 0.612. Scaling about the centre, together with drawing the bitmap
        // centred on that same point below, maps it exactly onto the target canvas.
        float ratioX = photoW / (float) bmOptions.outWidth;
        float ratioY = photoH / (float) bmOptions.outHeight;
        float middleX = photoW / 2.0f;
        float middleY = photoH / 2.0f;
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bitmap, middleX - bitmap.getWidth() / 2, middleY - bitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

        Matrix mHeadMatrix = new Matrix();
        // Copies the drawn bitmap through an identity matrix, so the size stays photoW × photoH.
        scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), mHeadMatrix, true);

        FileOutputStream out = null;
        try {
            // An existing file is deleted first and FileOutputStream then creates it again, so no
            // old content is left mixed with the new.
            if (file.exists()) {
                file.delete();
            } else {
                file.createNewFile();
            }
            out = new FileOutputStream(file);
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        System.out.println("Util Width KYC :" + bitmap.getWidth());
        System.out.println("Util Height KYC:" + bitmap.getHeight());

        System.out.println("Util Width scaledBitmap KYC :" + scaledBitmap.getWidth());
        System.out.println("Util Height scaledBitmap KYC:" + scaledBitmap.getHeight());
        // The path is returned even if writing failed, because I/O errors are only printed.
        return file.getAbsolutePath();
    }

    /**
     * Largest power of two by which the bitmap can be subsampled while both halved dimensions,
     * divided by it, still exceed the request. For 4000 × 3000 and 612 × 459 the halves are 2000
     * and 1500. Both exceed the target, so the size goes to 2; 1000 and 750 still do, so it goes
     * to 4; 500 does not exceed 612, so 4 is kept. An image no larger than the request gets 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        System.out.println("height :" + height);
        System.out.println("width :" + width);
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        System.out.println("Util inSampleSize :" + inSampleSize);
        return inSampleSize;
    }

    /**
     * Always two decimals with a dot separator and no grouping, whatever the device locale: 1234.5
     * gives "1234.50". DecimalFormat's default HALF_EVEN rounding applies at the third decimal.
     */
    public static String getFormattedAmount(double amount) {
        String formattedString = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(amount);
        return formattedString;
    }

    /**
     * At most one decimal, dropped when it is zero, using the device locale's separator: 2.0 gives
     * "2", and 2.25 gives "2.2" under the default HALF_EVEN rounding.
     */
    public static String getFormattedRoundedAmount(double amount) {
        String formattedString = new DecimalFormat("0.#").format(amount);
        return formattedString;
    }

    /**
     * Turns a hex code point, or a comma-separated list of them, into text: "41,42" gives "AB".
     * Null gives an empty string, and a part that is not hex throws NumberFormatException. Same
     * logic as getCurrencySymbolFromUniCode.
     */
    public static String convertUnicodeToString(String value) {
        String symbol = "";

        if (value != null) {
            if (value.contains(",")) {
                StringTokenizer tPos = new StringTokenizer(value.trim(), ",");

                while (tPos.hasMoreTokens()) {
                    symbol = symbol + new String(Character.toChars(Integer.parseInt(tPos.nextToken().trim(), 16)));

                }
            } else {
                symbol = new String(Character.toChars(Integer.parseInt(value.trim(), 16)));

            }
        }

        return symbol;

    }

    /**
     * Reads the digits after the dot in Double.toString as an int: 3.25 gives 25, 3.05 gives 5
     * (the leading zero is lost) and 3.0 gives 0. In exponent form such as 1.0E10 the tail "0E10"
     * does not parse, and parseInt turns it into 0.
     */
    public static int getFractionalValueFromDouble(double fractionDouble) {
        String toDoubleString = fractionDouble + "";
        int pointIndex = toDoubleString.indexOf(".");
        String fractionValueWithoutDot = toDoubleString.substring(pointIndex + 1);
        return Util.parseInt(fractionValueWithoutDot);
    }

    /**
     * Whole part taken from the text before the dot in Double.toString: 3.75 gives 3.0 and -3.75
     * gives -3.0. In exponent form only the leading digit is kept, so 1.0E10 gives 1.0.
     */
    public static double getMainValueFromDouble(double fractionDouble) {
        String toDoubleString = fractionDouble + "";
        int pointIndex = toDoubleString.indexOf(".");
        String wholePart = toDoubleString.substring(0, pointIndex);
        return Util.parseDouble(wholePart);
    }

    /**
     * Rounds to two decimals by formatting with a dot separator and parsing the text back. The
     * format rounds HALF_EVEN, so 7.126 becomes 7.13 and 2.125, which is exact in binary, becomes
     * 2.12. Values below 1 print as ".50" and still parse correctly.
     */
    public static Double getRoundedAmount(Double value) {
        final DecimalFormat decimalFormat = new DecimalFormat("###.00", DecimalFormatSymbols.getInstance(Locale.US));
        decimalFormat.setMaximumFractionDigits(2);
        decimalFormat.setMinimumFractionDigits(2);
        return Double.parseDouble(decimalFormat.format(value));
    }

    /**
     * Rounds up to a whole number. Setting the maximum fraction digits to 0 also lowers the
     * minimum, so the pattern's ".00" is not printed. CEILING moves toward positive infinity, so
     * 12.01 gives 13.0 and -12.9 gives -12.0. The default-locale text is parsed back with
     * parseDouble, which returns 0.0 if it does not parse.
     */
    public static Double getRoundedCeilingAmount(Double value) {
        final DecimalFormat decimalFormat = new DecimalFormat("###.00");
        decimalFormat.setMaximumFractionDigits(0);
        decimalFormat.setRoundingMode(RoundingMode.CEILING);
        String roundedValueString = decimalFormat.format(value);
        return parseDouble(roundedValueString);
    }

    /**
     * Rounds away from zero to a whole number: 12.01 gives 13.0 and -12.01 gives -13.0, where
     * CEILING would give -12.0.
     */
    public static Double getRoundedUPAmount(Double value) {
        final DecimalFormat decimalFormat = new DecimalFormat("###.00");
        decimalFormat.setMaximumFractionDigits(0);
        decimalFormat.setRoundingMode(RoundingMode.UP);
        String roundedValueString = decimalFormat.format(value);
        return parseDouble(roundedValueString);
    }

    /**
     * Rounds to the nearest whole number, with ties going to the even neighbour: 12.5 gives 12.0,
     * 13.5 gives 14.0 and 12.6 gives 13.0.
     */
    public static Double getRoundedHalfEvenAmount(Double value) {
        final DecimalFormat decimalFormat = new DecimalFormat("###.00");
        decimalFormat.setMaximumFractionDigits(0);
        decimalFormat.setRoundingMode(RoundingMode.HALF_EVEN);
        String roundedValueString = decimalFormat.format(value);
        return parseDouble(roundedValueString);
    }

    /**
     * Splits one instalment, emi, into an interest part and a fee part in the ratio interest :
     * feeEmi. Interest 30, fee 10 and emi 100 give 100 × 30 / 40 = 75.00 for interest and 25.00
     * for the fee. The fee is emi minus the rounded interest, so the two parts add back to emi at
     * two decimals. A NaN share becomes 0.0, which leaves the whole emi as the fee.
     */
    public static Double[] sliptInterestComponent(Double interest, Double feeEmi, Double emi) {
        Double[] spliteInterest = new Double[2];
        Double interestComponent = getRoundedAmount(emi * interest / (interest + feeEmi));
        if (interestComponent.isNaN()) {
            interestComponent = 0.0;
        }
        Double feeAmount = getRoundedAmount(emi - interestComponent);
        spliteInterest[0] = interestComponent;
        spliteInterest[1] = feeAmount;
        return spliteInterest;
    }

    /**
     * Formats date as dd-MM-yyyy with DateUtil, then parses that string back with the same
     * pattern.
     */
    public static Date extractOnlyDate(Date date) {
        String dateStr = DateUtil.convertDateToDateStr(date, "dd-MM-yyyy");
        return DateUtil.convertDateStrToDate(dateStr, "dd-MM-yyyy");
    }

    /**
     * Right-pads input with spaces up to fixedLength; longer input is returned unchanged and never
     * cut.
     */
    public static String getFormattedString(String input, int fixedLength) {
        if (input.length() >= fixedLength) {
            return input;
        }
        String output = input;
        while (output.length() < fixedLength) {
            output = output + " ";
        }
        return output;
    }

    /**
     * PNG is lossless, so the quality argument of 100 does not change the bytes.
     */
    public static byte[] convertBitmapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * True when current is newer than or equal to other. The versions are compared part by part
     * (major, minor, patch, then beta), and the first part that differs decides. A release without
     * a beta suffix ranks above any beta of the same number, so "1.2.3" beats "1.2.3beta4", while
     * "1.2.3beta" (beta 1) loses to "1.2.3beta2". Malformed input throws IllegalArgumentException.
     */
    public static boolean isFirmwareNewer(String current, String other) {
        int[] currentVersions = getVersionNumbers(current);
        int[] otherVersions = getVersionNumbers(other);
        boolean isNewer = true;
        for (int i = 0; i < currentVersions.length; i++) {
            if (currentVersions[i] == otherVersions[i]) {
                continue;
            }
            isNewer = currentVersions[i] > otherVersions[i];
            break;
        }
        return isNewer;
    }

    /**
     * Parses "major.minor.patch" with an optional "beta" or "betaN" suffix into four ints; the
     * whole string must match. With no suffix, Integer.MAX_VALUE is stored so that releases sort
     * after betas.
     */
    private static int[] getVersionNumbers(String FwVersion) {
        Pattern pattern = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+)(beta(\\d*))?");
        Matcher m = pattern.matcher(FwVersion);
        if (!m.matches()) {
            throw new IllegalArgumentException("Malformed FW version");
        }

        int[] versions = new int[4];
        versions[0] = Integer.parseInt(m.group(1));
        versions[1] = Integer.parseInt(m.group(2));
        versions[2] = Integer.parseInt(m.group(3));
        if (m.group(4) == null) {
            versions[3] = Integer.MAX_VALUE;
        } else {
            // If beta-number is undefined, beta suffix becomes a simple boolean
            versions[3] = m.group(5).isEmpty() ? 1 : Integer.parseInt(m.group(5));
        }

        return versions;
    }


    /**
     * Splits a response into lines on '\n', trims each line, and splits it on ':' into fields.
     * String.split drops trailing empty fields, so "key:" yields only {"key"}. Every line and
     * field is printed to standard output.
     */
    public static List<String[]> getParsedResponse(String response) {
        List<String[]> array = new ArrayList<>();
        String[] splittedArray = response.split("\n");
        System.out.println("Test : splittedArray : " + splittedArray);
        for (int i = 0; i < splittedArray.length; i++) {
            String lineText = splittedArray[i].trim();
            System.out.println("position at " + i + ")" + lineText);
            String[] innerStringArray = lineText.split(":");
            array.add(innerStringArray);
            for (int j = 0; j < innerStringArray.length; j++) {
                System.out.println("inner position at " + j + ")" + innerStringArray[j].trim());
            }
        }
        return array;
    }

    /**
     * The checks run in sequence and each later match overwrites caseCount. The result is 4 for
     * any length below 1,048,576, 3 for exactly 1,048,576 and 5 for anything above it, and each
     * matching step also logs its message.
     */
    public static int getSizeInFormat(long contentLength) {
        int caseCount = 1;
        if (contentLength < 1024) {
            caseCount = 2;
            Log.i("Util", "Less than 1KB");
        }
        if (contentLength > 1024) {
            caseCount = 3;
            Log.i("Util", "More than 1KB");
        }
        if (contentLength < 1048576) {
            caseCount = 4;
            Log.i("Util", "Less than 1MB");
        }
        if (contentLength > 1048576) {
            caseCount = 5;
            Log.i("Util", "More than 1MB");
        }
        return caseCount;
    }

    /**
     * Version name from the package manager with a "v" in front.
     */
    public static String getAppVersion(Context context) {
        PackageInfo pinfo = null;
        try {
            pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "v" + pinfo.versionName;
    }

    /**
     * Shows the forced-update alert through AlertUtil. Only the positive button is handled; it
     * dismisses the dialog and then opens the store listing with launchPlayStore.
     */
    public static void showAppForceUpdateDialog(final Context context) {

        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(DialogPlus dialog, View v) {
                switch (v.getId()) {
                    case R.id.positive_btn:
                        dialog.dismiss();
                        Util.launchPlayStore(context);
                        break;
                }
            }
        };

        AlertUtil.showAlert(context, R.string.force_update, context.getString(R.string.force_update_msg), context.getString(R.string.update), clickListener, DialogIconCodes.DIALOG_DK_UPDATE.getIconCode());
    }

    /**
     * Session-expired alert showing the given message, or the default text from resources when
     * message is null. Its positive button dismisses the dialog and sends the user to login
     * through launchLoginScreen.
     */
    public static void showTokenExpiredDialog(final Context context, String message) {

        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(DialogPlus dialog, View view) {
                switch (view.getId()) {
                    case R.id.positive_btn:
                        dialog.dismiss();
                        launchLoginScreen(context);
                        break;
                }
            }
        };
        AlertUtil.showAlert(context, R.string.session_expired, message != null ? message : context.getString(R.string.session_expired_message), context.getString(R.string.ok_label), onClickListener, DialogIconCodes.DIALOG_LOGOUT.getIconCode());
    }

    /**
     * Logs the user out: clears the stored access token, starts LoginActivity in a fresh task with
     * the old one cleared, finishes every activity in the current affinity when context is a
     * BaseFragmentActivity, and then resets all database tables. Errors in the last two steps are
     * printed and do not stop the steps after them.
     */
    public static void launchLoginScreen(Context context) {
        AccessPreferences.put(context, "nhancenow_access_token", null);
        Intent intent = new Intent(context, LoginActivity.class);
        // CLEAR_TASK together with NEW_TASK removes the existing back stack, so pressing Back on
        // the login screen cannot return to the earlier screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        try {
            if (context instanceof BaseFragmentActivity) {
                ((BaseFragmentActivity) context).finishAffinity();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            DorbevioApplication.applicationDataBase.resetAllTables();
        } catch (DorbevioException e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens this app's store page through the market: scheme; when no activity handles that, it
     * opens the web address of the same page instead.
     */
    public static void launchPlayStore(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=" + "com.dorbevio.vendor"));
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.dorbevio.vendor")));
        }
    }

    /**
     * True only when there is an active network and it reports being connected; no active network
     * gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * True when the first character is neither a letter nor a digit, for example a space or '#'.
     * An empty string throws ArrayIndexOutOfBoundsException, so callers must pass at least one
     * character.
     */
    public static boolean isStartsWithSpecialChar(String str_value) {
        char c[] = str_value.toCharArray();
        return !Character.isDigit(c[0]) && !Character.isLetter(c[0]);
    }

    /**
     * Turns a hex code point, or comma-separated code points, into the symbol text. Null gives an
     * empty string, and non-hex parts throw NumberFormatException.
     */
    public static String getCurrencySymbolFromUniCode(String value) {
        String symbol = "";

        if (value != null) {
            if (value.contains(",")) {
                StringTokenizer tPos = new StringTokenizer(value.trim(), ",");

                while (tPos.hasMoreTokens()) {
                    symbol = symbol + new String(Character.toChars(Integer.parseInt(tPos.nextToken().trim(), 16)));

                }
            } else {
                symbol = new String(Character.toChars(Integer.parseInt(value.trim(), 16)));

            }
        }

        return symbol;
    }

    /**
     * Converts dp to pixels using the screen's physical horizontal dpi over the 160 dpi baseline,
     * then rounds: with xdpi 320, 10 dp gives 20 px.
     */
    public static int convertDpToPx(int dp) {
        DisplayMetrics displayMetrics = DorbevioApplication.getContext().getResources().getDisplayMetrics();
        return (int) Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Always a nine-digit number: nextInt(899999999) gives 0 to 899,999,998, and adding
     * 100,000,000 yields 100,000,000 to 999,999,998. A new Random is created on each call.
     */
    public static int generateRandom() {
        Random random = new Random();
        int rand = random.nextInt(899999999);
        rand += 100000000;
        return rand;
    }

    /**
     * Reads the stored counter (0 when absent), adds one, saves it and returns it, so the first
     * call returns 1.
     */
    public static int generateIncrementalNumber() {
        int incrementalNumber = AccessPreferences.get(DorbevioApplication.getContext(), "incremental_number", 0);
        incrementalNumber += 1;
        AccessPreferences.put(DorbevioApplication.getContext(), "incremental_number", incrementalNumber);
        return incrementalNumber;
    }

    /**
     * True when url parses as a java.net.URL and converts to a URI. A missing or unknown scheme or
     * an illegal character gives false, and null also gives false through the caught exception.
     */
    public static boolean isValid(String url) {
        try {
            new URL(url).toURI();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Tints every compound drawable of the view (left, top, right and bottom) with a colour
     * resource. color is a resource id resolved through ContextCompat, not a colour value. SRC_IN
     * keeps each drawable's shape and replaces its colours.
     */
    public static void setTextViewDrawableColor(TextView textView, int color) {
        for (Drawable drawable : textView.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(textView.getContext(), color), PorterDuff.Mode.SRC_IN));
            }
        }
    }

    /**
     * Removes any colour filter from the compound drawables, undoing setTextViewDrawableColor.
     */
    public static void removeTextViewDrawableColor(TextView textView) {
        for (Drawable drawable : textView.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(null);
            }
        }
    }

    /**
     * Builds a form-encoded body such as "a=x+y&b=1" from the map, UTF-8 encoding each key and
     * value. Pairs follow HashMap iteration order, which is not fixed, and an empty map gives an
     * empty string.
     */
    public static String getDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // The flag puts '&' only between pairs, never before the first one.
            if (first)
                first = false;
            else
                result.append("&");
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }

    /**
     * Plain names get the ISD code prefix: "user" with 12 gives "12-user". Names containing "@" or
     * "." are returned unchanged.
     */
    public static String attachToUserName(String userName, int isdCode) {
        if (!userName.contains("@") && !userName.contains(".")) {
            userName = String.valueOf(isdCode) + "-" + userName;
        }
        return userName;
    }


    /**
     * Smoothly scrolls the scroll view so the top of view reaches the top of the viewport; only
     * the vertical offset is used.
     */
    public static void scrollToView(ScrollView scrollViewParent, View view) {
        // Get deep child offset.
        Point childOffset = new Point();
        getDeepChildOffset(scrollViewParent, view.getParent(), view, childOffset);

        // Scroll to child.
        scrollViewParent.smoothScrollTo(0, childOffset.y);
    }

    /**
     * Adds child's left and top offsets within its parent, then climbs one level and repeats until
     * the parent is the scroll view itself. A view at top 40 inside a layout at top 300 in the
     * scroll view gives y = 340. The view must be inside mainParent; otherwise the climb reaches a
     * parent that is not a ViewGroup and the cast throws ClassCastException.
     */
    private static void getDeepChildOffset(ViewGroup mainParent, ViewParent parent, View child, Point accumulatedOffset) {

        ViewGroup parentGroup = (ViewGroup) parent;
        accumulatedOffset.x += child.getLeft();
        accumulatedOffset.y += child.getTop();
        if (parentGroup.equals(mainParent)) {
            return;
        }

        getDeepChildOffset(mainParent, parentGroup.getParent(), parentGroup, accumulatedOffset);
    }

    public static String getBlankStringIfNull(String input) {
        return input != null ? input : "";
    }

    /**
     * Full English name for a Calendar day constant from 1 (Sunday) to 7 (Saturday); any other
     * number gives an empty string.
     */
    public static String getCurrentDayValueByIndex(int day) {
        String str = "";
        switch (day) {
            case Calendar.SUNDAY:

                str = "Sunday";

                break;

            case Calendar.MONDAY:

                str = "Monday";

                break;

            case Calendar.TUESDAY:

                str = "Tuesday";

                break;
            case Calendar.WEDNESDAY:

                str = "Wednesday";

                break;
            case Calendar.THURSDAY:

                str = "Thursday";

                break;
            case Calendar.FRIDAY:

                str = "Friday";

                break;
            case Calendar.SATURDAY:

                str = "Saturday";

                break;
        }
        return str;
    }

    /**
     * Three-letter upper-case name for a Calendar day constant; any other number gives an empty
     * string.
     */
    public static String getDayOfWeekFromDayIndex(int day) {
        String str = "";
        switch (day) {

            case Calendar.SUNDAY:

                str = "SUN";

                break;
            case Calendar.MONDAY:

                str = "MON";

                break;
            case Calendar.TUESDAY:

                str = "TUE";

                break;
            case Calendar.WEDNESDAY:

                str = "WED";

                break;
            case Calendar.THURSDAY:

                str = "THU";

                break;
            case Calendar.FRIDAY:

                str = "FRI";

                break;
            case Calendar.SATURDAY:

                str = "SAT";

                break;
        }
        return str;
    }

    public static void main(String[] args) {
    }

}
