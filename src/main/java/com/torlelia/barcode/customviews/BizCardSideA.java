/*
 * Shows the front side of a business card as a custom RelativeLayout that inflates its own layout
 * and fills it from a BizCardResult. In landscape the card goes into a table of up to five fixed
 * rows, and in portrait into a list of HeaderItem rows. Callers use showLoading while a card is
 * pending, which hides the content, resets the avatar and disables the add button. bind then
 * stores the context, card and source, fills the views, loads a cached avatar and enables the add
 * button. The stored fields are handed to the click listeners built here through this view, and
 * addContact reads them to pick a statistics code before adding the contact.
 */
package com.torlelia.barcode.customviews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlelia.barcode.BizCardActivity;
import com.torlelia.barcode.CaptureActivity;
import com.torlelia.barcode.AppState;
import com.torlelia.barcode.R;
import com.torlelia.barcode.ResultCardActivity;
import com.torlelia.barcode.dao.DbManager;
import com.torlelia.barcode.profile.ImageFileCache;
import com.torlelia.barcode.result.BizCardResult;
import com.torlelia.barcode.stats.StatisticsTask;
import com.torlelia.barcode.web.CardRequestTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Both constructors inflate the same layout, so the view can be created from code or from XML and
 * holds identical children either way.
 */
public class BizCardSideA extends RelativeLayout {
	/**
	 * Public handles to children of the inflated layout; they are null until initViews has run,
	 * which both constructors do before returning.
	 */
	public ProgressBar contactProgress;
	public ProgressBar avatarProgress;
	public LinearLayout updateButton;
	public ImageButton turnButton;
	public ImageButton shareButton;
	
	/**
	 * context and source are set by both bind and showLoading, while card and database are set
	 * only by bind, so card stays null until the first bind.
	 */
	Context context;
	BizCardResult card;
	private DbManager database;
	String source;
	
	public BizCardSideA(Context context) {
		super(context);

		initViews();
	}
	
	public BizCardSideA(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initViews();
		
	}	
	

	/**
	 * Inflating with attachToRoot true makes the layout's views children of this view, which is
	 * why findViewById on this view finds them here and in every later method.
	 */
	private void initViews() {
		final LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.biz_card_side_a, this, true);
		
		updateButton = (LinearLayout) findViewById(R.id.biz_a_update_button);
		turnButton = (ImageButton) findViewById(R.id.biz_a_turn_button);
		avatarProgress = (ProgressBar) findViewById(R.id.biz_a_avatar_progress);
		contactProgress = (ProgressBar) findViewById(R.id.biz_a_contact_progress);
		shareButton = (ImageButton) findViewById(R.id.biz_a_share_button);
	}
	
	// Starts the background tasks with a code for where the card came from, then adds the card to the contacts.
	static void addContact(BizCardSideA view) {
		// "HISTORY" sends "3", the VIEW intent action sends "20", and any other source sends "2".
		// When the context is an activity that holds a locationClient, that client is passed along;
		// otherwise the shorter constructor is used.
		if (view.source.equals("HISTORY")) {
			// Reaching this line needs view.source to be non-null, because the enclosing test
			// calls equals on it; bind and showLoading both set it beforehand.
			if (view.context instanceof ResultCardActivity) {
				new StatisticsTask(null, view.card, view.context, "3", ((ResultCardActivity) view.context).locationClient).execute();
			} else if (view.context instanceof BizCardActivity) {
				new StatisticsTask(null, view.card, view.context, "3", ((BizCardActivity) view.context).locationClient).execute();
			} else {
				new StatisticsTask(view.card, view.context, "3").execute();
			}
		} else if (view.source.equals(Intent.ACTION_VIEW)) {
			if (view.context instanceof BizCardActivity) {
				new StatisticsTask(null, view.card, view.context, "20", ((BizCardActivity) view.context).locationClient).execute();
			} else {
				new StatisticsTask(view.card, view.context, "20").execute();
			}
		} else if (view.context instanceof CaptureActivity) {
			new StatisticsTask(null, view.card, view.context, "2", ((CaptureActivity) view.context).locationClient).execute();
		} else {
			new StatisticsTask(view.card, view.context, "2").execute();
		}
		// When the global sync flag is on, the card's code is also sent through a CardRequestTask,
		// in addition to the statistics task started above.
		if (AppState.syncEnabled) {
			new CardRequestTask().execute(view.card.getCode());
		}
		// The contact step runs after both tasks have been started; view.card is set only by bind,
		// and the add button stays disabled from showLoading until bind enables it again.
		view.card.performAction(view.context, 0);
	}
	
	/**
	 * Undoes what showLoading hid: the update area is hidden and the title and list are shown
	 * before the orientation decides between the list and the table.
	 */
	final public void bind(Context context, BizCardResult card, DbManager database, String source) {
		this.context = context;
		this.card = card;
		this.database = database;
		this.source = source;
		
		findViewById(R.id.biz_a_update_container).setVisibility(View.GONE);
		findViewById(R.id.biz_a_list).setVisibility(View.VISIBLE);
		findViewById(R.id.biz_a_title_container).setVisibility(View.VISIBLE);
		
		// A missing first or last name is left out of the name.
		((TextView) findViewById(R.id.biz_a_name)).setText(card.toString());
		
		// An empty or null title hides the whole title row, so no blank line appears under the
		// name; the company name below is set without such a check.
		if (card.getCompanyTitle() != null && !"".equals(card.getCompanyTitle())) {
			((TextView) findViewById(R.id.biz_a_company_title)).setText(card.getCompanyTitle());
			findViewById(R.id.biz_a_company_title).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.biz_a_company_title).setVisibility(View.GONE);
		}			
		
		((TextView) findViewById(R.id.biz_a_company_name)).setText(card.getCompanyName());
		
		// In landscape the list is hidden and the fixed table rows are used instead; in every
		// other orientation the list is filled.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			findViewById(R.id.biz_a_list).setVisibility(View.GONE);
			findViewById(R.id.biz_a_table_container).setVisibility(View.VISIBLE);
			
			// Each of rows 1 to 3 is set to either VISIBLE or GONE on every bind, so the
			// visibility checks further down reflect this card and not one bound earlier.
			if (card.getPhone() != null && !"".equals(card.getPhone())) {
				findViewById(R.id.biz_a_container_1).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.biz_a_title_1)).setText(R.string.biz_card_phone_direct);
				((TextView) findViewById(R.id.biz_a_content_1)).setText(card.getPhone());
			} else {
				findViewById(R.id.biz_a_container_1).setVisibility(View.GONE);
			}
				
			if (card.getWorkPhone() != null && !"".equals(card.getWorkPhone())) {
				findViewById(R.id.biz_a_container_2).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.biz_a_title_2)).setText(R.string.biz_card_phone_work);
				((TextView) findViewById(R.id.biz_a_content_2)).setText(card.getWorkPhone());
			} else {
				findViewById(R.id.biz_a_container_2).setVisibility(View.GONE);
			}
			
			if (card.getEmail() != null && !"".equals(card.getEmail())) {
				findViewById(R.id.biz_a_container_3).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.biz_a_title_3)).setText(R.string.biz_card_email);
				((TextView) findViewById(R.id.biz_a_content_3)).setText(card.getEmail());
			} else {
				findViewById(R.id.biz_a_container_3).setVisibility(View.GONE);
			}
			
			// The website goes to row 4 when any of rows 1 to 3 is shown, and otherwise moves up
			// into row 1 so the table has no empty rows above it. With only a phone, the phone
			// fills row 1 and the website row 4; with no phone, work phone or email, the website
			// fills row 1 and row 4 is hidden.
			if (card.getWebsite() != null && !"".equals(card.getWebsite())) {
				if (findViewById(R.id.biz_a_container_1).getVisibility() == View.VISIBLE || findViewById(R.id.biz_a_container_2).getVisibility() == View.VISIBLE || findViewById(R.id.biz_a_container_3).getVisibility() == View.VISIBLE) {
					findViewById(R.id.biz_a_container_4).setVisibility(View.VISIBLE);
				    ((TextView) findViewById(R.id.biz_a_title_4)).setText(R.string.biz_card_web);
					((TextView) findViewById(R.id.biz_a_content_4)).setText(card.getWebsite());
				} else {
					findViewById(R.id.biz_a_container_4).setVisibility(View.GONE);
					findViewById(R.id.biz_a_container_1).setVisibility(View.VISIBLE);
				    ((TextView) findViewById(R.id.biz_a_title_1)).setText(R.string.biz_card_web);
					((TextView) findViewById(R.id.biz_a_content_1)).setText(card.getWebsite());
				}
			} else {
				findViewById(R.id.biz_a_container_4).setVisibility(View.GONE);
			}
			

			// Builds a multi-line address: street, state and zip each on its own line, the city
			// after the zip on the same line, and the country last. Street "Main 1", state "NY",
			// zip "10001", city "Albany" and country "US" give "Main 1\nNY\n10001 Albany\nUS".
			String temp = "";
			if (card.getStreet() != null && !"".equals(card.getStreet())) {
				temp = "";
				if (!temp.equals("")) {
					temp = temp +"\n" +card.getStreet();
				} else {
					temp = card.getStreet();
				}
			}
			
			if (card.getState() != null && !"".equals(card.getState())) {
				if (!"".equals(temp) && temp != null) {
					temp = temp + "\n" + card.getState();
				} else {
					temp = card.getState();
				}
			}
			
			if (card.getZip() != null && !"".equals(card.getZip())) {
				if (!"".equals(temp) && temp != null) {
					temp = temp + "\n" + card.getZip();
				} else {
					temp = card.getZip();
				}
			}
			
			// With a zip already in the text, the city joins it after a space; without a zip the
			// city starts a new line. A missing street, state and zip leave the city as the first
			// line.
			if (card.getCity() != null && !"".equals(card.getCity())) {
				if (!"".equals(temp) && temp != null) {
					if (card.getZip() != null && !"".equals(card.getZip())) {
						temp = temp + " " + card.getCity();
					} else {
						temp = temp + "\n" + card.getCity();	
					}
				} else {
					temp = card.getCity();
				}
			}
			
			if (card.getCountry() != null && !"".equals(card.getCountry())) {
				if (!"".equals(temp) && temp != null) {
					temp = temp + "\n" + card.getCountry();
				} else {
					temp = card.getCountry();
				}
			}
			
			// The address takes the first free row. If rows 1 to 3 hold anything, it goes into row
			// 4 when the website did not take it, otherwise into row 5. If rows 1 to 3 are all
			// hidden, it goes into row 1. When the website moved to row 1, row 4 is hidden, so the
			// address lands in row 4.
			if (temp != null && !"".equals(temp)) {
				if (findViewById(R.id.biz_a_container_1).getVisibility() == View.VISIBLE || findViewById(R.id.biz_a_container_2).getVisibility() == View.VISIBLE || findViewById(R.id.biz_a_container_3).getVisibility() == View.VISIBLE ) {
					if (findViewById(R.id.biz_a_container_4).getVisibility() != View.VISIBLE ) {
						findViewById(R.id.biz_a_container_5).setVisibility(View.GONE);
						findViewById(R.id.biz_a_container_4).setVisibility(View.VISIBLE);
					    ((TextView) findViewById(R.id.biz_a_title_4)).setText(R.string.biz_card_address);
						((TextView) findViewById(R.id.biz_a_content_4)).setText(temp);
					} else {
						findViewById(R.id.biz_a_container_5).setVisibility(View.VISIBLE);
					    ((TextView) findViewById(R.id.biz_a_title_5)).setText(R.string.biz_card_address);
						((TextView) findViewById(R.id.biz_a_content_5)).setText(temp);										
					}
				} else {
					findViewById(R.id.biz_a_container_5).setVisibility(View.GONE);
					findViewById(R.id.biz_a_container_1).setVisibility(View.VISIBLE);
				    ((TextView) findViewById(R.id.biz_a_title_1)).setText(R.string.biz_card_address);
					((TextView) findViewById(R.id.biz_a_content_1)).setText(temp);
				}
			} else {
				// With no address parts, row 5 is hidden; row 4 keeps whatever the website step
				// gave it.
				findViewById(R.id.biz_a_container_5).setVisibility(View.GONE);
			}
		} else {

			// Portrait shows the list and hides the table so that only one of them is visible.
			findViewById(R.id.biz_a_list).setVisibility(View.VISIBLE);
			
			try {
				findViewById(R.id.biz_a_table_container).setVisibility(View.GONE);	
			} catch (Exception e){}
			
			
			
			// Items are added only for non-empty fields, in a fixed sequence: direct, work and
			// home phone, fax, email, website, address, then the four social fields. A card with
			// only an email yields a one-item list.
			List<HeaderItem> items = new ArrayList<HeaderItem>();
			if (card.getPhone() != null && !"".equals(card.getPhone())) {
				HeaderItem item = new HeaderItem();
				item.setTitle(context.getString(R.string.biz_card_phone_direct));
				item.setDescription(card.getPhone());
				// Phone-like items pass the sms drawable id to setOrder and get a dial listener as
				// primary and an sms listener as secondary. Later items pass -1, call clearIcon
				// and get at most one listener.
				item.setOrder(R.drawable.sms);
				item.setPrimaryClickListener(new BizCardSideAPhoneDialListener(this));
				item.setSecondaryClickListener(new BizCardSideAPhoneSmsListener(this));
				items.add(item);
			}
			
			if (card.getWorkPhone() != null && !"".equals(card.getWorkPhone())) {
				HeaderItem item = new HeaderItem();
				item.setTitle(context.getString(R.string.biz_card_phone_work));
				item.setDescription(card.getWorkPhone());
				item.setOrder(R.drawable.sms);
				item.setPrimaryClickListener(new BizCardSideAWorkPhoneDialListener(this));
				item.setSecondaryClickListener(new BizCardSideAWorkPhoneSmsListener(this));
				items.add(item);
			}
			
			if (card.getHomePhone() != null && !"".equals(card.getHomePhone())) {
				HeaderItem item = new HeaderItem();
				item.setTitle(context.getString(R.string.biz_card_phone_home));
				item.setDescription(card.getHomePhone());
				item.setOrder(R.drawable.sms);
				item.setPrimaryClickListener(new BizCardSideAHomePhoneDialListener(this));
				item.setSecondaryClickListener(new BizCardSideAHomePhoneSmsListener(this));
				items.add(item);
			}			
			
			if (card.getFax() != null && !"".equals(card.getFax())) {
				HeaderItem item = new HeaderItem();
				item.setTitle(context.getString(R.string.biz_card_fax));
				item.setDescription(card.getFax());
				item.setOrder(R.drawable.sms);
				item.setPrimaryClickListener(new BizCardSideAFaxDialListener(this));
				item.setSecondaryClickListener(new BizCardSideAFaxSmsListener(this));
				items.add(item);
			}
			
			if (card.getEmail() != null && !"".equals(card.getEmail())) {
				HeaderItem item = new HeaderItem();
				item.setTitle(context.getString(R.string.biz_card_email));
				item.setDescription(card.getEmail());
				item.setOrder(-1);
				item.clearIcon();
				item.setPrimaryClickListener(new BizCardSideAEmailListener(this));
				items.add(item);
			}
			
			if (card.getWebsite() != null && !"".equals(card.getWebsite())) {
				HeaderItem item = new HeaderItem();
				item.setTitle(context.getString(R.string.biz_card_web));
				item.setDescription(card.getWebsite());
				item.setOrder(-1);
				item.clearIcon();
				item.setPrimaryClickListener(new BizCardSideAWebsiteListener(this));
				items.add(item);
			}
			
			// The address text is assembled by the same rules as the landscape table, so both
			// orientations show identical lines.
			String temp = "";
			if (card.getStreet() != null && !"".equals(card.getStreet())) {
				temp = "";
				if (!temp.equals("")) {
					temp = temp +"\n" +card.getStreet();
				} else {
					temp = card.getStreet();
				}
			}
			
			if (card.getState() != null && !"".equals(card.getState())) {
				if (!"".equals(temp) && temp != null) {
					temp = temp + "\n" + card.getState();
				} else {
					temp = card.getState();
				}
			}
			
			if (card.getZip() != null && !"".equals(card.getZip())) {
				if (!"".equals(temp) && temp != null) {
					temp = temp + "\n" + card.getZip();
				} else {
					temp = card.getZip();
				}
			}
			
			if (card.getCity() != null && !"".equals(card.getCity())) {
				if (!"".equals(temp) && temp != null) {
					if (card.getZip() != null && !"".equals(card.getZip())) {
						temp = temp + " " + card.getCity();
					} else {
						temp = temp + "\n" + card.getCity();	
					}
				} else {
					temp = card.getCity();
				}
			}
			
			if (card.getCountry() != null && !"".equals(card.getCountry())) {
				if (!"".equals(temp) && temp != null) {
					temp = temp + "\n" + card.getCountry();
				} else {
					temp = card.getCountry();
				}
			}

			
			// The address row gets no click listener, unlike every other row in this list.
			if (temp != null && !"".equals(temp)) {
				HeaderItem item = new HeaderItem();
				item.setTitle(context.getString(R.string.biz_card_address));
				item.setDescription(temp);
				item.setOrder(-1);
				item.clearIcon();
				items.add(item);
			}

			if (card.getFacebook() != null && !"".equals(card.getFacebook())) {
				HeaderItem item = new HeaderItem();
				item.setTitle(context.getString(R.string.biz_card_fb));
				item.setDescription(card.getFacebook());
				item.setOrder(-1);
				item.clearIcon();
				item.setPrimaryClickListener(new BizCardSideAFacebookListener(this));
				items.add(item);
			}
			
			if (card.getTwitter() != null && !"".equals(card.getTwitter())) {
				HeaderItem item = new HeaderItem();
				item.setTitle(context.getString(R.string.biz_card_tw));
				item.setDescription(card.getTwitter());
				item.setOrder(-1);
				item.clearIcon();
				item.setPrimaryClickListener(new BizCardSideATwitterListener(this));
				items.add(item);
			}

			if (card.getLinkedin() != null && !"".equals(card.getLinkedin())) {
				HeaderItem item = new HeaderItem();
				item.setTitle(context.getString(R.string.biz_card_ll));
				item.setDescription(card.getLinkedin());
				item.setOrder(-1);
				item.clearIcon();
				item.setPrimaryClickListener(new BizCardSideALinkedinListener(this));
				items.add(item);
			}
			
			if (card.getPinterest() != null && !"".equals(card.getPinterest())) {
				HeaderItem item = new HeaderItem();
				item.setTitle(context.getString(R.string.biz_card_pint));
				item.setDescription(card.getPinterest());
				item.setOrder(-1);
				item.clearIcon();
				item.setPrimaryClickListener(new BizCardSideAPinterestListener(this));
				items.add(item);
			}
			
		    
		    ((ListView) findViewById(R.id.biz_a_list)).setAdapter(new BizCardInfoAdapter(context, items));
			
		}
		
		// The cached image is looked up by card timestamp. For example, timestamp 42 reads the file
		// "biz_card_42" under the app's external files directory.
		Bitmap profileImage = ImageFileCache.loadImage(context.getExternalFilesDir(null), "biz_card_" + String.valueOf(card.getTimestamp()));
		// Without a cached file, or when loading returns null, the default contact avatar is shown
		// instead.
		if (profileImage != null) {
			profileImage = BitmapUtils.cropToSquare(profileImage);
			// The corner radius is half the width of the cropped bitmap, so a 200-pixel-wide
			// result is drawn with radius 100.
			profileImage = BitmapUtils.roundCorners(profileImage, (profileImage.getWidth() / 2));
			((ImageView) findViewById(R.id.biz_a_avatar)).setImageBitmap(profileImage);
		} else {
			((ImageView) findViewById(R.id.biz_a_avatar)).setImageResource(R.drawable.avatar_contact);
		}
		
		
		// The add button is enabled and gets its listener only here, after card and source have
		// been stored. That keeps the add path from running on the null card left by showLoading.
		findViewById(R.id.biz_a_add_button).setEnabled(true);
		findViewById(R.id.biz_a_add_button).setOnClickListener(new BizCardSideAAddContactListener(this));
	}
		
	/**
	 * Stores the context and source but not the card, so any card bound earlier stays in the field
	 * until the next bind.
	 */
	public final void showLoading(Context context, String source) {
		this.context = context;
		this.source = source;

		findViewById(R.id.biz_a_list).setVisibility(View.GONE);
		// The title is made INVISIBLE rather than GONE, so it keeps its space while the update
		// area is shown in place of the content.
		findViewById(R.id.biz_a_title_container).setVisibility(View.INVISIBLE);
		findViewById(R.id.biz_a_update_container).setVisibility(View.VISIBLE);
		try {
			findViewById(R.id.biz_a_table_container).setVisibility(View.GONE);	
		} catch (Exception e){}
		
		// Passing null resets the avatar to the default image, so a pending card does not show the
		// previous card's picture.
		setAvatar(null);
		findViewById(R.id.biz_a_add_button).setEnabled(false);
	}
	
	/**
	 * Applies the same crop and rounding as bind does for cached images. The result is checked for
	 * null again, and the default avatar is used if the rounding step returns null.
	 */
	public final void setAvatar(Bitmap bitmap) {
		if (bitmap != null) {
			bitmap = BitmapUtils.cropToSquare(bitmap);
			bitmap = BitmapUtils.roundCorners(bitmap, (bitmap.getWidth() / 2));	
			if (bitmap != null) {
				((ImageView) findViewById(R.id.biz_a_avatar)).setImageBitmap(bitmap);
			} else {
				((ImageView) findViewById(R.id.biz_a_avatar)).setImageResource(R.drawable.avatar_contact);
			}

		} else {
			((ImageView) findViewById(R.id.biz_a_avatar)).setImageResource(R.drawable.avatar_contact);
		}
	}

	

}
