/*
 * Shows the finish layout and requests a full-screen interstitial ad. The app closes entirely once
 * the ad flow ends or the user presses back. onCreate sets the key and then calls load(), and the
 * ad library reports its results as messages to the handler created there.
 */
package com.health.walking;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.health.walking2015.R;
import com.mocoplex.adlib.AdlibActivity;

public class AdlibFullBannerFinishActivity extends AdlibActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_finish);
		setAdlibKey(HomeFragmentActivity.ADLIB_API_KEY);
		
		load();
	}

    protected void load() {
        loadFullInterstitialAd(new Handler() {
            @Override 
            public void handleMessage(Message msg) {
            	// Any exception thrown while handling a result is caught and dropped, so a failing
            	// finish or exit never propagates out of the message handler.
            	try{
	                switch(msg.what) {
	                    // Only the codes logged as all-failed and closed end the activity and the
	                    // app. A single receive or a single failure only logs, so the screen stays
	                    // until one of those two codes arrives.
	                    case 8526: 
	                        Log.d("ADLIBr", "[Interstitial] All Failed.");
	                        finish();
	                        App.exit();
	                        break;
	                    case 1:
	                        Log.d("ADLIBr", "[Interstitial] onReceiveAd " + msg.obj);
	                        break; 
	                    case -1:
	                        Log.d("ADLIBr", "[Interstitial] onFailedToReceiveAd " + msg.obj);
	                        break; 
	                    case 8527:
	                        Log.d("ADLIBr", "[Interstitial] onClosedAd " + msg.obj);
	                        finish();
	                        App.exit();
	                        break;
	                }
            	}catch(Exception e){ }
            }
        });
    }
    @Override
    public void onBackPressed() {
    	// Back also ends the whole app, not just this screen.
    	super.onBackPressed();
        finish();
        App.exit();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    }
}
