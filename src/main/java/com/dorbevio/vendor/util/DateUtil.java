/*
 * Static helpers convert between Date objects, epoch milliseconds and pattern-formatted strings,
 * compare and subtract dates, and build relative labels such as "3 hrs ago" or today/yesterday
 * headers. Pattern constants are passed as the format argument. Formatting and parsing build a new
 * SimpleDateFormat per call, except in the string comparator, which keeps one. The device's
 * default time zone and locale apply everywhere except the ISO-8601 pair (UTC) and the two-string
 * getDateTimeInMillis (Locale.US). changeDateFormat and getDateHeaders chain convertDateStrToDate
 * into convertDateToDateStr. A time-entry InputFilter and the string comparator complete the
 * class.
 */
package com.dorbevio.vendor.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.InputFilter;
import android.text.Spanned;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.logger.LOG;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public final class DateUtil {
	/**
	 * Private constructor keeps the final class a holder of static members only.
	 */
	private DateUtil() {
	}

	public static final String DATE_FORMAT_ddMMyyyy = "ddMMyyyy";

	public final static String DATE_FORMAT_yyyy_MM_dd_HH_mm_ss_SEP_HIPHEN = "yyyy-MM-dd HH:mm:ss";
	public final static String DATE_FORMAT_dd_MM_yyyy_SEP_HIPHEN = "dd-MM-yyyy";
	public final static String DATE_FORMAT_yyyy_MM_dd_SEP_HIPHEN = "yyyy-MM-dd";
	public final static String DATE_FORMAT_yyyyMMddHHmmss = "yyyyMMddHHmmss";
	public final static String DATE_FORMAT_MM_dd_YY_SEP_HIPHEN = "MM-dd-yy";
	public final static String DATE_FORMAT_dd_MMM_yyyy_SEP_HIPHEN = "dd-MMM-yyyy";
	public final static String DATE_FORMAT_MMM_dd_yyyy = "MMM dd, yyyy";
	public final static String DATE_FORMAT_HH_mm_ss_SSS = "HH:mm:ss.SSS";
	public final static String DATE_FORMAT_HH_mm_ss = "HH:mm:ss";
	public final static String DATE_FORMAT_HH_mm_am_pm = "hh:mm a";
	public final static String TIME_HH_MM = "HH:mm";
	public final static String DATE_FORMAT_dd_MM_yyyy_SEP_SLASH = "dd/MM/yyyy";
	public final static String DATE_FORMAT_dd_MM_yyyy_HH_mm_ss_SEP_HIPHEN = "dd-MM-yyyy HH:mm:ss";
	public final static String DATE_FORMAT_dd_MM_yyyy_HH_mm_am_pm = "dd-MM-yyyy hh:mm a";
	public final static String DATE_FORMAT_MMM_dd_yyyy_HH_mm_am_pm = "MMM dd, yyyy hh:mm a";
	/**
	 * Despite its name, this pattern uses a two-digit year and joins the time to the date with a
	 * hyphen.
	 */
	public final static String DATE_FORMAT_dd_MM_yyyy_HH_mm_ss_SEP_SLASH = "dd/MM/yy-HH:mm:ss";
	/**
	 * Despite its name, this pattern is day-first and writes the time as four digits with no
	 * colon.
	 */
	public static final String DATE_FORMAT_yyyy_MM_dd_HH_mm_SEP_HIPHEN = "dd-MM-yyyy HHmm";
	public static final String DATE_FORMAT_EEE_MMM_d_YY = "EEE, d MMM";
	public static final String DATE_FORMAT_EEE_MMM_d_YYYY = "EEE, d MMM, yyyy";
	/**
	 * This pattern has no month field and puts two spaces before the time.
	 */
	public static final String DATE_FORMAT_SERVICE_REQUEST_LANDING_PAGE = "EEE d yyyy  hh:mm a";
	public static final String DATE_FORMAT_SERVICE_REQUEST_TRACK_CHAT_HISTORY = "EEE, d MMM  'at' hh:mm a";
	public static final String DATE_FORMAT_dd = "dd";
	public static final String DATE_FORMAT_MMM = "MMM";
	public static final String DATE_FORMAT_MMMM = "MMMM";
	public static final String DATE_FORMAT_dd_MMM__YYYY = "EEE, dd MMM yyyy";
	public static final String DATE_FORMAT_yy = "yy";

	/**
	 * Utility method to add 'days' number of days to the input date. numDate
	 * can be negative number,which allow to subtract the number of days
	 * 
	 * @param date
	 * @param numDate
	 * @return Date calculated Date
	 */
	public static Date calculateToDate(Date date, int numDate) {
		// Calendar.add carries into months and years, so adding 3 days to the 30th of a 31-day
		// month lands on the 2nd of the next month.
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.DATE, numDate);
		return c.getTime();
	}

	/**
	 * field is a Calendar field constant such as Calendar.MONTH. A null date offsets from the
	 * current moment instead of from a given date.
	 */
	public static Date addDate(Date date, int field, int numDate) {
		Calendar c = Calendar.getInstance();
		if (date != null) {
			c.setTime(date);
		}
		c.add(field, numDate);
		return c.getTime();
	}

	/**
	 * Method Convert Date String to Date Object
	 * 
	 * @param dateStr
	 * @param dateFormat
	 * @return
	 */
	public static Date convertDateStrToDate(String dateStr, String dateFormat) {
		// Parsing is lenient by default, so an out-of-range value like month 13 rolls into January
		// of the next year. On ParseException the stack trace is printed and null is returned
		// instead of throwing.
		Date date = null;
		try {
			SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormat);
			date = dateFormatter.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * Method to conver Date to date String of specified format
	 * 
	 * @param date
	 * @param dateFormat
	 * @return
	 */

	public static String convertDateToDateStr(Date date, String dateFormat) {
		// Text fields such as MMM and EEE are rendered in the device's default locale.
		SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormat);
		String dateStr;
		dateStr = dateFormatter.format(date);
		return dateStr;

	}

	public static String changeDateFormat(String strDate,
			String oldDateFormatPattern, String newDateFormatPattern) {
		// A failed parse gives a null Date, and formatting it throws. The broad catch then leaves
		// this empty string as the result.
		String newDateStr = "";
		Date parsedDate;
		try {
			parsedDate = convertDateStrToDate(strDate, oldDateFormatPattern);
			newDateStr = convertDateToDateStr(parsedDate, newDateFormatPattern);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return newDateStr;
	}

	public static int dateDiffInDays(Date date1, Date date2) {

		long dateDiff = 0L;

		try {
			// Integer division truncates toward zero: 47 hours gives 1 day and -47 hours gives -1.
			// A 23-hour daylight-saving day counts as 0.
			Long diff = date2.getTime() - date1.getTime();

			dateDiff = diff / (24 * 60 * 60 * 1000);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return (int) dateDiff;

	}

	public static String julianDateyyddd(Date date) {

		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		String year = convertDateToDateStr(date, DATE_FORMAT_yy);
		// The day of year is zero-padded to three digits, so the 33rd day gives "033" after the
		// two-digit year.
		String curr_day_of_year = String.format("%03d",
				cal.get(Calendar.DAY_OF_YEAR));

		return year + curr_day_of_year;

	}

	/**
	 * Method checks if a startDate is earlier or equal to the endDate. If yes,
	 * return true else false
	 * 
	 * @param startDate
	 * @param endDate
	 * @param dateFormat
	 * @return boolean
	 */
	public static boolean compareDates(String startDate, String endDate,
			String dateFormat) {// dateFormat will be the format in which the
		// dates are passed.
		Date sDate = convertDateStrToDate(startDate, dateFormat);
		// Both strings must match dateFormat. Fields the pattern omits parse as zero, so a
		// date-only pattern compares the two days at midnight.
		Date eDate = convertDateStrToDate(endDate, dateFormat);

		if (sDate.compareTo(eDate) <= 0)
			return true;
		else
			return false;
	}

	/**
	 * Method checks if a Date1 is greater than to the Date2. If yes, return
	 * true else false
	 * 
	 * @param date1 (Date )
	 * @param date2 (Date)
	 * @return boolean
	 */
	public static boolean isFirstDateIsGreaterThanLastDate(Date date1,
			Date date2) {
		// This check is strict, so equal dates return false. The String overload below uses >=
		// instead and returns true for equal dates.
		return date1.compareTo(date2) > 0;
	}

	/**
	 * Method checks if a Date1 is greater than or equal to the Date2. If yes,
	 * return true else false
	 * 
	 * @param date1
	 *            (String)
	 * @param date2
	 *            (String)
	 * @return boolean
	 */
	public static boolean isFirstDateIsGreaterThanLastDate(String date1,
			String date2, String dateFormat) {// dateFormat will be the format
												// in which the dates are
												// passed.
		Date sDate = convertDateStrToDate(date1, dateFormat);
		Date eDate = convertDateStrToDate(date2, dateFormat);

		return sDate.compareTo(eDate) >= 0;
	}

	public static boolean isFirstDateIsSameAsLastDate(String date1,
			String date2, String dateFormat) {// dateFormat will be the format
												// in which the dates are
												// passed.
		Date sDate = convertDateStrToDate(date1, dateFormat);
		Date eDate = convertDateStrToDate(date2, dateFormat);

		// Equality holds at the precision of the pattern. With dd-MM-yyyy, any two strings for the
		// same day are equal.
		return sDate.compareTo(eDate) == 0;
	}


	public static Date convertAgeToDob(int age) {
		// The result is 1 January of the current year minus age, and it keeps the current time of
		// day. For age 30 that is 1 January, thirty years back.
		int year = Calendar.getInstance().get(Calendar.YEAR) - age;
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, Calendar.JANUARY);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		return cal.getTime();
	}

	public static Integer convertDobToAge(Date dob) {
		Integer age = null;

		if(dob == null){
			return age;
		}

		Calendar today = Calendar.getInstance();
		Calendar birthDate = Calendar.getInstance();
		birthDate.setTime(dob);

		// The raw year gap is reduced by one when this year's birthday has not come yet. Months
		// are compared first, and days only when the months match.
		int years = today.get(Calendar.YEAR) - birthDate.get(Calendar.YEAR);

		int todayMonth = today.get(Calendar.MONTH);

		int birthMonth = birthDate.get(Calendar.MONTH);

		if (birthMonth > todayMonth) {
			--years;
		} else if (todayMonth == birthMonth) {
			int todayDay = today.get(Calendar.DAY_OF_MONTH);

			int birthDay = birthDate.get(Calendar.DAY_OF_MONTH);

			if (birthDay > todayDay) {
				--years;
			}
		}

		// The age is boxed on return. Null is returned only for a null dob.
		return years;
	}

	public static Integer dayFromDate(Date date) {
		Calendar cal = Calendar.getInstance();
		if (date != null) {
			cal.setTime(date);
		}
        // Calendar numbers days of the week from 1 for Sunday to 7 for Saturday. A null date
        // yields today's weekday.
        return cal.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * This method is to validate the date format and validity.
	 * 
	 * @param date
	 *            (String)
	 * @param dateFormat
	 *            (String)
	 * @return boolean
	 */
	public static boolean isThisDateValid(String date, String dateFormat) {

		if (date == null)
			return false;
		SimpleDateFormat df = new SimpleDateFormat(dateFormat);
		// Strict parsing rejects values that lenient parsing would roll over, such as day 31 in
		// month 02. Trailing text after a full match still parses.
		df.setLenient(false);
		try {
			// if not valid, it will throw ParseException
			Date d = df.parse(date);
			System.out.println(d);
		} catch (ParseException e) {
			return false;
		}
		return true;
	}

	/**
	 * This method returns last day of month for a given date.
	 * 
	 * @param date
	 *            (Date)
	 * @return int
	 */
	public static int getLastDayOfMonth(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Moving to the next month, setting day 1 and stepping back one day gives the month's last
		// day. From the 31st of January, the month add clamps to February, day 1 gives 1 February,
		// and minus one gives 31.
		cal.add(Calendar.MONTH, 1);
		cal.set(Calendar.DATE, 1);
		cal.add(Calendar.DATE, -1);

		System.out.println("Last Day of Month: " + cal.get(Calendar.DATE));

		return cal.get(Calendar.DATE);
	}

	/**
	 * get the info whether the date of 2( argument no 2) is after the date 1
	 * 
	 * @param dateStr1
	 * @param dateStr2
	 * @return true if date2 is after date1
	 */

	public static boolean isDateAfter(String dateStr1, String dateStr2) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(
					DATE_FORMAT_dd_MM_yyyy_SEP_HIPHEN);
			// The pattern is fixed as dd-MM-yyyy and surrounding whitespace is trimmed. The same
			// day returns false, and any exception, including a null argument, also returns false.
			Date dateObj1 = sdf.parse(dateStr1.trim());
			Date dateObj2 = sdf.parse(dateStr2.trim());
			return dateObj2.after(dateObj1);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	public static long getDateTimeInMillis(String dateTime, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Date d = null;

		try {
			// Unlike convertDateStrToDate, a parse failure here surfaces as
			// IllegalArgumentException wrapping the ParseException.
			d = (Date) sdf.parseObject(dateTime);

		} catch (ParseException e1) {
			throw new IllegalArgumentException(e1);
		}

		return d.getTime();
	}

	public static long getDateTimeInMillis(String date, String time,
			String formatInput) {
		// The parts are joined with one space, so formatInput must contain that space, e.g.
		// "dd-MM-yyyy hh:mm a". Locale.US makes AM/PM and month names parse in English whatever
		// the device language.
		String dateTime = date + " " + time;
		SimpleDateFormat sdf = new SimpleDateFormat(formatInput, Locale.US);
		Date d = null;

		try {
			d = (Date) sdf.parseObject(dateTime);

		} catch (ParseException e1) {
			throw new IllegalArgumentException(e1);
		}

		return d.getTime();
	}

	public static String toISO8601UTC(Date date) {

		TimeZone tz = TimeZone.getTimeZone("UTC");
		// The Z is a quoted literal, not a zone field. Setting the formatter to UTC is what makes
		// that literal accurate.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		df.setTimeZone(tz);
		return df.format(date);
	}

	public static Date fromISO8601UTC(String dateStr) {
		TimeZone tz = TimeZone.getTimeZone("UTC");
		// Only the exact millisecond form ending in a literal Z parses. Strings without
		// milliseconds or with a numeric offset print a stack trace and return null.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		df.setTimeZone(tz);

		try {
			return df.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();

		}

		return null;
	}

	public static String printDifference(Date startDate, Date endDate) {
		String time = "";
		// milliseconds
		long different = startDate.getTime() - endDate.getTime();

		long secondsInMilli = 1000;
		long minutesInMilli = secondsInMilli * 60;
		long hoursInMilli = minutesInMilli * 60;
		long daysInMilli = hoursInMilli * 24;

		// Each unit is peeled off with division and remainder. 90,061,000 ms gives 1 day, 1 hour,
		// 1 minute and 1 second, and only the largest nonzero unit is shown: "1 days ago". A zero
		// or negative difference falls through to "0 sec ago".
		long elapsedDays = different / daysInMilli;
		different = different % daysInMilli;

		long elapsedHours = different / hoursInMilli;
		different = different % hoursInMilli;

		long elapsedMinutes = different / minutesInMilli;
		different = different % minutesInMilli;

		long elapsedSeconds = different / secondsInMilli;

		if (elapsedDays > 0) {
			time = Long.toString(elapsedDays) + " days ago";
		} else if (elapsedHours > 0) {
			time = Long.toString(elapsedHours) + " hrs ago";
		} else if (elapsedMinutes > 0) {
			time = Long.toString(elapsedMinutes) + " min ago";
		} else if (elapsedSeconds > 0) {
			time = Long.toString(elapsedSeconds) + " sec ago";
		} else {
			time = "0 sec ago";
		}

		System.out.printf(
				"%d days, %d hours, %d minutes, %d seconds%n",
				elapsedDays, elapsedHours, elapsedMinutes, elapsedSeconds);

		return time;
	}

	public static long daysBetween(long startDateInMilli, long endDateInMilli) {
		Calendar startDate = Calendar.getInstance();
		startDate.setTimeInMillis(startDateInMilli);
		long lastDayDelivery = startDate.getTimeInMillis();

		Calendar endDate = Calendar.getInstance();
		endDate.setTimeInMillis(endDateInMilli);
		long currentDay = endDate.getTimeInMillis();
		long difference = lastDayDelivery - currentDay;
		
		// Calendar returns the same milliseconds it was given, so this is start minus end in days,
		// rounded up. 25 hours gives 2, and -25 hours gives ceil(-1.04) = -1.
		return Double.valueOf(Math.ceil(difference
				/ (double) (1000L * 60L * 60L * 24L))).longValue();
	}

	/**
	 * This method get the difference in days between two dates.
	 *
	 * @param date1
	 *            (Date)
	 * @param date2
	 *            (Date)
	 * @return DaysDifference
	 */
	public static long getDifferenceInDays(Date date1, Date date2){
		// 86,400,000 fits in an int, so the int product does not overflow. The division truncates
		// toward zero, and the sign follows date1 minus date2.
		long DAY_IN_MILLI = 1000 * 60 * 60 * 24;
		return (date1.getTime() - date2.getTime())/DAY_IN_MILLI;
	}

	public static String convertTimeInMillisToDateStr(Long inMillis,
			String dateFormat) {
		// A null time yields "". A null or empty format falls back to dd-MM-yyyy.
		if (inMillis != null) {

			Date date = new Date(inMillis);
			if (dateFormat != null && dateFormat.length() > 0) {
				return convertDateToDateStr(date, dateFormat);
			} else {
				return convertDateToDateStr(date, DATE_FORMAT_dd_MM_yyyy_SEP_HIPHEN);
			}

		} else {
			return "";
		}
	}

	public static Date getDateWithoutTime(Date inputDate) {
		Calendar calendar = Calendar.getInstance();

		if (inputDate == null)
			inputDate = new Date();

		calendar.setTime(inputDate);

		// Zeroing the hour, minute, second and millisecond gives local midnight of the input day.
		// A null input means today.
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.HOUR_OF_DAY, 0);

		return calendar.getTime();
	}

	public static Date getDateTimeWithoutSeconds(Date inputDate) {
		Calendar calendar = Calendar.getInstance();

		if (inputDate == null)
			inputDate = new Date();

		calendar.setTime(inputDate);

		// Only seconds and milliseconds are cleared, which truncates the value to the start of its
		// minute.
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		return calendar.getTime();
	}

	public static Long getTimeOfDayInMillis(Long timeInMillis){
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeInMillis);
		// This is milliseconds since local midnight. 01:02:03.004 gives 3,600,000 + 120,000 +
		// 3,000 + 4 = 3,723,004.
		long time = calendar.get(Calendar.HOUR_OF_DAY) * TimeUnit.HOURS.toMillis(1)
				+ calendar.get(Calendar.MINUTE) * TimeUnit.MINUTES.toMillis(1)
				+ calendar.get(Calendar.SECOND) * TimeUnit.SECONDS.toMillis(1)
				+ calendar.get(Calendar.MILLISECOND);
		LOG.d("Current Time", "" + time);

		return time;
	}

	public static boolean isGivenDateInThisWeek(long timeInMillis) {
		Calendar weekStart = Calendar.getInstance();
		// The bounds are Sunday 00:00:00 and Saturday 23:59:59 of the week the default Calendar
		// resolves for now. Milliseconds are not cleared, so both bounds carry the current
		// millisecond. The comparisons are strict, so the exact bounds are excluded.
		weekStart.set(Calendar.DAY_OF_WEEK, weekStart.SUNDAY);
		weekStart.set(Calendar.HOUR_OF_DAY,0);
		weekStart.set(Calendar.MINUTE,0);
		weekStart.set(Calendar.SECOND,0);

		Calendar weekEnd = Calendar.getInstance();
		weekEnd.set(Calendar.DAY_OF_WEEK, weekEnd.SATURDAY);
		weekEnd.set(Calendar.HOUR_OF_DAY,23);
		weekEnd.set(Calendar.MINUTE,59);
		weekEnd.set(Calendar.SECOND,59);

		return (weekStart.getTimeInMillis() < timeInMillis && timeInMillis < weekEnd.getTimeInMillis());
	}

	public static InputFilter[] getTimeInputFilter() {
		// Returning null accepts the edit and returning "" rejects it. Deletions, where src is
		// empty, are always accepted.
		InputFilter[] filter = new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence src, int start, int end,
					Spanned dest, int dstart, int dend) {

				// Get old time text in input
				if (src.length() == 0)
					return null;

				// The filter rebuilds the text the edit would produce: the part before dstart, the
				// inserted characters, then the part after dend. That whole candidate is checked,
				// not just the typed characters.
				String oldText = (dest.toString()).substring(0, dstart);
				// Add new text in old
				oldText += src.toString().substring(start, end);
				// Add rest of text to complete the original time text.
				oldText += ((dest.toString()).substring(dend, dest.length()));

				// If time has more than 5 character, dont allow input.
				if (oldText.length() > 5)
					return "";

				// Do not allow alphabets.
				// Check only digits and in format of hh:mm -- hour hand can be
				// > 12
				boolean flag = true;
				// Each position is checked against the shape H H : M M. The first hour digit may
				// be 0 to 2 and the minute tens digit 0 to 5. So "25:" is accepted while "25:6" is
				// rejected, and hours up to 29 pass.
				if (oldText.length() > 0) {
					char c = oldText.charAt(0);
					flag &= (c >= '0' && c <= '2') && !Character.isLetter(c);
				}

				if (oldText.length() > 1) {
					char c = oldText.charAt(1);
					flag &= (c >= '0' && c <= '9') && !Character.isLetter(c);
				}
				if (oldText.length() > 2) {
					char c = oldText.charAt(2);
					flag &= (c == ':') && !Character.isLetter(c);
				}
				if (oldText.length() > 3) {
					char c = oldText.charAt(3);
					flag &= (c >= '0' && c <= '5') && !Character.isLetter(c);
				}
				if (oldText.length() > 4) {
					char c = oldText.charAt(4);
					flag &= (c >= '0' && c <= '9') && !Character.isLetter(c);
				}

				return flag ? null : "";
			}
		} };

		return filter;
	}

	/**
	 * A single SimpleDateFormat is reused across every compare call on this comparator instance.
	 */
	public static class StringDateComparator implements Comparator<String> {
		private String datePattern;
		SimpleDateFormat dateFormat;

		public StringDateComparator(String datePattern) {
			this.datePattern = datePattern;
			dateFormat = new SimpleDateFormat(this.datePattern);
		}

		@Override
		public int compare(String o1, String o2) {
			try {
				return dateFormat.parse(o1).compareTo(dateFormat.parse(o2));

			} catch (ParseException e) {
				e.printStackTrace();
				// If either string fails to parse, ordering falls back to plain text comparison
				// for that pair.
				return o1.compareTo(o2);
			}
		}
	}

	public static String getDateHeaders(Context context, String date,String currentDateFormat,String desiredDateFormat) {

		String dateHeader = "";
		// getDateTimeInMillis throws IllegalArgumentException when date does not match
		// currentDateFormat.
		long currentMilli = DateUtil.getDateTimeInMillis(date,currentDateFormat);
		Calendar messageDate = Calendar.getInstance();
		messageDate.setTimeInMillis(currentMilli);
		Calendar today = Calendar.getInstance();
		Resources res = context.getResources();

		// Labels come from comparing year, then day of year. The same day gives "today" and a gap
		// of exactly one gives "yesterday". Anything else is reformatted with desiredDateFormat. A
		// message from the last day of the previous year takes the formatted branch, because the
		// year check fails first.
		if (today.get(Calendar.YEAR) == messageDate.get(Calendar.YEAR)) {
			if (today.get(Calendar.DAY_OF_YEAR) == messageDate
					.get(Calendar.DAY_OF_YEAR)) {
				dateHeader = res.getString(R.string.today);
			} else if (today.get(Calendar.DAY_OF_YEAR)
					- messageDate.get(Calendar.DAY_OF_YEAR) == 1) {
				dateHeader = res.getString(R.string.yesterday);
			} else {
				dateHeader = DateUtil.changeDateFormat(date,currentDateFormat,desiredDateFormat);

			}
		} else {
			dateHeader = DateUtil.changeDateFormat(date,currentDateFormat,desiredDateFormat);
		}

		return dateHeader;
	}
}
