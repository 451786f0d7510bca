/*
 * Shows the splash layout, records the screen size in the profile session, loads any stored
 * logged-in profile, and keeps a persistent app start count and the start number at which to ask
 * for a rating, both exposed as static fields. On resume it either waits 1.5 seconds and hands off
 * to SplashNavigationRunnable, or, for an intent with the "no_delay" action, opens the capture
 * screen for a result. Any result that comes back ends the whole process.
 */
package com.torlelia.barcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;

import com.torlelia.barcode.dao.DbManager;
import com.torlelia.barcode.dao.GlobalVar;
import com.torlelia.barcode.dao.GlobalVarKey;
import com.torlelia.barcode.profile.ProfileData;
import com.torlelia.barcode.profile.ProfileSession;

public class SplashScreen extends Activity {
    /**
     * Request code 0 is used when the capture screen is started from onResume.
     */
    int requestCode = 0;
    public static Display display;
    SharedPreferences preferences;
    private DbManager settingsStore;
    /**
     * Set in onCreate to the start count just saved, so it is 1 on the first start.
     */
    public static int startCount=0;
    /**
     * Stays -1 when no value is stored or the stored value does not parse as an int.
     */
    public static int rateAtStartNumber=-1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result from the capture screen, whatever its code, finishes this activity and then
        // kills the app process, so closing capture exits the app.
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);

        display = getWindowManager().getDefaultDisplay();
        ProfileSession.getInstance().setWidth(display.getWidth());
        ProfileSession.getInstance().setHeight(display.getHeight());

        preferences = getSharedPreferences("com.torlelia.barcode_preferences", Context.MODE_PRIVATE);

        settingsStore = DbManager.getInstance(this);

        // The profile is put into the session and marked logged in only when a logged-in
        // user is stored. With none, both steps are skipped.
        ProfileData profile = settingsStore.getLoginUser();
        if(profile!=null){
            ProfileSession.getInstance().setProfile(profile);
            new SplashPictureTask(this).execute();
            ProfileSession.getInstance().setLoggedIn(true);
        }

        // The start count is kept as a string global variable. A stored "4" becomes "5" and
        // startCount 5, while a missing or non-numeric value starts over at "1".
        GlobalVar variable = settingsStore.getGlobalVar(GlobalVarKey.NUMBER_OF_STARTS);
        if(variable==null){
            variable = new GlobalVar(GlobalVarKey.NUMBER_OF_STARTS,String.valueOf(1));
        }else{
            try{
                int startNumber = Integer.parseInt(variable.getValue());
                startNumber++;
                variable.setValue(String.valueOf(startNumber));
            }catch (Exception e){
                System.out.println("SplashScreen "+e.toString());
                variable = new GlobalVar(GlobalVarKey.NUMBER_OF_STARTS,String.valueOf(1));
            }
        }
        // This parse cannot fail, since every branch above leaves a decimal string in the
        // variable.
        startCount = Integer.parseInt(variable.getValue());
        settingsStore.saveGlobalVar(variable);

        variable = settingsStore.getGlobalVar(GlobalVarKey.RATE_AT_START_NUMBER);
        rateAtStartNumber = -1;
        if(variable!=null){
            try{
                rateAtStartNumber = Integer.parseInt(variable.getValue());
            }catch (Exception e){
                System.out.println(e.toString());
            }
        }
    }


    @Override
    protected void onResume()    {
        super.onResume();
        if (!"no_delay".equals(getIntent().getAction())) {
            new Handler().postDelayed(new SplashNavigationRunnable(this), 1500);
        } else {
            Intent capture = new Intent(this, CaptureActivity.class);
            startActivityForResult(capture, requestCode);
        }
    }
}
