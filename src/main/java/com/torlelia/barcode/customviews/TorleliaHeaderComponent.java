package com.torlelia.barcode.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlelia.barcode.R;
import com.torlelia.barcode.profile.ProfileSession;

/**
 * Shared header bar. It switches between the default, titled, home and search layouts by toggling
 * child visibility.
 */
public class TorleliaHeaderComponent extends RelativeLayout {
	
	/** Context of application. */
	Context context;
	
	/** Root layout container. */
	public RelativeLayout container;
	
	/** Button that leads to the scanner. */
	public ImageButton scanButton;
	
	/** Logo image. */
	public ImageView logoImage;
	
	/** Title of current Activity */
	public TextView titleText;
	
	/** Search input control in normal mode hidden */
	public EditText searchInput;
	
	/** Torch control. */
	public ImageButton torchButton;
	
	/** Clear search field. */
	public ImageButton clearButton;
	
	/**
	 * True only between showSearch() and the next showHomeHeader().
	 */
	public boolean searchMode = false;
	
	/**
	 * Class public constructor used when the view is created from code.
	 * @param context
	 */
	public TorleliaHeaderComponent(Context context) {
		super(context);
		// Assigned before initViews(), because initViews() reads this field to get display
		// metrics.
		this.context = context;
		initViews();
	}
	
	/**
     * Class public constructor used by inflation of this view
     * 
     * @param context The Context the view is running in, through which it can
     *        access the current theme, resources, etc
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    public TorleliaHeaderComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }
    
    /**
     * Load layout resources.
     */
    private void initViews() {
        //inflating view with nested elements from Layout resources
        LayoutInflater inflater =
            (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.torlelia_header_component, this, true);
        scanButton = (ImageButton)findViewById(R.id.khc_to_scan_button);
        logoImage = (ImageView)findViewById(R.id.khc_logo_image);
        titleText = (TextView)findViewById(R.id.khc_activity_title);
        searchInput = (EditText)findViewById(R.id.khc_search_input);
        torchButton = (ImageButton)findViewById(R.id.khc_torch_button);
        clearButton = (ImageButton)findViewById(R.id.khc_clear_button);
        container = (RelativeLayout)findViewById(R.id.khc_layout);
        
        // Screen size is filled into the session only once, when no height has been stored yet.
        // Later headers keep the first values.
        if (ProfileSession.getInstance().getHeight() <= 0) {
        	final DisplayMetrics defaultMetrics = context.getResources().getDisplayMetrics();
		    ProfileSession.getInstance().setWidth(defaultMetrics.widthPixels);
		    ProfileSession.getInstance().setHeight(defaultMetrics.heightPixels);
        }
    }
    
    /**
     * Display name of Activity where it used.
     */
    public final void showDefaultHeader() {
    	scanButton.setVisibility(View.GONE);
		
		findViewById(R.id.khc_settings_button).setVisibility(View.VISIBLE);
		// The home header sets a different listener on this same button. Each call replaces the
		// previous one.
		findViewById(R.id.khc_settings_button).setOnClickListener(new TorleliaHeaderPreferencesListener(this));
		
		titleText.setVisibility(View.GONE);
		
		logoImage.setVisibility(View.VISIBLE);
		logoImage.requestFocus();
		
		torchButton.setVisibility(View.VISIBLE);
		torchButton.requestFocus();
	}
    
    /**
     * Display name of current Activity.
     *
     *@param titleRes Resource of Activity's title.
     */
    public final void setTitleRes(int titleRes) {
    	titleText.setText(titleRes);
    }

    public final void showTitle(String title) {
		scanButton.setVisibility(View.VISIBLE);
		scanButton.requestFocus();
		titleText.setVisibility(View.VISIBLE);
		titleText.requestFocus();
		titleText.setText(title);
		logoImage.setVisibility(View.GONE);
		
		torchButton.setVisibility(View.GONE);
	}
    
    public final void showHomeHeader() {
    	
    	titleText.setVisibility(View.VISIBLE);
		findViewById(R.id.khc_settings_button).setVisibility(View.VISIBLE);
		findViewById(R.id.khc_settings_button).setOnClickListener(new TorleliaHeaderPreferencesButtonListener(this));
		findViewById(R.id.khc_location_button).setVisibility(View.VISIBLE);
		findViewById(R.id.khc_location_button).setOnClickListener(new HistoryMapClickListener(this));
		findViewById(R.id.khc_search_button).setVisibility(View.VISIBLE);
		findViewById(R.id.khc_search_button).setOnClickListener(new HeaderBackClickListener(this));
		
		// On the first call no text watcher is attached yet, so this clear does not trigger a
		// search. On later calls it does.
		searchInput.setText("");
		searchInput.setVisibility(View.GONE);
		clearButton.setVisibility(View.GONE);
		searchMode = false;
		
		// addTextChangedListener adds rather than replaces. Without this guard every
		// showHomeHeader() call would stack another watcher.
		if (!listenersAttached) {
			listenersAttached = true;
			clearButton.setOnClickListener(new ClearSearchClickListener(this));
			searchInput.addTextChangedListener(new SearchTextWatcher(this));
		}
    	
    	
    }
    
    public final void showSearch() {
    	
    	
    	searchMode = true;
    	titleText.setVisibility(View.GONE);
    	findViewById(R.id.khc_search_button).setVisibility(View.GONE);
    	findViewById(R.id.khc_location_button).setVisibility(View.GONE);
    	findViewById(R.id.khc_settings_button).setVisibility(View.GONE);
    	searchInput.setVisibility(View.VISIBLE);
    	// The input must hold focus before showSoftInput, or the keyboard request has no target.
    	searchInput.requestFocus();
    	
    	((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(searchInput, 0);
    	
    }
    
    /**
     * Set once the clear and search listeners are attached. It is never reset.
     */
    private boolean listenersAttached = false;
    
    
}
