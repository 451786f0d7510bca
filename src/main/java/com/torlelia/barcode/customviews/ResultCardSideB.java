/*
 * Back side of a result card, which inflates its own layout; bind fills it from a ParsedResult by
 * choosing text for business cards or plain results, labelling one or two action buttons,
 * formatting the scan date and sizing the map area. bind also stores the context, result, store
 * and source that the SideB click listeners read when a button is pressed, so bind must run before
 * any of those buttons is tapped. ProfileSession is shared state: bind clears its
 * headRequestPending flag and caches the screen size there when it is not yet known.
 */
package com.torlelia.barcode.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlelia.barcode.R;
import com.torlelia.barcode.dao.DbManager;
import com.torlelia.barcode.profile.ProfileSession;
import com.torlelia.barcode.result.BizCardResult;
import com.torlelia.barcode.result.ContentType;
import com.torlelia.barcode.result.ParsedResult;
import com.torlelia.barcode.util.UrlResolveTask;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class ResultCardSideB extends RelativeLayout {

	ParsedResult result;
	Context context;
	public ImageButton deleteButton;
	public ImageButton doneButton;
	public TextView codeContent;
	public TextView codeDescription;
	public TextView dateView;
	public LinearLayout mapContainer;
	public Button primaryButton;
	public Button secondaryButton;
	// set when the card was opened from history; selects the statistics code
	// sent by the secondary action
	public boolean fromHistory = false; 
	private DbManager cardStore;
	/**
	 * Compared against "history" ignoring case to set fromHistory, while SideBPrimaryClickListener
	 * compares it exactly against "HISTORY" and Intent.ACTION_VIEW.
	 */
	String source;

	public ResultCardSideB(Context context) {
		super(context);
		initViews();
		
	}

	public ResultCardSideB(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	/**
	 * Runs from both constructors, so the public view fields are set as soon as the card exists,
	 * before bind.
	 */
	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.result_card_side_b, this, true);
		deleteButton = (ImageButton) findViewById(R.id.b_delete_button);
		doneButton = (ImageButton) findViewById(R.id.b_done_button);
		codeContent = (TextView) findViewById(R.id.b_code_content);
		codeDescription = (TextView) findViewById(R.id.b_code_content_description);
		dateView = (TextView) findViewById(R.id.b_date);
		mapContainer = (LinearLayout) findViewById(R.id.b_map_container);
		primaryButton = (Button) findViewById(R.id.b_primary_action_button);
		secondaryButton = (Button) findViewById(R.id.b_secondary_action_button);
	}

	public final void bind(Context context, ParsedResult result, DbManager db, String source) {
		this.context = context;
		this.result = result;
		this.cardStore = db;
		this.source = source;
		
		// Any result that is not a BizCardResult shows its summary as the main text.
		if(!(this.result instanceof BizCardResult)){
			String summary = result.getSummary();
			codeContent.setText(summary);
			codeContent.invalidate();
			
			ProfileSession.headRequestPending=false;
			
			// A URL result gets its stored subtitle looked up by timestamp, then UrlResolveTask
			// runs in the background with the raw URL and the timestamp as a string, holding
			// codeContent and the store.
			if(this.result.getType() == ContentType.URL){
				this.result.setSubtitle(cardStore.getContent(this.result.getTimestamp()));
				UrlResolveTask task = new UrlResolveTask();
				task.setContext(this.context);
				task.setTextView(codeContent);
				task.setHistoryStore(cardStore);
				task.execute(this.result.getRawText(), String.valueOf(this.result.getTimestamp()));
			}
		} else {
			
			BizCardResult bizResult = (BizCardResult) this.result;
			String description = "";
			// A business card with no name leaves codeContent and codeDescription as they were.
			if (bizResult.hasName()) {
				// First and last name are joined with one space, so "Ana" and "Ruiz" give "Ana
				// Ruiz".
				String name = bizResult.getFirstName() + " " + bizResult.getLastName();
				codeContent.setText(name);
				
				codeContent.setTypeface(null, Typeface.BOLD);
				
				if (bizResult.getCompanyTitle() != null && !"".equals(bizResult.getCompanyTitle())) {
					description = bizResult.getCompanyTitle();
				}
				// The company title comes first and the company name goes on the next line: title
				// "CEO" plus name "Org" gives "CEO\nOrg". With no title the name stands
				// alone.
				if (!"".equals(description)) {
					if (bizResult.getCompanyName() != null && !"".equals(bizResult.getCompanyName())) {
						description+= "\n" + bizResult.getCompanyName();
					}
				} else {
					if (bizResult.getCompanyName() != null && !"".equals(bizResult.getCompanyName())) {
						description = bizResult.getCompanyName();
					}
				}
				codeDescription.setText(description);					
			}
		}
		// Button index 0 is always labelled and shown; index 1 is shown only when getButtonCount
		// reports more than one.
		primaryButton.setText(this.result.getButtonLabel(context, 0));
		primaryButton.setVisibility(View.VISIBLE);
		
		if (this.result.getButtonCount() > 1) {
			secondaryButton.setText(this.result.getButtonLabel(context, 1));
			secondaryButton.setVisibility(View.VISIBLE);
		} else {
			secondaryButton.setVisibility(View.GONE);
		}
		
		// New listeners are attached on every bind and replace those from any earlier bind.
		primaryButton.setOnClickListener(new SideBPrimaryClickListener(this));
		secondaryButton.setOnClickListener(new SideBSecondaryClickListener(this));
		deleteButton.setOnClickListener(new SideBDeleteClickListener(this));
		
		// With a date, the prefix is kept and the date is appended as month abbreviation, day,
		// year and 24-hour time; without one, the whole text becomes the no-date string.
		String refString = this.context.getString(R.string.b_side_date_prefix);
		if(this.result.getDate() != null){
			// SimpleDateFormat built from a pattern alone uses the default locale, so the month
			// abbreviation follows the device language.
			final DateFormat DATE_FORMAT = new SimpleDateFormat("MMM d, yyyy, HH:mm");
			refString += DATE_FORMAT.format(this.result.getDate());			
		}
		else{
			refString = this.context.getString(R.string.result_card_no_date);
		}
		
		dateView.setText(refString	);
		dateView.invalidate();
		
		// A height of 0 or less means no size is cached yet, so it is read from display metrics
		// and both width and height are stored for later cards.
		int screenHeight = ProfileSession.getInstance().getHeight();
		if(screenHeight <= 0){
			final DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
			ProfileSession.getInstance(). setWidth(dm.widthPixels);
			ProfileSession.getInstance(). setHeight(dm.heightPixels);
			
			screenHeight = dm.heightPixels;
		}		
		// The map area takes a fifth of the screen height by integer division, e.g. 1920 px gives
		// 384 px.
		this.mapContainer.getLayoutParams().height = screenHeight / 5;
		ProfileSession.headRequestPending=false;
		
		// A null source gives false here, because equalsIgnoreCase returns false for null.
		if("history".equalsIgnoreCase(source)){
			fromHistory = true;
		} else {
			fromHistory = false;
		}
	}
}
