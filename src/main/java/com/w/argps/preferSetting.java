/*
 * Runs a full-screen, landscape settings screen for recording, speech, routing and display
 * options, stored in the "preSet" shared preferences. onCreate reads each stored value once into a
 * field and maps its one-letter or numeric code onto the matching radio button or check box. The
 * OK listener maps the widgets back to the same codes and commits them all at once. A "use
 * default" box forces fixed defaults and locks the widgets, but nothing is stored until OK is
 * pressed. Cancel closes the screen without writing anything.
 */
package com.w.argps;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * Screen activity; all its state lives in the widget and preference fields below, which onCreate
 * sets up before any listener can run.
 */
public class preferSetting extends Activity {
	private CheckBox checkBoxRecAuto,  checkBoxCamAlarm, checkBoxVoidHighway, checkBoxVoidToll;
    private RadioGroup radioRecQuaGroup;
    private RadioButton radioRecHigh, radioRecLow, 		
    					radioRouteFastest, radioRouteShortest, radioNavSystemHalfAR, radioNavSystemFullAR
    					,radioNavSystemFullMAP,radioNavSystemGM,radioNavSystemRADAR    
    					, radioSpeechDist400, radioSpeechDist300, radioSpeechDist250
    					, radioSpeechDist200, radioSpeechFreqRecycle, radioSpeechFreq2, radioSpeechFreq1
    					, radioStaticSpeechYes, radioStaticSpeechNo;
    private EditText editText;
    /**
     * Stored codes as read in onCreate; an empty string means the key was never written.
     */
    private String recQua, routeType, recAuto, camAlarm
    , navSystem 
    , avoidHighway, avoidToll
    , staticSpeech, speechFreq;
    /**
     * Read from "camCountryCode"; the camera alarm can be changed only when this is "TW" or empty.
     */
    private String countryCode = "";
    /**
     * Defaults to 0 when the key is missing, which matches no radio button, so none is checked
     * from storage.
     */
    private int speechDist;
    private Button okButton, cancelButton;
    /**
     * One editor is created in onCreate and reused by the OK listener; its put calls pile up until
     * commit.
     */
    private SharedPreferences SPS;
    private SharedPreferences.Editor SPSEditor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must run before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
		getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.preset);
		
		okButton = (Button)findViewById(R.id.btn_ok);
		cancelButton = (Button)findViewById(R.id.btn_cancel);
		radioRecQuaGroup = (RadioGroup)findViewById(R.id.radioRecQuaGroup);
		radioRecHigh = (RadioButton)findViewById(R.id.radioRecHigh);
		radioRecLow = (RadioButton)findViewById(R.id.radioRecLow);
		checkBoxRecAuto = (CheckBox)findViewById(R.id.checkBoxRecAuto);
		checkBoxCamAlarm = (CheckBox)findViewById(R.id.checkBoxCamAlarm);
		radioRouteFastest = (RadioButton)findViewById(R.id.radioRouteFastest);
		radioRouteShortest = (RadioButton)findViewById(R.id.radioRouteShortest);
		radioNavSystemHalfAR = (RadioButton)findViewById(R.id.navSystemHalfAR);
		radioNavSystemFullAR = (RadioButton)findViewById(R.id.navSystemFullAR);
		radioNavSystemFullMAP = (RadioButton)findViewById(R.id.navSystemFullMAP);
		radioNavSystemGM = (RadioButton)findViewById(R.id.navSystemGM);
		radioNavSystemRADAR = (RadioButton)findViewById(R.id.navSystemRADAR);
		radioSpeechDist400 = (RadioButton)findViewById(R.id.radioSpeechDist400);
		radioSpeechDist300 = (RadioButton)findViewById(R.id.radioSpeechDist300);
		radioSpeechDist250 = (RadioButton)findViewById(R.id.radioSpeechDist250);
		radioSpeechDist200 = (RadioButton)findViewById(R.id.radioSpeechDist200);
		radioSpeechFreqRecycle = (RadioButton)findViewById(R.id.radioSpeechFreqRecycle);
		radioSpeechFreq2 = (RadioButton)findViewById(R.id.radioSpeechFreq2);
		radioSpeechFreq1 = (RadioButton)findViewById(R.id.radioSpeechFreq1);
		radioStaticSpeechYes = (RadioButton)findViewById(R.id.radioStaticSpeechYes);
		radioStaticSpeechNo = (RadioButton)findViewById(R.id.radioStaticSpeechNo);
		
		checkBoxVoidHighway = (CheckBox)findViewById(R.id.checkBoxVoidHighway);
		checkBoxVoidToll = (CheckBox)findViewById(R.id.checkBoxVoidToll);
		
		// initial
		SPS = getSharedPreferences("preSet", 0);  
		SPSEditor = SPS.edit();
		// Mode 0 above is MODE_PRIVATE, so only this app reads the file.
		recQua = SPS.getString("recQua", "");
		routeType = SPS.getString("routeType", "");
		recAuto = SPS.getString("recAuto", "");
		camAlarm = SPS.getString("camAlarm", "");
		countryCode = SPS.getString("camCountryCode", "");
		speechDist = SPS.getInt("speechDist", 0);
		speechFreq = SPS.getString("speechFreq", "");
		staticSpeech = SPS.getString("staticSpeech", "");
		avoidHighway = SPS.getString("avoidHighway", "");
		avoidToll = SPS.getString("avoidToll", "");
		navSystem = SPS.getString("navSystem", "");
		
		
		// These widgets are restored only when recQua holds a value; otherwise they keep the state
		// set in the layout, even if other keys were stored.
		if ( recQua.length() > 0 ) {
			if ( recQua.equals("H") ) {
				radioRecHigh.setChecked(true);
			} else if ( recQua.equals("L") ) {
				radioRecLow.setChecked(true);
			}
			
			// Any value other than "Y", including a missing one, leaves the box unchecked.
			if ( recAuto.equals("Y") ) {
				checkBoxRecAuto.setChecked(true);
			} else {
				checkBoxRecAuto.setChecked(false);
			}
			
			// For example, a stored 250 checks only the 250 button; 0 or any other number leaves
			// the layout's choice in place.
			if ( speechDist == 400 ) {
				radioSpeechDist400.setChecked(true);
			} else if ( speechDist == 300 ) {
				radioSpeechDist300.setChecked(true);
			} else if ( speechDist == 250 ) {
				radioSpeechDist250.setChecked(true);
			} else if ( speechDist == 200 ) {
				radioSpeechDist200.setChecked(true);
			}
			
			if ( speechFreq.equals("R") ) {
				radioSpeechFreqRecycle.setChecked(true);
			} else if ( speechFreq.equals("2") ) {
				radioSpeechFreq2.setChecked(true);
			} else if ( speechFreq.equals("1") ) {
				radioSpeechFreq1.setChecked(true);
			}
			
			if ( staticSpeech.equals("Y") ) {
				radioStaticSpeechYes.setChecked(true);
			} else if ( staticSpeech.equals("N") ) {
				radioStaticSpeechNo.setChecked(true);
			}
			
			// Unlike recAuto, a value that is neither "Y" nor "N" leaves the box as the layout set
			// it.
			if ( avoidHighway.equals("Y") ) {
				checkBoxVoidHighway.setChecked(true);
			} else if ( avoidHighway.equals("N") ) {
				checkBoxVoidHighway.setChecked(false);
			}
			
			if ( avoidToll.equals("Y") ) {
				checkBoxVoidToll.setChecked(true);
			} else if ( avoidToll.equals("N") ) {
				checkBoxVoidToll.setChecked(false);
			}
		}
		
		
		// Route type is restored on its own, whether or not recQua was stored.
		if ( routeType.length() > 0) {
			if ( routeType.equals("F")) {
				radioRouteFastest.setChecked(true);
			} else if ( routeType.equals("S")) {
				radioRouteShortest.setChecked(true);
			} 
		}
		
		// the camera alarm is only offered for TW or an unknown country
		if ( countryCode.equals("TW") || countryCode.equals("") ) {
			if ( camAlarm.equals("Y") ) {
				checkBoxCamAlarm.setChecked(true);
			} else {
				checkBoxCamAlarm.setChecked(false);
			}
		} else {
			checkBoxCamAlarm.setChecked(false);
			checkBoxCamAlarm.setEnabled(false);
		}
		
		// An unknown code checks none of the five buttons and leaves the layout's choice.
		if ( navSystem.length() > 0 ) {
			if ( navSystem.equals("H") ) {
				radioNavSystemHalfAR.setChecked(true);
			} else if ( navSystem.equals("F") ) {
				radioNavSystemFullAR.setChecked(true);
			} else if ( navSystem.equals("M") ) {
				radioNavSystemFullMAP.setChecked(true);
			} else if ( navSystem.equals("G") ) {
				radioNavSystemGM.setChecked(true);
			} else if ( navSystem.equals("R") ) {
				radioNavSystemRADAR.setChecked(true);
			}
		}
		
		// Declared final so the anonymous listener below can read its checked state.
		final CheckBox checkBoxUseDefault = (CheckBox)findViewById(R.id.checkBoxUseDefault);
		checkBoxUseDefault.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Ticking the box applies fixed defaults: high quality, no auto recording, 400,
				// repeat speech, static speech yes, no avoidance, fastest route and half AR. The
				// camera alarm is on only where the country allows it.
				if ( checkBoxUseDefault.isChecked() ) {
					// Each sibling is cleared explicitly, so the result does not depend on how the
					// layout groups these buttons.
					radioRecHigh.setChecked(true);
					radioRecLow.setChecked(false);
					checkBoxRecAuto.setChecked(false);
					if ( countryCode.equals("TW") || countryCode.equals("") ) {
						checkBoxCamAlarm.setChecked(true);
					} else {
						checkBoxCamAlarm.setChecked(false);
					}
					
					radioSpeechDist400.setChecked(true);
					radioSpeechDist300.setChecked(false);
					radioSpeechDist250.setChecked(false);
					radioSpeechDist200.setChecked(false);
					radioSpeechFreqRecycle.setChecked(true);
					radioSpeechFreq2.setChecked(false);
					radioSpeechFreq1.setChecked(false);
					radioStaticSpeechYes.setChecked(true);
					radioStaticSpeechNo.setChecked(false);
					
					checkBoxVoidHighway.setChecked(false);
					checkBoxVoidToll.setChecked(false);
					
					radioRouteFastest.setChecked(true);
					radioRouteShortest.setChecked(false);
					
					radioNavSystemHalfAR.setChecked(true);
					radioNavSystemFullAR.setChecked(false);
					radioNavSystemFullMAP.setChecked(false);
					radioNavSystemGM.setChecked(false);
					radioNavSystemRADAR.setChecked(false);
					
					// Disabled widgets still report their checked state, so pressing OK while
					// locked stores exactly these defaults.
					radioRecHigh.setEnabled(false);
					radioRecLow.setEnabled(false);
					radioSpeechDist400.setEnabled(false);
					radioSpeechDist300.setEnabled(false);
					radioSpeechDist250.setEnabled(false);
					radioSpeechDist200.setEnabled(false);
					radioSpeechFreqRecycle.setEnabled(false);
					radioSpeechFreq2.setEnabled(false);
					radioSpeechFreq1.setEnabled(false);
					radioStaticSpeechYes.setEnabled(false);
					radioStaticSpeechNo.setEnabled(false);
					
					checkBoxVoidHighway.setEnabled(false);
					checkBoxVoidToll.setEnabled(false);
					
					radioRouteFastest.setEnabled(false);
					radioRouteShortest.setEnabled(false);
					
					radioNavSystemHalfAR.setEnabled(false);
					radioNavSystemFullAR.setEnabled(false);
					radioNavSystemFullMAP.setEnabled(false);
					radioNavSystemGM.setEnabled(false);
					radioNavSystemRADAR.setEnabled(false);
					
					// The use-default box itself stays enabled, so the user can always unlock the
					// other widgets again.
					checkBoxCamAlarm.setEnabled(false);
					checkBoxRecAuto.setEnabled(false);
					
				} else {
					// Unticking only unlocks the widgets; their values stay at the defaults until
					// the user changes them.
					radioRecHigh.setEnabled(true);
					radioRecLow.setEnabled(true);
					checkBoxRecAuto.setEnabled(true);
					// Uses the same country rule as onCreate, so the alarm stays locked outside
					// "TW" or an empty code.
					if ( countryCode.equals("TW") || countryCode.equals("") ) {
						checkBoxCamAlarm.setEnabled(true);
					} else {
						checkBoxCamAlarm.setEnabled(false);
					}
					radioSpeechDist400.setEnabled(true);
					radioSpeechDist300.setEnabled(true);
					radioSpeechDist250.setEnabled(true);
					radioSpeechDist200.setEnabled(true);
					radioSpeechFreqRecycle.setEnabled(true);
					radioSpeechFreq2.setEnabled(true);
					radioSpeechFreq1.setEnabled(true);
					radioStaticSpeechYes.setEnabled(true);
					radioStaticSpeechNo.setEnabled(true);
					
					checkBoxVoidHighway.setEnabled(true);
					checkBoxVoidToll.setEnabled(true);
					
					radioRouteFastest.setEnabled(true);
					radioRouteShortest.setEnabled(true);
					
					radioNavSystemHalfAR.setEnabled(true);
					radioNavSystemFullAR.setEnabled(true);
					radioNavSystemFullMAP.setEnabled(true);
					radioNavSystemGM.setEnabled(true);
					radioNavSystemRADAR.setEnabled(true);
				}
			}
		});
		
		okButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Widgets are mapped back to the codes that onCreate reads. If no button in a
				// group is checked, that key is not written and its old stored value is kept.
				if ( radioRecHigh.isChecked() ) {
					SPSEditor.putString("recQua", "H");
				} else if ( radioRecLow.isChecked() ) {
					SPSEditor.putString("recQua", "L");
				}
				
				if ( checkBoxRecAuto.isChecked() ) {
					SPSEditor.putString("recAuto", "Y");
				} else {
					SPSEditor.putString("recAuto", "N");
				}
				
				// A locked alarm box is always unchecked, so it stores "N".
				if ( checkBoxCamAlarm.isChecked() ) {
					SPSEditor.putString("camAlarm", "Y");
				} else {
					SPSEditor.putString("camAlarm", "N");
				}
				
				// For example, with the 300 button checked, speechDist is stored as the number
				// 300, which onCreate later matches.
				if ( radioSpeechDist400.isChecked() ) {
					SPSEditor.putInt("speechDist", 400);
				} else if ( radioSpeechDist300.isChecked() ) {
					SPSEditor.putInt("speechDist", 300);
				} else if ( radioSpeechDist250.isChecked() ) {
					SPSEditor.putInt("speechDist", 250);
				} else if ( radioSpeechDist200.isChecked() ) {
					SPSEditor.putInt("speechDist", 200);
				}
				
				if ( radioSpeechFreqRecycle.isChecked() ) {
					SPSEditor.putString("speechFreq", "R");
				} else if ( radioSpeechFreq2.isChecked() ) {
					SPSEditor.putString("speechFreq", "2");
				} else if ( radioSpeechFreq1.isChecked() ) {
					SPSEditor.putString("speechFreq", "1");
				}
				
				if ( radioStaticSpeechYes.isChecked() ) {
					SPSEditor.putString("staticSpeech", "Y");
				} else if ( radioStaticSpeechNo.isChecked() ) {
					SPSEditor.putString("staticSpeech", "N");
				}
				
				if ( checkBoxVoidHighway.isChecked() ) {
					SPSEditor.putString("avoidHighway", "Y");
				} else {
					SPSEditor.putString("avoidHighway", "N");
				}
				if ( checkBoxVoidToll.isChecked() ) {
					SPSEditor.putString("avoidToll", "Y");
				} else {
					SPSEditor.putString("avoidToll", "N");
				}
				
				if ( radioRouteFastest.isChecked() ) {
					SPSEditor.putString("routeType", "F");
				} else if ( radioRouteShortest.isChecked() ) {
					SPSEditor.putString("routeType", "S");
				}
				
				// The letters here must match the navSystem cases in onCreate, or the saved choice
				// will not be shown again.
				if ( radioNavSystemHalfAR.isChecked() ) {
					SPSEditor.putString("navSystem", "H");
				} else if ( radioNavSystemFullAR.isChecked() ) {
					SPSEditor.putString("navSystem", "F");
				} else if ( radioNavSystemFullMAP.isChecked() ) {
					SPSEditor.putString("navSystem", "M");
				} else if ( radioNavSystemGM.isChecked() ) {
					SPSEditor.putString("navSystem", "G");
				} else if ( radioNavSystemRADAR.isChecked() ) {
					SPSEditor.putString("navSystem", "R");
				} 
				
				// commit writes to storage synchronously before the screen closes; its boolean
				// result is ignored.
				SPSEditor.commit();

				
				// Closes the screen after saving; the settings are read back from storage the next
				// time this screen opens.
				finish();
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Cancel closes without calling commit, so the stored preferences stay unchanged.
				finish();
			}
		});
		
	}	
	
}
