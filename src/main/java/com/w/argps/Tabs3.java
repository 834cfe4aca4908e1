/*
 * Hosts a full-screen landscape screen of three tabs, each backed by its own activity, and adds an
 * interstitial ad, a startup prompt and speech setup on top. onCreate configures the window, opens
 * the "preSet" preferences, starts loading the interstitial, builds the tabs and creates the
 * TextToSpeech engine. The engine's asynchronous onInit callback then picks a voice locale from
 * the app's localized about-tab label. When the wanted language is unavailable, onInit plays a
 * bundled welcome clip on a background thread instead. onDestroy shuts down the speech engine and
 * releases the sound player that onCreate created.
 */
package com.w.argps;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Locale;

public class Tabs3 extends TabActivity
	implements OnInitListener, MediaPlayer.OnCompletionListener{
    
	/**
	 * Ad unit identifier given to the interstitial in onCreate.
	 */
	private static final String BAD_UNIT_ID_KEY = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

	private SoundPoolPlayerTab3 sound;
	/**
	 * Preferences file "preSet", opened once in onCreate; SPSEditor is its editor, reused by
	 * showBAD to record whether the interstitial was shown.
	 */
	private SharedPreferences SPS;
	private  SharedPreferences.Editor SPSEditor;
	private InterstitialAd mBAD;
	private AlertDialog.Builder alb_SimpleDialog;
	/**
	 * Set to true only when the prompt's continue button is pressed, and it starts false on every
	 * new instance, so onCreate shows the prompt each time the activity is created.
	 */
	private boolean checked_flag = false;
	
	private static final String TAG = "TextToSpeechDemo";
	private TextToSpeech mTts;
	/**
	 * Records which locale branch onInit took: "US", "CHINA" or "JAPAN", or "CHINA_S"/"JAPAN_S"
	 * when the wanted language was unavailable and the US voice was set instead.
	 */
	private String mTts_lan_str = " ";
	private String localStr = "US";
	private static final int DIALOG1 = 1;
	private int currentBeat = 0;

	private boolean rollBackScreen = false;

	  /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	 	// full screen
	    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    // requestWindowFeature has to run before setContentView, because Android throws if a
	    // feature is requested after content is added.
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    // screen on
	    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	    // init layout view GUI
	    setContentView(R.layout.main);
	    
		SPS = getSharedPreferences("preSet", MODE_PRIVATE);
		SPSEditor = SPS.edit();
	    
		// BAD init
		mBAD = new InterstitialAd(this);
		mBAD.setAdUnitId(BAD_UNIT_ID_KEY);
		// Both overrides only forward to ToastAdListener, so load results are handled there.
		mBAD.setAdListener(new ToastAdListener(this)
			{
				@Override 
				public void onAdLoaded() 
				{ 
					super.onAdLoaded();
				}
				@Override public void onAdFailedToLoad(int errorCode) 
				{ 
					super.onAdFailedToLoad(errorCode);
				}
			} 
		);
			
		// Load the interstitial ad.
		loadBAD(null);
		
	    Resources res = getResources(); 
	    
	    	    
	    sound = new SoundPoolPlayerTab3(this);
	 
	    // Each tab gets an empty text label below, so only its drawable identifies it.
	    TabHost tabHost = getTabHost();
	 
	    // Tab for voice recognition
	    Intent voiceIntent = new Intent().setClass(this, com.w.argps.VoiceRecognition.class);

	    TabSpec voiceSpec = tabHost.newTabSpec("Target");
	    // setting Title and Icon for the Tab
	    voiceSpec.setIndicator("", res.getDrawable(R.drawable.ic_prg_logo5));
	    voiceSpec.setContent(voiceIntent);
	    
	    // Tab for help
	    TabSpec helpSpec = tabHost.newTabSpec("Map");
	    helpSpec.setIndicator("", res.getDrawable(R.drawable.ic_tab_help_sel));
	    Intent helpIntent = new Intent().setClass(this, com.w.argps.helpDoc.class);
	    helpSpec.setContent(helpIntent);
	    
	    // Tab for about
	    TabSpec aboutSpec = tabHost.newTabSpec("AR");
	    aboutSpec.setIndicator("", res.getDrawable(R.drawable.ic_tab_about_sel));
	    Intent aboutIntent = new Intent().setClass(this, com.w.argps.aboutDoc.class);
	    aboutSpec.setContent(aboutIntent);
	    
	    // Adding all TabSpec to TabHost
	    tabHost.addTab(voiceSpec); // Adding voice recognition tab
	    tabHost.addTab(helpSpec); // Adding help tab
	    tabHost.addTab(aboutSpec); // Adding about tab
	    // Index 0 is the voice recognition tab, since it was added first.
	    tabHost.setCurrentTab(0);
	    
	    
	    // The engine initializes asynchronously and reports its status to onInit on this activity.
	    mTts = new TextToSpeech(this, this);
	    
	    if(checked_flag == false) 
	    {
	    	// showDialog builds the dialog through onCreateDialog on first use, and the activity
	    	// keeps managing it after that.
	    	showDialog(DIALOG1);
	    }
    }//end of  public void onCreate(Bundle savedInstanceState)
    
	@Override 
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        dialog = null; 

        // Only DIALOG1 is handled here, and any other id yields null.
        switch(id) {
	        case DIALOG1: 
	        {
	            dialog = BuildDialog1(Tabs3.this);
	        }
	        break;
        
        }
        
        return dialog; 
    }
	private Dialog BuildDialog1(Context context) {
        alb_SimpleDialog = new AlertDialog.Builder(context);

        // Not cancelable, so the back key cannot dismiss it and the continue button is the only
        // way out.
        alb_SimpleDialog.setCancelable(false);
        alb_SimpleDialog.setIcon(R.drawable.ic_argps);
        {
	        alb_SimpleDialog.setMessage(this.getString(R.string.tab3_user_prompt_str));
        }
        alb_SimpleDialog.setPositiveButton(this.getString(R.string.tab3_continue_str), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
	        	checked_flag = true;
	        		
	        	SPS.getBoolean("showedBAD", false);
	        }

	    });



        return alb_SimpleDialog.create();
    }

	
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig); 

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        } else
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            }
        
        
    }
	
	/**
	 * Starts an asynchronous load and never reads its View argument, which is why onCreate can
	 * pass null; showBAD later checks readiness with isLoaded.
	 */
	public void loadBAD(View v)
	{
		mBAD.loadAd(new AdRequest.Builder().build());

	}
	
	/**
	 * Writes "showedBAD" as true when the ad was displayed and false when none had loaded yet,
	 * committing synchronously each time.
	 */
	public void showBAD(View v)
	{
		// Show the ad if it's ready and remember whether it was shown.
		if (mBAD.isLoaded()) {
			mBAD.show();
			SPSEditor.putBoolean("showedBAD", true);
			SPSEditor.commit();
		} else {
			SPSEditor.putBoolean("showedBAD", false);
			SPSEditor.commit();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * The speech engine is stopped before shutdown so queued speech ends, and the sound player is
	 * released, before the keep-screen-on flag is cleared and super runs.
	 */
	@Override
    public void onDestroy() {
        // Don't forget to shutdown!
        if (mTts != null) {
            mTts.stop();
            mTts.shutdown();
        }	
        sound.release();
        
        
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
       
    }
    
	// Implements TextToSpeech.OnInitListener.
    @Override
    public void onInit(int status) {
        // status can be either TextToSpeech.SUCCESS or TextToSpeech.ERROR.
        if (status == TextToSpeech.SUCCESS) {
            int current_loc_result;
            
            // The locale follows whichever about-tab string the system picked, compared against
            // the English, traditional Chinese, simplified Chinese and Japanese texts, with US as
            // the default.
            if(getString(R.string.about_us_tab_str).equals("About Us"))
            {
	            current_loc_result = mTts.setLanguage(Locale.US);
	            mTts_lan_str = "US";
            }
            else if(getString(R.string.about_us_tab_str).equals("關於我們")||
            		getString(R.string.about_us_tab_str).equals("关于我们"))
            {

            	// For Chinese, and Japanese below, availability is checked first. For example, if
            	// CHINA reports LANG_NOT_SUPPORTED, the US voice is set and the mode becomes
            	// CHINA_S.
            	current_loc_result = mTts.isLanguageAvailable(Locale.CHINA);
            	if(current_loc_result == TextToSpeech.LANG_AVAILABLE || current_loc_result == TextToSpeech.LANG_COUNTRY_AVAILABLE)
            	{
            		current_loc_result = mTts.setLanguage(Locale.CHINA);
            		mTts_lan_str = "CHINA";
            	}
            	else {
            		current_loc_result = mTts.setLanguage(Locale.US);
            		mTts_lan_str = "CHINA_S";
            	}
            }
            else if(getString(R.string.about_us_tab_str).equals("お問い合わせ"))
            {
            	current_loc_result = mTts.isLanguageAvailable(Locale.JAPAN);
		    	if(current_loc_result == TextToSpeech.LANG_AVAILABLE || current_loc_result == TextToSpeech.LANG_COUNTRY_AVAILABLE)
		    	{
		    		current_loc_result = mTts.setLanguage(Locale.JAPAN);
		    		mTts_lan_str = "JAPAN";
		    	}
		    	else {
		    		current_loc_result = mTts.setLanguage(Locale.US);
		    		mTts_lan_str = "JAPAN_S";
		    	}

            }
            else
            {
            	current_loc_result = mTts.setLanguage(Locale.US);
            	mTts_lan_str = "US";
            }
            
            
            // Only the result of the last language call reaches this check, and a failure is only
            // logged.
            if (current_loc_result == TextToSpeech.LANG_MISSING_DATA || current_loc_result == TextToSpeech.LANG_NOT_SUPPORTED)
            {
                Log.e(TAG, "Language is not available.");
            }
            else
            {
            	// A clip plays only in a fallback mode: CHINA_S plays zh_wellcom and JAPAN_S plays
            	// jp_wellcom, while US, CHINA and JAPAN play nothing.
            	if( !mTts_lan_str.equals("US") && !mTts_lan_str.equals("CHINA") && !mTts_lan_str.equals("JAPAN"))
            	{
            		playingThreadOne(mTts_lan_str.equals("CHINA_S") ? R.raw.zh_wellcom : R.raw.jp_wellcom);
            	}
            }
        } else {
            // Initialization failed.
            Log.e(TAG, "Could not initialize TextToSpeech.");
        }
    }
	
	/**
	 * Each call starts a new thread that plays the raw resource through the sound player, so
	 * onInit returns at once; nothing joins or limits these threads.
	 */
	public void playingThreadOne(final int sID)
	{
	  new Thread()
    	{
    		public void run()
    		{
    			// do it
    			sound.playShortResource(sID);    			
    		}
    			
    	}.start();
	}
	
	public void beat() 
	{
		++currentBeat;
		final int i = currentBeat % 4;
	}
	
	// Using text-to-speech
    private void sayHello(String in_str)
    {
        mTts.speak(in_str, 
            TextToSpeech.QUEUE_FLUSH,  // Drop all pending entries in the playback queue.
            null);
    }
    
    
    private void sayHelloNet(String in_str)
    {
    	{
    	    	
    	  	   try
    	  	   {
    	  		 	MediaPlayer mp;
    	  	 		mp = MediaPlayer.create(this, R.raw.zh_wellcom);
    	  			mp.start();
    	  			
    	  	   }
    	  	   catch (Exception e) {
    			}

    	}
    }
   
    @Override
    public void onCompletion(MediaPlayer player) {
	}

}
