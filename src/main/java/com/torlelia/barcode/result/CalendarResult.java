/*
 * Turns the text of a scanned iCalendar event into a result. The superclass constructor calls
 * parse, which cuts the SUMMARY, LOCATION, DESCRIPTION, DTSTART and DTEND property values out of
 * rawText, and then buildSummary and buildFullText join them into display text. Start and end stay
 * in the fields as raw iCalendar time strings. They are turned into readable form by formatDate
 * only while text is built. The single action hands the raw fields to CalendarUtil.addEvent, and
 * isEvent is the static test a caller can run before choosing this type.
 */
package com.torlelia.barcode.result;

import android.content.Context;

import com.torlelia.barcode.R;
import com.torlelia.barcode.actions.CalendarUtil;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public final class CalendarResult 
	extends ParsedResult {

	private String summaryText;
	private String location;
	private String	description;
	private String startText;
	private String endText;
	private boolean allDay = false;
	/**
	 * Both formats are shared by every instance and SimpleDateFormat is not thread-safe, so
	 * formatDate locks each one while parsing with it.
	 */
	private static final DateFormat DATE_FORMAT =
		new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
	private static final DateFormat DATE_TIME_FORMAT =
		new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.ENGLISH);
	
	public CalendarResult (Context context,
			long timestamp, 
			Date date, 
			String rawText,
			String subtitle, 
			String title,
			String latitude,
			String longitude) {

		super (context, timestamp, date, rawText, subtitle, title, latitude, longitude);
	}
	
	public CalendarResult (Context context,
			Date date, 
			String rawText, 
			String title) {

		super (context, date, rawText, title);
	}

	// _get - Getters -------------------------------------------------------------------
	
		public String getButtonLabel (Context context, int index) {
			String 
			out = null;

			// Only one button exists, so every index yields the add-to-calendar label.
			switch (index) {
			case 0 :
				out = context.getResources().getString (R.string.button_add_calendar);
				break;
			default :
				out = context.getResources().getString (R.string.button_add_calendar);
				break;
			}
			return out;
		}

	protected ContentType resolveType () {

		return ContentType.EVENT;
	}

	protected String resolveCategory (Context context) {

		return context.getString (R.string.cct_event);
	}

	// _is - Getter-likes -------------------------------------------------------------
	
		public static boolean isEvent (String rawText) {
			boolean 
			out = false;

			// Null or empty text is never an event; otherwise the marker may appear anywhere in
			// the text, in any case.
			if (rawText == null || "".equals (rawText) == true) {

				out = false;

			} else if (rawText.toUpperCase().contains ("BEGIN:VEVENT") == true) {

				out = true;
			}

			return out;
		}

	// _parse - Parsers ----------------------------------------------------------------
	
		protected void parse () {
			
			// Requires rawText to contain SUMMARY and DTSTART. The search ignores case, but the
			// value is cut from the original text, and the 7 skipped characters are the property
			// name itself.
			int 
			start = rawText.toUpperCase().indexOf ("SUMMARY");
			// Each property is read up to its newline, or to the end of the text on the last line.
			int
			end = rawText.indexOf ("\n", start);
			if (end < 0) {
				end = rawText.length ();
			}
			// For a line SUMMARY:Team meeting ending in CR LF, this leaves ":Team meeting" plus
			// the carriage return; the colon is dropped next and the carriage return after that,
			// giving "Team meeting".
			summaryText = rawText.substring (start + 7, end);
			
			// With a parameter such as ;CHARSET=... the value starts after the first colon;
			// without one the text begins with the colon, so one character is dropped. The word
			// CHARSET anywhere in the value also selects the colon cut.
			if (summaryText.toUpperCase().contains ("CHARSET") == true) {
				
				int
				colon = summaryText.indexOf (":");
				summaryText = summaryText.substring (colon + 1);

			} else {
				
				summaryText = summaryText.substring (1);
			}
			
			// Lines ending in CR LF leave a trailing carriage return, because only the newline
			// marked the end.
			if (summaryText.endsWith ("\r") == true) {
				
				summaryText = summaryText.substring 
				(0, summaryText.length() - 1);
			}
			
			
			// LOCATION is optional too, like DESCRIPTION below.
			if (rawText.toUpperCase().contains ("LOCATION") == true) {
			start = rawText.toUpperCase().indexOf ("LOCATION");
			end = rawText.indexOf ("\n", start);
			if (end < 0) {
				end = rawText.length ();
			}
			location = rawText.substring (start + 8, end);
			
			if (location.toUpperCase().contains ("CHARSET") == true) {
				
				int
				colon = location.indexOf (":");
				location = location.substring (colon + 1);
				
			} else {
				
				location = location.substring (1);
			}
			
			if (location.endsWith ("\r") == true) {
				
				location = location.substring 
				(0, location.length() - 1);
			}
			}

			// Unlike LOCATION, this check is case-sensitive, so a description is read only when
			// the name appears in upper case; otherwise description stays null and is left out of
			// the built text.
			if (rawText.contains ("DESCRIPTION") == true) {
				
				start = rawText.toUpperCase().indexOf ("DESCRIPTION");
				end = rawText.indexOf ("\n", start);
				if (end < 0) {
					end = rawText.length ();
				}
				description = rawText.substring (start + 11, end);
				
				if (description.toUpperCase().contains ("CHARSET") == true) {
					
					int
					colon = description.indexOf (":");
					description = description.substring (colon + 1);
					
				} else {
					
					description = description.substring (1);
				}
				
				if (description.endsWith ("\r") == true) {
					
					description = description.substring 
					(0, description.length() - 1);
				}
			}

			start = rawText.toUpperCase().indexOf ("DTSTART");
			end = rawText.indexOf ("\n", start);
			if (end < 0) {
				end = rawText.length ();
			}
			// Skips the 7 characters of DTSTART; what remains starts with either a parameter list
			// or the colon.
			startText = rawText.substring (start + 7, end);
			
			
			// A "DTSTART;VALUE=DATE:" line marks an all-day event. Only the text after the colon is
			// kept, so parameters such as TZID are dropped.
			if (startText.toUpperCase().contains ("VALUE=DATE") == true) {
			
				int
				colon = startText.indexOf (":");
				startText = startText.substring (colon + 1);
				
				allDay = true;
			
			} else {
				
				// Cutting after the first colon also covers a bare colon: indexOf returns 0 and
				// exactly one character is dropped.
				startText = startText.substring (startText.indexOf (":") + 1);
			}
			
			if (startText.endsWith ("\r") == true) {
				
				startText = startText.substring 
				(0, startText.length() - 1);
			}
			
			
			// DTEND is optional too: an event may give a DURATION instead, and then has no end.
			endText = "";
			if (rawText.toUpperCase().contains ("DTEND") == true) {
			start = rawText.toUpperCase().indexOf ("DTEND");
			end = rawText.indexOf ("\n", start);
			if (end < 0) {
				end = rawText.length ();
			}
			// Skips the 5 characters of DTEND; both branches below then keep only what follows the
			// first colon.
			endText = rawText.substring (start + 5, end);
			
			if (endText.toUpperCase().contains ("VALUE=DATE") == true) {
				
				int
				colon = endText.indexOf (":");
				endText = endText.substring (colon + 1);
				
			} else {
				
				endText = endText.substring (endText.indexOf (":") + 1);
			}
			
			if (endText.endsWith ("\r") == true) {
				
				endText = endText.substring 
				(0, endText.length() - 1);
			}
			}
		}

	// _format - Formatters -------------------------------------------------------------
	
		// Returns the input unchanged when it cannot be formatted.
		private static String formatDate (String icalTime) {
			// An 8-character value is read as yyyyMMdd and shown in the default locale's date
			// style; anything else has its first 15 characters read as yyyyMMdd'T'HHmmss and is
			// shown as dd.MM.yyyy. HH:mm:ss. A failed parse makes parse return null, so getTime
			// throws and the catch returns the input; an empty endText fails substring(0, 15) the
			// same way and comes back empty.
			String 
			out = icalTime;
			
			try {

				// All-day event
				if (icalTime.length () == 8) {
					
					Date date;
					synchronized (DATE_FORMAT) {
						
						date = DATE_FORMAT.parse (icalTime, new ParsePosition (0));
					}
					
					out = java.text.DateFormat.getDateInstance().format(date.getTime ());
				
				// Event with time
				} else {
					
					Date date;
					synchronized (DATE_TIME_FORMAT) {
						
						date = DATE_TIME_FORMAT.parse (icalTime.substring (0, 15), new ParsePosition (0));
					}

					long timestamp = date.getTime ();
					// A trailing Z means UTC, but the digits were parsed as local time, so the
					// device's zone and DST offsets on the event's date are added.
					if (icalTime.length () == 16 && icalTime.charAt (15) == 'Z') {
						
						Calendar calendar = new GregorianCalendar();
						calendar.setTime (date);
						
						int offset = calendar.get(Calendar.ZONE_OFFSET);
						int dst = calendar.get(Calendar.DST_OFFSET);
						
						// Example: on a device at UTC+2 without DST, offset is 7,200,000 ms and
						// dst is 0, so a time written as 100000Z is shown as 12:00:00.
						timestamp += offset + dst;
					}

					Date date2 = new Date (timestamp);
					// This pattern uses the default locale and time zone, the same zone the digits
					// were parsed in.
					out = new SimpleDateFormat ("dd.MM.yyyy. HH:mm:ss").format (date2);
				}
				
			} catch (Exception ex) {
		        
				ex.printStackTrace ();
			}

			return out;
		}


	// _build - Builders -------------------------------------------------------------
	
		protected String buildSummary (Context context) {
			// Lines are summary, start and end, then location and description only when non-empty;
			// an event without DTEND gets an empty third line.
			String 
			out = "";

			// Build summary.
			out += summaryText + "\n";
			out += formatDate (startText) + "\n";
			out += formatDate (endText);

			if (location != null 
						&& "".equals (location) == false) {
				
				out += "\n" + location;
			}

			if (description != null 
						&& "".equals (description) == false) {

				out += "\n" + description;
			}
			    
			return out;
		}

		/**
		 * Produces exactly the same text as buildSummary.
		 */
		protected String buildFullText (Context context) {
			String 
			out = "";

			// Build full text.
			out += summaryText + "\n";
			out += formatDate (startText) + "\n";
			out += formatDate (endText);

			if (location != null 
						&& "".equals (location) == false) {
				
				out += "\n" + location;
			}

			if (description != null 
						&& "".equals (description) == false) {

				out += "\n" + description;
			}
			    
			return out;
		}


	// _perform - Actions ---------------------------------------------------------------
		
		private void addToCalendar (Context context) {
			
			try {

				// Passes the raw iCalendar start and end strings, not the formatted ones, with a
				// null location or description when those properties were absent.
				CalendarUtil.addEvent (context,
						summaryText,
						startText,
						endText,
						location,
						description);

			} catch (Exception ex) {

			}
		}


	public void performAction (Context context, int index) {
		
		// Every index adds the event, matching the single button.
		switch (index) {
		case 0 :
			addToCalendar (context);
			break;
		default :
			addToCalendar (context);
			break;
		}
	}

	
	// _count - Counters ----------------------------------------------------------------
		
		public int getButtonCount () {
			// Agrees with getButtonLabel and performAction, which treat every index as the one
			// calendar button.
			return 1;
		}
}
