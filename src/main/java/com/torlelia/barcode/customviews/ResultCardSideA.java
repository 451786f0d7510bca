package com.torlelia.barcode.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlelia.barcode.CaptureActivity;
import com.torlelia.barcode.R;
import com.torlelia.barcode.ResultCardActivity;
import com.torlelia.barcode.dao.DbManager;
import com.torlelia.barcode.dao.GlobalVar;
import com.torlelia.barcode.dao.GlobalVarKey;
import com.torlelia.barcode.profile.ImageFileCache;
import com.torlelia.barcode.profile.ProfileSession;
import com.torlelia.barcode.result.ContentType;
import com.torlelia.barcode.result.ParsedResult;
import com.torlelia.barcode.stats.StatisticsTask;
import com.torlelia.barcode.util.HeadRequestTask;
import com.torlelia.barcode.util.UrlResolveTask;

/**
 * ResultCardSideA implements top side of ResultCard.
 * 
 * Uses listeners:
 * <br/>- share button: {@link ShareClickListener}<br/>
 * - card image: {@link SideAActionClickListener}
 */
public class ResultCardSideA extends RelativeLayout {
	
	/** Result associated with this card. */
	ParsedResult result;
	
	/** Contex of application. */
	Context context;
	
	/** Local database facility. */
	private DbManager dataStore;
	
	// UI
	/** ImageView of Resolved code ( QR or BarCode ) */
    private ImageView cardImage;
 
	/** Reserved place for URL resolved as text-representation. */
	private TextView codeContent;
	
	/** Container for CardSide contents. */
	private RelativeLayout container;
	
	/**
	 * Share is always enabled on this card; its listener is set in bind().
	 */
	private ImageButton shareButton;
	public ImageButton turnButton;
	
	/** Application data to recognize calling Activity type. */
    private String source;
    
    
    
    /**
	 * Class public constructor used when the view is created from code.
	 * @param context
	 */
	public ResultCardSideA(Context context) {
		super(context);
		initViews();
	}
	
	/**
     * Class public constructor used by inflation of this view
     * 
     * @param context The Context the view is running in, through which it can
     *        access the current theme, resources, etc
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    public ResultCardSideA(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }
    
    /**
     * Load layout resources.
     */
    private void initViews() {
        //inflating view with nested elements from Layout resources
        LayoutInflater inflater =
            (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.result_card_side_a, this, true);
        
        this.container = (RelativeLayout)findViewById(R.id.a_relative_container);
        this.cardImage = (ImageView)findViewById(R.id.a_card_image);
        this.codeContent = (TextView)findViewById(R.id.a_code_content);
        this.shareButton = (ImageButton)findViewById(R.id.a_share_button);
        this.turnButton = (ImageButton)findViewById(R.id.a_turn_button);
        
    }
    
    /**
     * Records the action and lets the result perform it.
     */
    void openResult() {
    	sendStatistics("2", "3");
    	if (ProfileSession.headRequestPending) {
    		new HeadRequestTask().execute(result.getRawText());
    	}
    	result.performAction(context, 0);
    }
    
    /**
     * Start a StatisticsTask; the history source sends historyCode, others code.
     */
    final void sendStatistics(String code, String historyCode) {
    	// The history source sends the second argument, all other sources the first. A location
    	// client is passed only when the context is the matching activity.
    	if ("history".equalsIgnoreCase(source)) {
    		// get offline
    		if (context instanceof ResultCardActivity) {
    			new StatisticsTask(null, result,  context, historyCode, ((ResultCardActivity)context).locationClient).execute();
    		} else {
    	    	new StatisticsTask(result,  context, historyCode).execute();
    		}
      	} else {
      		if (context instanceof CaptureActivity) {
    			new StatisticsTask(null, result, context, code, ((CaptureActivity)context).locationClient).execute();
      		} else {
      			new StatisticsTask(result, context, code).execute();
      		}
      	}
    }
    
    /**
     * Bind all elements displayed on screen & needed callback into this view.
     */
	public final void bind(Context context, ParsedResult result, DbManager dataStore, String source) {
		this.context = context;
		this.result = result;
		this.source = source;
		this.dataStore = dataStore;
		
		// setup listeners
		this.shareButton.setOnClickListener(new ShareClickListener(this));
		
        // The raw display text is shown at once. For URLs the background task may replace it
        // later.
        this.codeContent.setText(this.result.getFullText());
        
        // resolve URL results in the background
        if (this.result.getType() == ContentType.URL) {
			// The subtitle comes from the store entry with the same timestamp before resolving
			// starts, so the task can work from it.
			this.result.setSubtitle(this.dataStore.getContent(this.result.getTimestamp()));
			UrlResolveTask task = new UrlResolveTask();
			task.setResultCallback(this.result);
			task.setContext(this.context);
			task.setTextView(this.codeContent);
			task.setResultHandler(this.result);
			task.setHistoryStore(this.dataStore);
	        task.execute(this.result.getRawText(), String.valueOf(this.result.getTimestamp()));
		}
        
		cardImage.setOnClickListener(new SideAActionClickListener(this));
        
       
        // Falls back to the display metrics when the session has no width yet, and stores both
        // dimensions for later cards.
        int screen_width = ProfileSession.getInstance().getWidth();
        if ( screen_width <=0 ) {
        	final DisplayMetrics defaultMetrics = getResources().getDisplayMetrics();
		    ProfileSession.getInstance().setWidth(defaultMetrics.widthPixels);
		    ProfileSession.getInstance().setHeight(defaultMetrics.heightPixels);
        
		    screen_width = defaultMetrics.widthPixels;
        }
        // Image height is the width minus four times the container dimension. Each dimension is
        // cast to int before doubling, so 720 px with 20 px gives 720 - 40 - 40 = 640.
        int imageHeight = 
        		screen_width - 
        		(int)getResources().getDimension(R.dimen.result_card_container) * 2 - 
        		(int)getResources().getDimension(R.dimen.result_card_container) * 2;
        
        
        // loading code image
        Bitmap bImage = ImageFileCache.loadImage(this.context.getExternalFilesDir(null), "code_" + String.valueOf(this.result.getTimestamp()));
		// A cache miss under "code_" plus the timestamp shows the not_found drawable instead of an
		// empty view.
		if (bImage == null) {
			bImage = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.not_found);
		}
		cardImage.getLayoutParams().height = imageHeight;
		cardImage.invalidate();
		cardImage.setImageBitmap(bImage);
		
		// updating displays counter of card
		GlobalVar gv = this.dataStore.getGlobalVar(GlobalVarKey.NUMBER_OF_CARD_DISPLAYES);
        // The display counter starts at 1 when missing or when the stored value is not a valid
        // integer.
        if (gv == null) {
        	gv = new GlobalVar(GlobalVarKey.NUMBER_OF_CARD_DISPLAYES, String.valueOf(1));
        } else {
        	try {
        		gv.setValue(String.valueOf(Integer.parseInt(gv.getValue()) + 1));
        	} catch (Exception e) {
        		gv = new GlobalVar(GlobalVarKey.NUMBER_OF_CARD_DISPLAYES, String.valueOf(1));
        	}
        }
        // Saved on every bind, so each rebind of the same card counts as another display.
        this.dataStore.saveGlobalVar(gv);
        
	}
}
