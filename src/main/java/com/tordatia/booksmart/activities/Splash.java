/*
 * Shows a splash layout for 800 ms, then opens AboutAppActivity on the first launch and
 * LandingActivity on later launches. A "shownOnce" flag in the "logindetails" preferences records
 * that the first launch has happened.
 */
package com.tordatia.booksmart.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.tordatia.booksmart.R;

public class Splash extends Activity{
	
    public static final String MyPREFERENCES = "logindetails" ;
	   SharedPreferences sharedpreferences;
	   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_splash);
	    
	    sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        
        // The delay runs on a separate thread so the UI thread is not blocked; the next activity
        // is started from that thread.
        Thread splashThread = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(800);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                	
                	// The flag is written with a synchronous commit before navigating, so every
                	// later launch goes to LandingActivity.
                	if (!sharedpreferences.getBoolean("shownOnce", false)) {
                        
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        editor.putBoolean("shownOnce", true);
                        editor.commit();
                		startActivity(new Intent(Splash.this, AboutAppActivity.class));
                	} else {
                		startActivity(new Intent(Splash.this, LandingActivity.class));
                	}
                    
                    // Sits in finally, so navigation and finish still happen if the sleep is
                    // interrupted.
                    finish();
                }
            }
        };
        splashThread.start();
        
	}

}
