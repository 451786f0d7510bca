/*
 * Shows the app settings from an XML preference screen inside a layout with a custom header.
 * Decoder checkboxes are kept consistent by updateDecoderPrefs, which runs at start and again on
 * every shared preference change through the registered listener. The clear-history entry is
 * enabled only when the database holds codes. showClearHistoryDialog asks for confirmation, and
 * deleteCodeFiles removes each item's saved image files. The help, about and terms entries each
 * get their own click listener.
 */
package com.torlelia.barcode;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;

import com.torlelia.barcode.customviews.TorleliaHeaderComponent;
import com.torlelia.barcode.dao.DbManager;
import com.torlelia.barcode.profile.ImageFileCache;
import com.torlelia.barcode.result.ParsedResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Fundamental settings for the  app.
 */
public final class PreferencesActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener{
	
	DbManager historyDb;
	
	TorleliaHeaderComponent header;
	
	Preference clearHistoryPref;
	
	private CheckBoxPreference decode1DPref;
    private CheckBoxPreference decodeQrPref;
    private CheckBoxPreference decodeDataMatrixPref;
    private CheckBoxPreference decodeAztecPref;
    private CheckBoxPreference decodePdf417Pref;
    
    private Preference helpPref;
    private Preference aboutPref;
    private Preference termsPref;

    // Callback listener to "Done" button
    public void onBtnDoneClicked(View view) {
        this.finish();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        // Preferences are added before the custom layout is set; PreferenceActivity binds them to
        // the list with the standard list id that the layout must provide.
        addPreferencesFromResource(R.xml.preferences);
        
        this.setContentView(R.layout.prefs);

        header = (TorleliaHeaderComponent)findViewById(R.id.prefs_header);
		header.titleText.setText(getString(R.string.preferences_title));
		
		//Close button event listener
		PreferencesCloseListener closeButtonListener  = new PreferencesCloseListener(this);
		header.scanButton.setOnClickListener(closeButtonListener);
        
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        // Registered so that every change, including a checkbox toggled on this screen, reruns
        // updateDecoderPrefs.
        preferenceScreen.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        
        decode1DPref = (CheckBoxPreference) preferenceScreen.findPreference("preferences_decode_1D");
        decodeQrPref = (CheckBoxPreference) preferenceScreen.findPreference("preferences_decode_QR");
        decodeDataMatrixPref = (CheckBoxPreference) preferenceScreen.findPreference("preferences_decode_Data_Matrix");
        decodeAztecPref = (CheckBoxPreference) preferenceScreen.findPreference("preferences_decode_Aztec");
        decodePdf417Pref = (CheckBoxPreference) preferenceScreen.findPreference("preferences_decode_PDF417");
        
        updateDecoderPrefs();
        
        historyDb = DbManager.getInstance(this);
        clearHistoryPref = findPreference("preferences_clear_history");
        // With no codes, the entry is shown disabled with an empty-history summary and gets no
        // click listener.
        if(historyDb.hasCodes()){
        	clearHistoryPref.setEnabled(true);
        	clearHistoryPref.setSelectable(true);
        	
        	clearHistoryPref.setOnPreferenceClickListener(new PreferenceClickListener(this));
        } else {
        	clearHistoryPref.setEnabled(false);
        	clearHistoryPref.setSelectable(false);
        	clearHistoryPref.setSummary(R.string.preferences_clear_hist_summary_empty);
        }
        
        helpPref = findPreference("preferences_more_help_button");
        aboutPref = findPreference("preferences_more_about_button");
        termsPref = findPreference("preferences_more_terms_button");  
        
        helpPref.setOnPreferenceClickListener(new HelpPreferenceListener(this));
        aboutPref.setOnPreferenceClickListener(new AboutPreferenceListener(this));
        termsPref.setOnPreferenceClickListener(new TermsClickListener(this));
    }
    
    /**
     * Keeps at least one decoder format on: when fewer than two are checked, the checked ones are
     * disabled so the last one cannot be unchecked. Example: with only QR checked, the list has
     * one entry and disable is true, so QR is locked while the other four stay enabled. With two
     * or more checked, or none, every box is enabled.
     */
    private void updateDecoderPrefs() {
        Collection<CheckBoxPreference> checked = new ArrayList<CheckBoxPreference>(5);
        if (decode1DPref.isChecked()) {
        	checked.add(decode1DPref);
        }
        if (decodeQrPref.isChecked()) {
        	checked.add(decodeQrPref);
        }
        if (decodeDataMatrixPref.isChecked()) {
        	checked.add(decodeDataMatrixPref);
        }
        if (decodeAztecPref.isChecked()) {
        	checked.add(decodeAztecPref);
        }
        if (decodePdf417Pref.isChecked()) {
        	checked.add(decodePdf417Pref);
        }

        boolean disable = checked.size() < 2;
        CheckBoxPreference[] allPrefs = {
        		decode1DPref, decodeQrPref, decodeDataMatrixPref, decodeAztecPref, decodePdf417Pref
        };
        for (CheckBoxPreference pref : allPrefs) {
            pref.setEnabled(!disable || !checked.contains(pref));
        }
    }

    // Asks the user to confirm clearing the history
    void showClearHistoryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.torlelia_logo_dialog);
        builder.setTitle(R.string.torlelia_reader);
        builder.setMessage(R.string.preferences_clear_hist_dialog_message);
        builder.setPositiveButton(R.string.yes, new ClearHistoryConfirmListener(this));
        builder.setNegativeButton(R.string.no, new CancelDialogListener(this));
        builder.create().show();
    }

    // Deletes the stored code and coupon files of every history item
    void deleteCodeFiles() {
        List items = historyDb.loadAllItems();
        for (int i = 0; i < items.size(); i++) {
            String id = String.valueOf(((ParsedResult) items.get(i)).getTimestamp());
            ImageFileCache.deleteImage(getExternalFilesDir(null), "code_" + id);
            ImageFileCache.deleteImage(getExternalFilesDir(null), "coupon_" + id);
        }
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    	updateDecoderPrefs();
    }

    @Override
	protected void onActivityResult(int requestCode,  int resultCode,  Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Result code 7226 is passed on to this activity's caller and ends it, the same chain as
		// in the other screens.
		if (resultCode == 7226) {
			setResult(7226);
			finish();
		} 
	}
}
