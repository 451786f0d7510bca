/*
 * Base for a decoded barcode result. Each constructor stores the raw text and then runs the
 * subclass hooks in a fixed order: parse, resolveType, resolveCategory, buildSummary and
 * buildFullText. By the end of construction the type, category label, summary and full text are
 * ready for the getters. Subclasses supply their buttons through getButtonCount, getButtonLabel
 * and performAction, keyed by the same index. Location is held as two strings that isValidLocation
 * checks.
 */
package com.torlelia.barcode.result;

import android.content.Context;

import java.util.Date;

public abstract class ParsedResult {
	
	protected String 	 summary;
	protected String 	 fullText;		
	protected String subtitle = "";
	protected String categoryLabel;
	protected final String 	 title;
	protected final Date 	 date;
	protected final String 	 rawText;
	protected String	 latitude;
	protected String 	 longitude;
	private ContentType type;
	private long timestamp;
	protected boolean consumed = false;
	
	public ParsedResult (Context context,
			long timestamp, 
			Date date, 
			String rawText,
			String subtitle, 
			String title,
			String latitude,
			String longitude) {

		// Set timestamp.
		this.timestamp = timestamp;
		// Set date.
		this.date = date;

		this.rawText = rawText;
		// Set subtitle.
		this.subtitle = subtitle;
		// Set title.
		this.title = title;

		// These abstract calls run before any subclass constructor body or field initializer, so
		// parse may rely only on rawText, and a subclass field initializer would overwrite a value
		// parse set.
		this.parse ();
		this.type = this.resolveType ();
		this.categoryLabel = this.resolveCategory (context);
		this.latitude = latitude;
		this.longitude = longitude;
		// Text is built last, after latitude and longitude are set, so the builders may read them.
		this.summary = this.buildSummary (context);
		this.fullText = this.buildFullText (context);
	}

	public ParsedResult (Context context,
			Date date, 
			String rawText, 
			String title) {

		// Set date.
		this.date = date;

		this.rawText = rawText;

		// Here title is still unassigned while parse and resolveCategory run, so they must not
		// read it; subtitle keeps its empty default and timestamp stays 0.
		this.parse ();
		this.type = this.resolveType ();
		this.categoryLabel = this.resolveCategory (context);
		// Set title.
		this.title = title;
		// Out-of-range values mark an unknown location.
		this.latitude = "-91.0";
		this.longitude = "-181.0";
		this.summary = this.buildSummary (context);
		this.fullText = this.buildFullText (context);
	}

	public abstract String getButtonLabel (Context context, int index);
	public abstract int getButtonCount ();

	protected abstract String resolveCategory (Context context);
	protected abstract void parse ();
	protected abstract ContentType resolveType ();
	protected abstract String buildSummary (Context context);
	protected abstract String buildFullText (Context context);

	public abstract void performAction (Context context, int index);

	// _get - Getters ---------------------------------------------------------------------------
	
		public final boolean isValidLocation () {
			boolean 
			out = false;
			
			try {
				
				// A null or non-numeric string throws and is caught, leaving the result false; the
				// defaults -91.0 and -181.0 parse but fail the range check.
				double latitude = Double.parseDouble (this.latitude);
				double longitude = Double.parseDouble (this.longitude);
				
				if (latitude >= -90.0 && latitude <= 90.0
						&& longitude >= -180.0 && longitude <= 180.0) {
					
					out = true;
				}
				
			} catch (Exception ex) {
				
			}
			
			return out;
		}

	public final Date getDate () {
		return this.date;
	}

	public final String getRawText () {
		return this.rawText;
	}

	public final String getSubtitle () {
		return this.subtitle;
	}

	public final long getTimestamp () {
		return this.timestamp;
	}

	public final ContentType getType () {
		return this.type;
	}

	public final String getCategoryLabel () {
		return this.categoryLabel;
	}

	public final String getTitle () {
		return this.title;
	}

	public final String getLatitude () {
		return this.latitude;
	}
	
	public final String getLongitude () {
		return this.longitude;
	}

	public final String getSummary () {
		return this.summary;
	}

	public final String getFullText () {
		return this.fullText;
	}

	// _set - Setters ---------------------------------------------------------------------------
		
		public final void markConsumed () {
			this.consumed = true;
		}
	
		/**
		 * Rebuilds only the two texts from the fields already parsed, using the given context;
		 * type and category label are not recomputed.
		 */
		public final void refreshText (Context context) {
			
			// Reset summary.
			this.summary = this.buildSummary (context);
			// Reset full-text.
			this.fullText = this.buildFullText (context);
		}

		public final void setTimestamp (long timestamp) {
			this.timestamp = timestamp;
		}

		public final void setSubtitle (String subtitle) {
			this.subtitle = subtitle;
		}

		public final void setLatitude (String latitude) {
			this.latitude = latitude;
		}

		public final void setLongitude (String longitude) {
			this.longitude = longitude;
		}
}
