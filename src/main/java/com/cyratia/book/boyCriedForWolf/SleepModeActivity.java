/*
 * Runs a sleep-mode screen that keeps the CPU awake and the keyguard disabled while it plays the
 * book's page narrations one after another. onCreate takes the wake lock and disables the
 * keyguard. onResume shows the images and starts the clip for the current page, and each clip's
 * completion listener advances the shared page counter and plays the next, so playback chains
 * itself. onDestroy releases the lock and re-enables the keyguard; the back key returns to the
 * menu.
 */
package com.cyratia.book.boyCriedForWolf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.mobclick.android.MobclickAgent;

public class SleepModeActivity extends BaseActivity 
{
	MainApplication application;
	
	PowerManager.WakeLock wakeLock;	
	KeyguardManager.KeyguardLock keyguardLock;
	KeyguardManager km;
	boolean isLock = false;
	
	MainApplication.Language language;	
	private MediaPlayer.OnCompletionListener voiceCompletionListener;
	
	/**
	 * Playback starts at the first content page, 3, and returns there after the last page. Pages 0
	 * and 2 have no narration files.
	 */
	int page = Constants.FirstContentPageIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sleep_mode);
        application = (MainApplication)getApplication();  
        language = application.getLanguage();
		application.allActivity.add(this);       
		
		// A partial wake lock keeps the CPU running with the screen off so narration continues; it
		// is acquired here and released only in onDestroy.
		if(wakeLock == null) {  
            PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);  
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wake lock for sleepmode");             
        }  
		wakeLock.acquire();  
	    km=(KeyguardManager)getSystemService(KEYGUARD_SERVICE);
	    keyguardLock=km.newKeyguardLock("ddd");
	    
	    // Disabling the keyguard keeps the lock screen from covering the activity while it plays.
	    keyguardLock.disableKeyguard();
	    
	    voiceCompletionListener = new VoiceCompletionListener();
    }
    
    /**
     * The name is built from the page field, with CH and CN both mapped to "cn" and a fixed "_1"
     * suffix, so page 5 in a language whose lowercased string is "en" gives "page_5_voice_en_1".
     */
    public String getFileName(int pageNum)
    {
    	int index = 1;
    	String filename = "page_" + page + "_voice_";	
    	   	
    	if(language == MainApplication.Language.CH || language == MainApplication.Language.CN) 
    		filename += "cn";
    	else 
    	{
    		filename += language.toString().toLowerCase();
    	}
		if(index != 0) 
			filename += "_" + index;
		
		return filename;
    }
    
    @Override
    protected void onResume() 
    {   
    	Log.d(Constants.LOG_TAG, "onResume: " + this);
    	
        super.onResume();
        MobclickAgent.onResume(this);
        
        ImageView backgroundImageView = (ImageView)this.findViewById(R.id.SleepModeBackgroundImageView);
		backgroundImageView.setImageResource(R.drawable.page_sleepmode_bg);
		
		ImageView textView = (ImageView)this.findViewById(R.id.SleepModeTextImageView);
		textView.setImageResource(application.getTextID("sleepmode", language));
		
		// Playback resumes at whatever page the counter holds, so returning to the screen
		// continues rather than restarting.
		application.playSound(application.getRawID(getFileName(page)), voiceCompletionListener, false);
	}
    
    @Override
    protected void onPause() 
    {
    	super.onPause();
	}

    @Override
    protected void onStop() 
    {	
    	super.onStop();
    	
    	// The keyguard is disabled again on stop so it stays off while the activity is in the
    	// background.
    	keyguardLock.disableKeyguard();
    	isLock = true;
	}
    
    @Override
    protected void onDestroy() 
    {
    	super.onDestroy();
    	
    	application.allActivity.remove(this);
    	wakeLock.release();
    	// Re-enabling here pairs with the disable in onCreate, restoring the lock screen once the
    	// activity is gone.
    	keyguardLock.reenableKeyguard();
    }
    
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // The hardware back key runs the same handler as the on-screen button and consumes the
        // event.
        if (keyCode == KeyEvent.KEYCODE_BACK) 
        {  
        	onBackButtonClicked(null);
            return true;  
        }
        
        return super.onKeyDown(keyCode, event);  
    }  
    
    public void onBackButtonClicked(View button)
    {
    	// Looping is switched off before the page-flip sound, and the activity is finished after
    	// starting the menu so it leaves the back stack.
    	application.setSoundLooping(false);
    	application.playPageFlipSound();
    	
    	Intent intent = new Intent(SleepModeActivity.this, MenuActivity.class);
        startActivity(intent);
        finish();
    }
    
    // Plays the page voices in turn, then the last page, then starts again from page 3
    private class VoiceCompletionListener implements MediaPlayer.OnCompletionListener
	{
		@Override
		public void onCompletion(MediaPlayer mp)
		{
			// Traced: when page 22 finishes, page becomes 23 and the last-page clip plays; when
			// that finishes, page becomes 24 and is reset to the first content page.
			page++;
			if(page < 23)
			{
				application.playSound(application.getRawID(getFileName(page)), voiceCompletionListener, false);
			}
			else if(page == 23)
			{
				application.playSound(R.raw.page_lastpage_voice, voiceCompletionListener, false);
			}
			else
			{
				page = Constants.FirstContentPageIndex;
				application.playSound(application.getRawID(getFileName(page)), voiceCompletionListener, false);
			}
		}	
	}

	@Override
	protected void releaseMemory() 
	{	
		ImageView textView = (ImageView)this.findViewById(R.id.SleepModeTextImageView);
		// Resource id 0 clears the image so its drawable can be freed.
		textView.setImageResource(0);		
		
		ImageView backgroundImageView = (ImageView)this.findViewById(R.id.SleepModeBackgroundImageView);
		backgroundImageView.setImageResource(0);
	}
	
	@Override
	protected boolean shouldReleaseMemory() 
	{
		return true;
	}
}
