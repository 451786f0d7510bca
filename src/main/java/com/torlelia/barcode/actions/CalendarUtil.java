/*
 * Turns an iCalendar event into an Android calendar insert intent. addEvent converts start and end
 * with parseTime and marks an eight-character start as all-day. It adds location and description
 * only when they are non-empty. isTime screens only the end, so a malformed end is dropped, while
 * start goes to parseTime unchecked and its ParseException reaches the caller.
 */
package com.torlelia.barcode.actions;

import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public final class CalendarUtil extends BaseAction{
	
	
	/**
	 * Opens the calendar's new-event screen filled with the event. start and end are raw
	 * iCalendar values: "yyyyMMdd" for an all-day event, or "yyyyMMdd'T'HHmmss" with an optional
	 * trailing Z for UTC. An end that cannot be read is left out.
	 */
	public static void addEvent(Context context, String summary, String start, String end, String location, String description) throws ParseException {
		Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
		intent.putExtra(CalendarContract.Events.TITLE, summary);
		intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, parseTime(start));
		if (end != null && isTime(end.trim())) {
			intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, parseTime(end));
		}
		if (start.trim().length() == 8) {
			intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);
		}
		if (location != null && !"".equals(location)) {
			intent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);
		}
		if (description != null && !"".equals(description)) {
			intent.putExtra(CalendarContract.Events.DESCRIPTION, description);
		}
		// NEW_TASK lets the insert screen start from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private static boolean isTime(String icalTime) {
		// Accepts eight digits, optionally followed by T, six digits and an optional Z; for
		// example 12345678T123456Z passes and a value with dashes or spaces fails.
		return icalTime.matches("\\d{8}(T\\d{6}Z?)?");
	}

	private static long parseTime(String icalTime) throws ParseException {
		icalTime = icalTime.trim();
		// All-day event
		if (icalTime.length() == 8) {
			// With no time zone set, the date is parsed as midnight in the device's default time
			// zone.
			DateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
			return format.parse(icalTime).getTime();
		}
		DateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.ENGLISH);
		// A trailing Z means UTC; without it the time is the device's local time.
		if (icalTime.length() == 16 && icalTime.charAt(15) == 'Z') {
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
		}
		// The pattern has no Z, so only the first 15 characters are parsed; the time zone chosen
		// above decides how they are read.
		return format.parse(icalTime.substring(0, 15)).getTime();
	}
}
