/*
 * Turns a scanned geo: URI into a location result. parse matches rawText against GEO_PATTERN and
 * stores latitude, longitude, altitude and the optional query, and both text builders print those
 * parsed numbers. Index 0 opens a geo: view intent rebuilt from the parsed fields, and index 1
 * opens a directions web page for the coordinates. When no app accepts an intent, a dialog says
 * so. isGeoUri is the cheap prefix test for picking this type.
 */
package com.torlelia.barcode.result;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.torlelia.barcode.LocaleDomains;
import com.torlelia.barcode.R;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class GeoResult 
	extends ParsedResult {

	/**
	 * Groups are latitude, longitude, optional altitude and the optional text after '?'. The
	 * number groups accept any run of digits, dots and minus signs, so 1.2.3 matches here but
	 * fails parseDouble later; matches() needs the whole text to fit.
	 */
	private static final Pattern GEO_PATTERN =
      Pattern.compile ("geo:([\\-0-9.]+),([\\-0-9.]+)(?:,([\\-0-9.]+))?(?:\\?(.*))?", Pattern.CASE_INSENSITIVE);

	private double lat;
	private double lng;
	private double altitude;
	private String query;
	
	public GeoResult (Context context,
			long timestamp, 
			Date date, 
			String rawText,
			String subtitle, 
			String title,
			String latitude,
			String longitude) {

		super (context, timestamp, date, rawText, subtitle, title, latitude, longitude);
	}
	
	public GeoResult (Context context,
			Date date, 
			String rawText, 
			String title) {

		super (context, date, rawText, title);

		parse ();
	}

	// _get - Getters -------------------------------------------------------------------
	
		@Override
		public String getButtonLabel (Context context, int index) {
			String 
			out = null;

			// Index 0 and any unknown index show the map; index 1 asks for directions.
			switch (index) {
			case 0 :
				out = context.getResources().getString (R.string.button_show_map);
				break;
			case 1 :
				out = context.getResources().getString (R.string.button_get_directions);
				break;
			default :
				out = context.getResources().getString (R.string.button_show_map);
				break;
			}
			return out;
		}
	
	protected ContentType resolveType () {

		return ContentType.GEO;
	}

	protected String resolveCategory (Context context) {

		return context.getString (R.string.cct_geo);
	}

	// _is - Getter-likes -------------------------------------------------------------
		
		public static boolean isGeoUri (String rawText) {
			boolean 
			out = false;

			// Only the prefix is checked, in any case, so text such as geo:abc passes here yet
			// fails the pattern in parse, leaving every coordinate at 0.0.
			if (rawText == null 
					|| "".equals (rawText) == true) {

				out = false;

			} else if (rawText.toLowerCase().startsWith ("geo:") == true) {

				out = true;
			}

			return out;
		}

	// _parse - Parsers ----------------------------------------------------------------
	
		protected void parse () {

			// Geo-location.
			if (rawText != null) {

				Matcher matcher = GEO_PATTERN.matcher (rawText);
				if (matcher.matches ()) {

					// query is stored before the numbers, so it is kept even when a number fails
					// to parse.
					this.query = matcher.group (4);

					try {
						this.lat = Double.parseDouble (matcher.group (1));
						// Out-of-range values become 0.0 instead of failing: a latitude of 95 is
						// stored as 0.0, as is a longitude of 200.
						if (this.lat > 90.0 || this.lat < -90.0) {

							this.lat = 0.0;
						}

						this.lng = Double.parseDouble (matcher.group (2));
						if (this.lng > 180.0 || this.lng < -180.0) {

							this.lng = 0.0;
						}

						// A missing or negative altitude is stored as 0.0, which the builders and
						// the intent then leave out.
						if (matcher.group (3) == null) {

							this.altitude = 0.0;

						} else {

							this.altitude = Double.parseDouble (matcher.group (3));
							if (this.altitude < 0.0) {

								this.altitude = 0.0;
							}
						}

					} catch (NumberFormatException nfe) {

						// Fields parsed before the failing number keep their new values; later
						// ones keep what they held.
						nfe.printStackTrace ();
					}
				}
			}
		}

	// _build - Builders -------------------------------------------------------------
	
		@Override
		protected String buildSummary (Context context) {
			String 
			out = "";
			
			// Example: geo:48.2,16.37?q=cafe gives "48.2, 16.37 q=cafe".
			out += lat;
			out += ", " + lng;

			if (altitude > 0.0) {

				out += " " + altitude;
			}

			if (query != null 
						&& "".equals (query) == false) {

				out += " " + query;
			}

			return out;
		}

		@Override
		protected String buildFullText (Context context) {
			// Same text as buildSummary.
			String 
			out = "";
			
			out += lat;
			out += ", " + lng;

			if (altitude > 0.0) {

				out += " " + altitude;
			}

			if (query != null 
						&& "".equals (query) == false) {

				out += " " + query;
			}

			return out;
		}


	// _perform - Actions ---------------------------------------------------------------
	
		private void openGeoIntent (Context context) {
			
			try {
				
				StringBuilder 
				stringBuilder = new StringBuilder ();
				
				// The URI is rebuilt from the parsed numbers instead of reusing rawText, so
				// out-of-range coordinates go out as 0.0 and a zero altitude is omitted.
				stringBuilder.append ("geo:");
		
				stringBuilder.append (lat);
				stringBuilder.append (',');
				stringBuilder.append (lng);
				if (altitude > 0.0) {

					stringBuilder.append (',');
					stringBuilder.append (altitude);
				}

				if (query != null 
						&& "".equals (query) == false) {

					stringBuilder.append ('?');
					stringBuilder.append (query);
				}

				Uri 
				geoUri = Uri.parse (stringBuilder.toString ());

				Intent 
				intent = new Intent (android.content.Intent.ACTION_VIEW, geoUri);
				intent.addFlags (Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

				try {
					
			      context.startActivity (intent);

				} catch (ActivityNotFoundException ex) {
				
					// startActivity throws when no installed app handles the geo: URI; the user
					// gets a dialog with a single OK button instead.
					AlertDialog.Builder
					alertBuilder = new AlertDialog.Builder (context);
					alertBuilder.setTitle (R.string.app_name);
					alertBuilder.setMessage (R.string.msg_intent_failed);
					alertBuilder.setPositiveButton (R.string.button_ok, null);
					alertBuilder.show ();
				}
				
			} catch (Exception ex) {
				
				ex.printStackTrace ();
			}
		}

	@Override
	public void performAction (Context context, int index) {
		
		switch (index) {
		case 0 :
			
			openGeoIntent (context);
			break;
			
		case 1 :

			try {
				
			   // Only latitude and longitude form the destination; altitude and query are not
			   // sent. The host ends with whatever LocaleDomains.getDefaultDomain returns.
			   Intent intent = new Intent
							(Intent.ACTION_VIEW, Uri.parse ("http://maps.google." + LocaleDomains.getDefaultDomain () 
															+ "/maps?f=d&"
															+ "daddr=" + lat + "," + lng));
			   intent.addFlags (Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			   try {
			      context.startActivity (intent);

				} catch (ActivityNotFoundException ex) {
				
					AlertDialog.Builder
					alertBuilder = new AlertDialog.Builder (context);
					alertBuilder.setTitle (R.string.app_name);
					alertBuilder.setMessage (R.string.msg_intent_failed);
					alertBuilder.setPositiveButton (R.string.button_ok, null);
					alertBuilder.show ();
				}
				
			} catch (Exception ex) {
				
				ex.printStackTrace ();
			}
			
			break;
		default : 
			// Open geo-uri intent. 
			openGeoIntent (context);
			break;
		}
	}
	
	// _count - Counters ----------------------------------------------------------------
		
		@Override
		public int getButtonCount () {
			// Matches the two labels and actions at indexes 0 and 1.
			return 2;
		}
}
