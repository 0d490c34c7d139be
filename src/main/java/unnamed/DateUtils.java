package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Static date helpers. Getters and formatDateTime/formatTime use the default time zone;
 * formatHttpDate and formatRfc1123 work in GMT.
 */
public final class DateUtils {

	static {
		Date d = new Date();
		getYear(d);
		getMonth(d);
		getDayOfMonth(d);
	}

	/**
	 * Get a date on the first day of calendar month 1 (February) of 1970,
	 * keeping the current time of day
	 * 
	 * @return Date object
	 */
	public static Date getEpochDate() {
		// The result is 1 February 1970, not January, because Calendar months are zero-based. Time
		// of day and milliseconds keep the current values.
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		// Calendar.set only records fields and resolves them at getTime(), so setting day 1 first
		// cannot roll the month over midway.
		cal.set(Calendar.DATE, 1);
		cal.set(Calendar.MONTH, 1);
		cal.set(Calendar.YEAR, 1970);
		return (cal.getTime());
	}

	/**
	 * Get the year in a date object
	 * 
	 * @param d
	 *            date object
	 *            
	 * @return year value
	 */
	private static int getYear(Date d) {
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		cal.setTime(d);
		return cal.get(Calendar.YEAR);
	}

	/**
	 * Get the month in a date object
	 * 
	 * @param d
	 *            date object
	 * 
	 * @return month value
	 */
	public static int getMonth(Date d) {
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		cal.setTime(d);
		// Calendar months run 0..11; monthToNumber shifts to 1..12, e.g. Calendar.MARCH (2)
		// becomes 3.
		return monthToNumber(cal.get(Calendar.MONTH));
	}

	/**
	 * Get the day of the month for a date object
	 * 
	 * @param d
	 *            date object
	 * @return int value
	 */
	public static int getDayOfMonth(Date d) {
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		cal.setTime(d);
		return cal.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Get the hour value of a date object
	 * 
	 * @param date
	 * @return int value
	 */
	public static int getHour(Date date) {
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		cal.setTime(date);
		return cal.get(Calendar.HOUR_OF_DAY);
	}

	/**
	 * get the minute value for the date object in the parameter
	 * 
	 * @param date
	 * @return int value
	 */
	public static int getMinute(Date date) {
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		cal.setTime(date);
		return cal.get(Calendar.MINUTE);
	}

	/**
	 * get the second value of the date object in the parameter
	 * 
	 * @param date
	 * @return int value
	 */
	public static int getSecond(Date date) {
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		cal.setTime(date);
		return cal.get(Calendar.SECOND);
	}

	/**
	 * Creates a date object from a given string that is expected to be in
	 * RFC1123 format. The given date string should be in the following format:
	 * 
	 * [Day of the week], [date number] [Month name] [year] [time] GMT
	 * Sunday, 06 November 1994 08:49:37 GMT
	 * 
	 * @param date
	 *            A string containing the RFC1123 style date format
	 * 
	 * @return A new Date object, or the current date if the string is empty
	 *         or could not be parsed.
	 */
	public static Date parseDate(String date) {
		Date toReturn;
		if (date == null || date.equals("")) { 
			toReturn = new Date();
		} else {
			try {
				// Expected tokens: weekday, day, month, year, h:m:s, zone ID, e.g. "Sunday," "06"
				// "November" "1994" "08:49:37" "GMT".
				String[] dateSplit = StringUtils.split(date, " ");
				// The last token is the zone ID; TimeZone.getTimeZone answers GMT for an ID it
				// does not recognise.
				Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(dateSplit[dateSplit.length - 1]));

				// Drops the comma so "Sunday," can match by prefix.
				if (dateSplit[0].endsWith(",")) {
					dateSplit[0] = dateSplit[0].substring(0, dateSplit[0].length() - 1);
				}

				// DAY_OF_MONTH is set after this, so the month-day combination wins when Calendar
				// resolves fields; the weekday does not move the date.
				cal.set(Calendar.DAY_OF_WEEK, parseDayOfWeek(dateSplit[0]));
				cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dateSplit[1]));
				cal.set(Calendar.MONTH, parseMonth(dateSplit[2]));
				cal.set(Calendar.YEAR, Integer.parseInt(dateSplit[3]));

				// Needs exactly the h:m:s pieces; a missing piece throws and the result becomes
				// now. MILLISECOND is never set and keeps the value taken when the Calendar was
				// created.
				String[] time = StringUtils.split(dateSplit[4], ":");
				cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
				cal.set(Calendar.MINUTE, Integer.parseInt(time[1]));
				cal.set(Calendar.SECOND, Integer.parseInt(time[2]));
				toReturn = cal.getTime();
			} catch (Exception e) {
				// Missing tokens, non-numeric parts and short input all land here, so a failed
				// parse cannot be told apart from the current time.
				toReturn = new Date(); // return now in case of failure
			}
		}
		return (toReturn);
	}

	/**
	 * Formats milliseconds in GMT as:
	 * [Day of the week], [date number] [Month name] [year] [time] [time zone id]
	 * 
	 * @param milliseconds
	 *            the UTC milliseconds to format
	 * @return A string representation of the UTC milliseconds.
	 */
	public static String formatHttpDate(long milliseconds) {
		StringBuffer date = new StringBuffer();
		Date d = new Date(milliseconds);
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

		cal.setTime(d);

		// No field is zero-padded, e.g. 5 Nov 1994 08:09:07 GMT gives "SAT, 5 NOV 1994 8:9:7 GMT".
		date.append(shortDayName(cal.get(Calendar.DAY_OF_WEEK)) + ", ");
		date.append(cal.get(Calendar.DAY_OF_MONTH) + " ");
		date.append(shortMonthName(cal.get(Calendar.MONTH)) + " ");
		date.append(cal.get(Calendar.YEAR) + " ");
		date.append(cal.get(Calendar.HOUR_OF_DAY) + ":");

		date.append(cal.get(Calendar.MINUTE) + ":");
		date.append(cal.get(Calendar.SECOND) + " ");
		// Always "GMT", since the calendar was created in that zone.
		date.append(cal.getTimeZone().getID());
		return (date.toString());
	}

	/**
	 * Gets a 3 letter representation of the given day 1 = SUN, 2 = MON, 3 = TUE,
	 * 4 = WED, 5 = THU, 6 = FRI,...
	 * 
	 * @param day
	 *            the id of the day
	 * @return a 3 letter representation of the day name given in the parameter
	 */
	private static String shortDayName(int day) {
		String dayString;
		switch (day) {
		case Calendar.SUNDAY:
			dayString = "SUNDAY";
			break;

		case Calendar.MONDAY:
			dayString = "MONDAY";
			break;

		case Calendar.TUESDAY:
			dayString = "TUESDAY";
			break;

		case Calendar.WEDNESDAY:
			dayString = "WEDNESDAY";
			break;

		case Calendar.THURSDAY:
			dayString = "THURSDAY";
			break;

		case Calendar.FRIDAY:
			dayString = "FRIDAY";
			break;

		case Calendar.SATURDAY:
			dayString = "SATURDAY";
			break;

		default:
			dayString = "SUNDAY";
			break;
		}

		return (dayString.substring(0, 3));
	}

	/**
	 * Gets 3 letter representation of the given month name 0 = JAN, 1 = FEB, 2
	 * = MAR,...
	 * 
	 * @param month
	 *            the id of the month
	 * @return a 3 letter representation of the month id
	 */
	private static String shortMonthName(int month) {
		String monthString;
		switch (month) {
		case Calendar.JANUARY:
			monthString = "JANUARY";
			break;

		case Calendar.FEBRUARY:
			monthString = "FEBRUARY";
			break;

		case Calendar.MARCH:
			monthString = "MARCH";
			break;

		case Calendar.APRIL:
			monthString = "APRIL";
			break;

		case Calendar.MAY:
			monthString = "MAY";
			break;

		case Calendar.JUNE:
			monthString = "JUNE";
			break;

		case Calendar.JULY:
			monthString = "JULY";
			break;

		case Calendar.AUGUST:
			monthString = "AUGUST";
			break;

		case Calendar.SEPTEMBER:
			monthString = "SEPTEMBER";
			break;

		case Calendar.OCTOBER:
			monthString = "OCTOBER";
			break;

		case Calendar.NOVEMBER:
			monthString = "NOVEMBER";
			break;

		case Calendar.DECEMBER:
			monthString = "DECEMBER";
			break;

		default:
			monthString = "JANUARY";
			break;
		}

		return (monthString.substring(0, 3));
	}

	/**
	 * Formats a Date into a readable text, excluding the seconds
	 * 
	 * @param d
	 *            a date object
	 * @return a formatted string from the date object
	 */
	public static String formatDateMinutes(Date d) {
		// Keeps "MM/dd/yyyy HH:mm", which is 2+1+2+1+4+1+2+1+2 = 16 characters. This holds only
		// for a four-digit year, because the year is not padded.
		return (DateUtils.formatDateTime(d)).substring(0, 16);
	}
	
	/**
	 * Formats a Date into a readable text
	 * 
	 * @param d
	 *            a date object, pass null to format system's current datetime
	 * @return a formatted string from the date object
	 */
	public static String formatDateTime(Date d) {
		// Default zone and locale calendar; it already holds now, so a null date formats the
		// current time.
		Calendar cal = Calendar.getInstance();
		if (d != null) {
			cal.setTime(d);
		}
		StringBuffer buffer = new StringBuffer();
		int i;
		i = monthToNumber(cal.get(Calendar.MONTH));

		// Month, day, hour, minute and second are padded to two digits; the year is appended
		// as-is.
		if (i < 10) {
			buffer.append("0" + i);
		} else {
			buffer.append(i);
		}
		buffer.append("/");

		i = cal.get(Calendar.DATE);
		if (i < 10) {
			buffer.append("0" + i);
		} else {
			buffer.append(i);
		}

		buffer.append("/");
		buffer.append(cal.get(Calendar.YEAR));
		buffer.append(" ");

		i = cal.get(Calendar.HOUR_OF_DAY);
		if (i < 10) {
			buffer.append("0" + i);
		} else {
			buffer.append(i);
		}
		buffer.append(":");

		i = cal.get(Calendar.MINUTE);
		if (i < 10) {
			buffer.append("0" + i);
		} else {
			buffer.append(i);
		}
		buffer.append(":");

		i = cal.get(Calendar.SECOND);
		if (i < 10) {
			buffer.append("0" + i);
		} else {
			buffer.append(i);
		}

		return (buffer.toString());
	}

	/**
	 * Formats a Date into a readable time text 
	 * 
	 * @param d
	 *            a date object, pass null to format system's current datetime
	 * @return a formatted string from the date object
	 */
	public static String formatTime(Date d) {
		// Output is "HH:mm" in the default zone; null means now.
		Calendar cal = Calendar.getInstance();
		if (d != null) {
			cal.setTime(d);
		}
		StringBuffer buffer = new StringBuffer();
		int i;
		i = cal.get(Calendar.HOUR_OF_DAY);
		if (i < 10) {
			buffer.append("0" + i);
		} else {
			buffer.append(i);
		}
		buffer.append(":");

		i = cal.get(Calendar.MINUTE);
		if (i < 10) {
			buffer.append("0" + i);
		} else {
			buffer.append(i);
		}

		return (buffer.toString());
	}

	/**
	 * Formats a date object in a RFC1123 format
	 * [Day of the week], [date number] [Month name] [year] [time] GMT
	 * 
	 * @param d
	 *            Date object
	 * 
	 * @return A formatted date string
	 **/
	public static String formatRfc1123(Date d) {
		String dateString;
		Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		if (d != null) {
			now.setTime(d);
		}
		// The tokens of Date.toString's "EEE MMM dd HH:mm:ss zzz yyyy" (0 weekday, 1 month, 2 day,
		// 3 time, 5 year), read from the GMT calendar, since Date.toString uses the default zone.
		String[] token = new String[6];
		dateString = shortDayName(now.get(Calendar.DAY_OF_WEEK));
		token[0] = dateString.charAt(0) + dateString.substring(1).toLowerCase();
		dateString = shortMonthName(now.get(Calendar.MONTH));
		token[1] = dateString.charAt(0) + dateString.substring(1).toLowerCase();
		token[2] = String.valueOf(100 + now.get(Calendar.DATE)).substring(1);
		token[3] = String.valueOf(100 + now.get(Calendar.HOUR_OF_DAY)).substring(1) + ":"
				+ String.valueOf(100 + now.get(Calendar.MINUTE)).substring(1) + ":"
				+ String.valueOf(100 + now.get(Calendar.SECOND)).substring(1);
		token[5] = String.valueOf(now.get(Calendar.YEAR));
		StringBuffer date = new StringBuffer();
		// Reorders the tokens to weekday, day, month, year, time, followed by "GMT".
		date.append(token[0] + ", ");
		date.append(token[2] + " ");
		date.append(token[1] + " ");
		date.append(token[5] + " ");
		date.append(token[3] + " ");
		date.append("GMT");
		return (date.toString());
	}

	/**
	 * Converts the calendar month value to a normal human month number. Since
	 * the calendar month values start at 0
	 * 
	 * @param calenderMonth
	 *            the calendar month value
	 * @return the human month number
	 */
	private static int monthToNumber(int calenderMonth) {
		int toReturn;
		if (calenderMonth == Calendar.JANUARY) {
			toReturn = 1;
		} else if (calenderMonth == Calendar.FEBRUARY) {
			toReturn = 2;
		} else if (calenderMonth == Calendar.MARCH) {
			toReturn = 3;
		} else if (calenderMonth == Calendar.APRIL) {
			toReturn = 4;
		} else if (calenderMonth == Calendar.MAY) {
			toReturn = 5;
		} else if (calenderMonth == Calendar.JUNE) {
			toReturn = 6;
		} else if (calenderMonth == Calendar.JULY) {
			toReturn = 7;
		} else if (calenderMonth == Calendar.AUGUST) {
			toReturn = 8;
		} else if (calenderMonth == Calendar.SEPTEMBER) {
			toReturn = 9;
		} else if (calenderMonth == Calendar.OCTOBER) {
			toReturn = 10;
		} else if (calenderMonth == Calendar.NOVEMBER) {
			toReturn = 11;
		} else if (calenderMonth == Calendar.DECEMBER) {
			toReturn = 12;
		} else {
			// Out-of-range input maps to 1, the same as January.
			toReturn = 1;
		}

		return (toReturn);
	}

	/**
	 * Parses a string day of the week name to a calendar day of the week number
	 * 
	 * @param dayOfWeek
	 *            the day of the week name
	 * @return the calendar day of the week number
	 */
	private static int parseDayOfWeek(String dayOfWeek) {
		int toReturn;
		// Prefix match on the upper-cased input: "Sun", "SU" and "" all give SUNDAY. Earlier
		// branches win, so "T" is TUESDAY and "S" is SUNDAY. Unmatched names give SUNDAY.
		if ("SUNDAY".startsWith(dayOfWeek.toUpperCase())) {
			toReturn = Calendar.SUNDAY;
		} else if ("MONDAY".startsWith(dayOfWeek.toUpperCase())) {
			toReturn = Calendar.MONDAY;
		} else if ("TUESDAY".startsWith(dayOfWeek.toUpperCase())) {
			toReturn = Calendar.TUESDAY;
		} else if ("WEDNESDAY".startsWith(dayOfWeek.toUpperCase())) {
			toReturn = Calendar.WEDNESDAY;
		} else if ("THURSDAY".startsWith(dayOfWeek.toUpperCase())) {
			toReturn = Calendar.THURSDAY;
		} else if ("FRIDAY".startsWith(dayOfWeek.toUpperCase())) {
			toReturn = Calendar.FRIDAY;
		} else if ("SATURDAY".startsWith(dayOfWeek.toUpperCase())) {
			toReturn = Calendar.SATURDAY;
		} else {
			toReturn = Calendar.SUNDAY;
		}
		return toReturn;

	}

	/**
	 * Parses a string month name to a calendar month number
	 * 
	 * @param month
	 *            the month name
	 * @return the calendar month number
	 */
	private static int parseMonth(String month) {
		int toReturn;
		// Prefix match in calendar order: "Ma" gives MARCH, not MAY, and "Ju" gives JUNE.
		// Unmatched names give JANUARY.
		if ("JANUARY".startsWith(month.toUpperCase())) {
			toReturn = Calendar.JANUARY;
		} else if ("FEBRUARY".startsWith(month.toUpperCase())) {
			toReturn = Calendar.FEBRUARY;
		} else if ("MARCH".startsWith(month.toUpperCase())) {
			toReturn = Calendar.MARCH;
		} else if ("APRIL".startsWith(month.toUpperCase())) {
			toReturn = Calendar.APRIL;
		} else if ("MAY".startsWith(month.toUpperCase())) {
			toReturn = Calendar.MAY;
		} else if ("JUNE".startsWith(month.toUpperCase())) {
			toReturn = Calendar.JUNE;
		} else if ("JULY".startsWith(month.toUpperCase())) {
			toReturn = Calendar.JULY;
		} else if ("AUGUST".startsWith(month.toUpperCase())) {
			toReturn = Calendar.AUGUST;
		} else if ("SEPTEMBER".startsWith(month.toUpperCase())) {
			toReturn = Calendar.SEPTEMBER;
		} else if ("OCTOBER".startsWith(month.toUpperCase())) {
			toReturn = Calendar.OCTOBER;
		} else if ("NOVEMBER".startsWith(month.toUpperCase())) {
			toReturn = Calendar.NOVEMBER;
		} else if ("DECEMBER".startsWith(month.toUpperCase())) {
			toReturn = Calendar.DECEMBER;
		} else {
			toReturn = Calendar.JANUARY;
		}
		return toReturn;
	}

}
