/*
 * Hosts the libgdx game TapNcrashApp in a full-screen Android activity and serves the platform
 * hooks it calls through DroidInterface and MogaInterface. onCreate lays out the game view and,
 * when adsVersion is set, a banner, and creates three Handlers on the UI thread. showAds,
 * resetScores and changeNick only post messages to those Handlers, so views and dialogs are
 * handled on that thread. Results return through shared state: a confirmed reset leaves a one-shot
 * value for canResetPercent(), and the nickname dialog passes its text to Network.updateNick.
 * updateMogaController polls the gamepad into mogaKeys bitmasks and must run before the
 * isDown/isJustDown family reads them.
 */
package com.cymevio.tapandcrash;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.bda.controller.Controller;
import com.bda.controller.ControllerListener;
import com.bda.controller.KeyEvent;
import com.bda.controller.MotionEvent;
import com.bda.controller.StateEvent;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.cymevio.fruitbox.DroidInterface;
import com.cymevio.fruitbox.Language;
import com.cymevio.fruitbox.MogaInterface;
import com.cymevio.fruitbox.MogaKeys;
import com.cymevio.fruitbox.Network;
import com.cymevio.fruitbox.TapNcrashApp;
import com.cymevio.fruitbox.Tools;
import com.cymevio.fruitbox.screen.JumpScreen;
import com.cymevio.fruitbox.screen.JumpTitleScreen;
import com.cymevio.fruitbox.screen.PauseScreen;

public class DroidStarter extends AndroidApplication implements DroidInterface, ControllerListener, MogaInterface {
	
	/**
	 * Gates creation of the banner in onCreate and the stopLoading call in onDestroy.
	 */
	private boolean adsVersion = true;
	
	/**
	 * Each Handler is created in onCreate on the UI thread, so its handleMessage runs there
	 * whichever thread sends the message.
	 */
	private Handler handler;
	private Handler handlerResetScores;
	private Handler handlerPrompt;
	
	private RelativeLayout layout;
	private PowerManager.WakeLock wl;

	private AdView adView;
	
	/**
	 * Holds the profile number minus one after a confirmed reset, or -1 when nothing is pending;
	 * canResetPercent() reads and clears it.
	 */
	private int canResetPercent;
	
	/**
	 * Keeps the profile from the reset message so the dialog's Yes listener, which runs later,
	 * still knows which profile to reset.
	 */
	private int profileToDelete;
	
	public MogaKeys mogaKeys;
	
	private Context ctx;
	
	/**
	 * Message codes carried in msg.what to handler.
	 */
	private final int SHOW_ADS = 1;
	private final int HIDE_ADS= 0;
	
	 Controller mController = null;
		
	@Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
    		wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");
    		mogaKeys = new MogaKeys();
    		ctx = this;
            mController = Controller.getInstance(ctx);
            mController.init();
            // Controller events are delivered through a Handler created here on the UI thread.
            mController.setListener(this, new Handler());
    		canResetPercent = -1;
            TapNcrashApp app = new TapNcrashApp(this);
        	// requestWindowFeature has to come before setContentView, or Android throws when the
        	// feature is requested after content is added.
        	requestWindowFeature(Window.FEATURE_NO_TITLE);
    		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            layout = new RelativeLayout(this);
            setContentView(layout);
            
            AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();  
            config.useCompass =false; 
            config.useAccelerometer =false;
            config.useWakelock = true;
            
            // initializeForView returns the libgdx view rather than making it the content view, so
            // it can share the RelativeLayout with the banner.
            View gameView = initializeForView(app, config);
    		
    		layout.addView(gameView);
    		
    		handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					
					switch (msg.what) {

					case SHOW_ADS:
						
						adView.setVisibility(View.VISIBLE);	
		                adView.loadAd(new AdRequest());
		                
						break;
						

					case HIDE_ADS:
					
						adView.setVisibility(View.GONE);
						adView.stopLoading();
						
						break;
					}
					
				}

			};
			
			handlerResetScores = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					
					// msg.what is the profile number itself rather than a code; e.g. profile 2
					// puts 2 in place of %s in the message.
					profileToDelete = msg.what;
					
					new AlertDialog.Builder(ctx)
			        .setIcon(android.R.drawable.ic_dialog_alert)
			        .setTitle(Language.resetTitle)
			        .setMessage(Language.reset.replace("%s", msg.what+""))
			        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) { 
					    	Tools.resetScores(profileToDelete);	
					    	// Example: confirming profile 2 stores 1, which the next
					    	// canResetPercent() call returns once. Confirming profile 0 stores -1,
					    	// which reads as nothing pending.
					    	canResetPercent = profileToDelete-1;
					    }
					})
					.setNegativeButton("No", null)
					.show();
					
				}

			};
			
			handlerPrompt = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					
					AlertDialog.Builder alert = new AlertDialog.Builder(ctx);

					alert.setTitle(Language.inputTitle);
					alert.setMessage(Language.inputTxt);

					InputFilter filter = new InputFilter() { 
						// Keeps letters and digits, each passed through Tools.unAccent, and the
						// '-' character, and drops everything else. For example, typing "ab c_1-"
						// keeps a, b, c, 1 and - and drops the space and underscore. The returned
						// string replaces the typed range.
						public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) { 
							String str="";
							for (int i=start;i<end;i++) { 
								if (!Character.isLetterOrDigit(source.charAt(i))) { 
									if (source.charAt(i)=='-') {
										str+=source.charAt(i);
									}
								} else {
									str+=Tools.unAccent(""+source.charAt(i));
								}
							} 
							return str; 
						} 
					}; 

					// Set an EditText view to get user input 
					final EditText input = new EditText(ctx);
					// Prefills the field with the current nickname, and selectAll lets the first
					// keystroke replace it.
					input.setText(TapNcrashApp.nickname);
					input.setFilters(new InputFilter[]{filter});
					input.selectAll();
					alert.setView(input);

					alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							String nick = input.getText().toString();

							// Empty input leaves the nickname unchanged; longer input is cut to
							// its first 15 characters (20 typed become 15) before
							// Network.updateNick.
							if (nick!=null&&!nick.equals("")) {
								if (nick.length()>15) {
									nick = nick.substring(0, 15);
								}
								Network.updateNick(nick);
							} 		
						}
					});

					// Cancel only dismisses the dialog.
					alert.setNegativeButton(Language.inputCancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

						}
					});

					alert.show();
					
				}

			}; 
			
			if (adsVersion) {
                // The banner is added after the game view, so RelativeLayout draws it on top.
                // Storing it in the field afterwards lets the ad handler and onDestroy reach it.
                AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");

                layout.addView(adView);

                adView.loadAd(new AdRequest());
                this.adView = adView;
			}
    }
	
	@Override
	public void onBackPressed() {

		// Back acts only on the title screen while no exit is under way. super.onBackPressed is
		// never called, so the default behaviour of finishing the activity does not happen here.
		if (TapNcrashApp.screen instanceof JumpTitleScreen && !JumpTitleScreen.exiting) {
			
			JumpTitleScreen jts = ((JumpTitleScreen) TapNcrashApp.screen);
			
			// The quit prompt appears only once the title screen's time has reached 20; at 19.5
			// nothing happens. Yes only sets JumpTitleScreen.exiting.
			if (!(jts.time<20f)) {
				
				new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(Language.quit2Title)
				.setMessage(Language.quit2)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) { 
						JumpTitleScreen.exiting = true;
					}
				})
				.setNegativeButton("No", null)
				.show();
			
			}
			
		}
	}
	
	@Override
    protected void onPause() {
            super.onPause();
            // Releases the wake lock acquired in onResume. The two calls stay paired because
            // onResume always runs before any onPause.
            wl.release();
            if (mController != null) {
                mController.onPause();
            }
            // Leaving mid-game swaps in a PauseScreen built around the running JumpScreen.
            if (TapNcrashApp.screen instanceof JumpScreen){
				TapNcrashApp.setScreenDisposeChoice(new PauseScreen(TapNcrashApp.screen), false);
			}
    }

	@Override
    protected void onResume() {
            super.onResume();
    		wl.acquire();
            if (mController != null) {
                mController.onResume();
            }
            TapNcrashApp.oldTime = System.currentTimeMillis();
    }
	
	@Override
	protected void onDestroy() {
		if (adsVersion) {
			adView.stopLoading();
		}
		super.onDestroy();
		if (mController != null) {
            mController.exit();
		}
		// System.exit ends the whole process after cleanup, so static state such as
		// TapNcrashApp.screen does not carry over into a later launch.
		System.exit(0);
	}

	@Override
	public void showAds(boolean x) {
		
		// Only posts a message; the visibility change and ad load happen later on the UI thread.
		if (x) {
			handler.sendEmptyMessage(SHOW_ADS);
		} else {
			handler.sendEmptyMessage(HIDE_ADS);
		}
		
	}
	
	@Override
	public void log(String string) {
		Log.d("crash", string);
		
	}

	@Override
	public void resetScores(int profile) {
		// The profile number travels as msg.what.
		handlerResetScores.sendEmptyMessage(profile);
	}
	
	@Override
	public void changeNick() {
		handlerPrompt.sendEmptyMessage(0);
	}

	@Override
	public int canResetPercent() {
		if (this.canResetPercent>=0) {
			int temp = canResetPercent;
			canResetPercent = -1;
			return temp;
		}
		return -1;
	}

	@Override
	public boolean isDesktop() {
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
    public void onKeyEvent(KeyEvent e) {}
	
	@Override
	public void updateMogaController(){
    	// Snapshots the previous poll before updating, and isJustDown and isJustUp compare against
    	// this snapshot. Call this once per poll, before the query methods.
    	mogaKeys.oldKeyStates = mogaKeys.keyStates;
    	manageDown();
    	manageUp();
    }
	

	
	/**
	 * Sets bits for buttons reported down, and a direction bit only when its axis reads exactly 1
	 * or -1; a value such as 0.7 sets nothing.
	 */
	public void manageDown() {
        if (mController.getKeyCode(KeyEvent.KEYCODE_BUTTON_A) == KeyEvent.ACTION_DOWN) {
            mogaKeys.keyStates |= MogaKeys.A;
        }
        if (mController.getKeyCode(KeyEvent.KEYCODE_BUTTON_B) == KeyEvent.ACTION_DOWN) {
            mogaKeys.keyStates |= MogaKeys.B;
        }
        if (mController.getKeyCode(KeyEvent.KEYCODE_BUTTON_L1) == KeyEvent.ACTION_DOWN) {
            mogaKeys.keyStates |= MogaKeys.L1;
        }
        if (mController.getKeyCode(KeyEvent.KEYCODE_BUTTON_L2) == KeyEvent.ACTION_DOWN) {
            mogaKeys.keyStates |= MogaKeys.L2;
        }
        if (mController.getKeyCode(KeyEvent.KEYCODE_BUTTON_R1) == KeyEvent.ACTION_DOWN) {
            mogaKeys.keyStates |= MogaKeys.R1;
        }
        if (mController.getKeyCode(KeyEvent.KEYCODE_BUTTON_R2) == KeyEvent.ACTION_DOWN) {
            mogaKeys.keyStates |= MogaKeys.R2;
        }
        if (mController.getKeyCode(KeyEvent.KEYCODE_BUTTON_SELECT) == KeyEvent.ACTION_DOWN) {
            mogaKeys.keyStates |= MogaKeys.SELECT;
        }
        if (mController.getKeyCode(KeyEvent.KEYCODE_BUTTON_START) == KeyEvent.ACTION_DOWN) {
            mogaKeys.keyStates |= MogaKeys.START;
        }
        if (mController.getKeyCode(KeyEvent.KEYCODE_BUTTON_X) == KeyEvent.ACTION_DOWN) {
            mogaKeys.keyStates |= MogaKeys.X;
        }
        if (mController.getKeyCode(KeyEvent.KEYCODE_BUTTON_Y) == KeyEvent.ACTION_DOWN) {
            mogaKeys.keyStates |= MogaKeys.Y;
        }
        
        if (mController.getAxisValue(MotionEvent.AXIS_X) == 1) {
            mogaKeys.keyStates |= MogaKeys.LEFT_ANALOG_RIGHT;
        }
        if (mController.getAxisValue(MotionEvent.AXIS_X) == -1) {
            mogaKeys.keyStates |= MogaKeys.LEFT_ANALOG_LEFT;
        }
        if (mController.getAxisValue(MotionEvent.AXIS_Y) == 1) {
            mogaKeys.keyStates |= MogaKeys.LEFT_ANALOG_DOWN;
        }
        if (mController.getAxisValue(MotionEvent.AXIS_Y) == -1) {
            mogaKeys.keyStates |= MogaKeys.LEFT_ANALOG_UP;
        }
    }
	
	/**
	 * Clears bits for buttons reported up. A direction bit is cleared only when its axis reads
	 * exactly 0, so moving from 1 to 0.5 keeps LEFT_ANALOG_RIGHT set until the stick centres.
	 */
	public void manageUp() {
        if (mController.getKeyCode(KeyEvent.KEYCODE_BUTTON_A) == KeyEvent.ACTION_UP) {
            mogaKeys.keyStates &= ~MogaKeys.A;
        }
        if (mController.getKeyCode(KeyEvent.KEYCODE_BUTTON_B) == KeyEvent.ACTION_UP) {
            mogaKeys.keyStates &= ~MogaKeys.B;
        }
        if (mController.getKeyCode(KeyEvent.KEYCODE_BUTTON_L1) == KeyEvent.ACTION_UP) {
            mogaKeys.keyStates &= ~MogaKeys.L1;
        }
        if (mController.getKeyCode(KeyEvent.KEYCODE_BUTTON_L2) == KeyEvent.ACTION_UP) {
            mogaKeys.keyStates &= ~MogaKeys.L2;
        }
        if (mController.getKeyCode(KeyEvent.KEYCODE_BUTTON_R1) == KeyEvent.ACTION_UP) {
            mogaKeys.keyStates &= ~MogaKeys.R1;
        }
        if (mController.getKeyCode(KeyEvent.KEYCODE_BUTTON_R2) == KeyEvent.ACTION_UP) {
            mogaKeys.keyStates &= ~MogaKeys.R2;
        }
        if (mController.getKeyCode(KeyEvent.KEYCODE_BUTTON_SELECT) == KeyEvent.ACTION_UP) {
            mogaKeys.keyStates &= ~MogaKeys.SELECT;
        }
        if (mController.getKeyCode(KeyEvent.KEYCODE_BUTTON_START) == KeyEvent.ACTION_UP) {
            mogaKeys.keyStates &= ~MogaKeys.START;
        }
        if (mController.getKeyCode(KeyEvent.KEYCODE_BUTTON_X) == KeyEvent.ACTION_UP) {
            mogaKeys.keyStates &= ~MogaKeys.X;
        }
        if (mController.getKeyCode(KeyEvent.KEYCODE_BUTTON_Y) == KeyEvent.ACTION_UP) {
            mogaKeys.keyStates &= ~MogaKeys.Y;
        }
        
        if (mController.getAxisValue(MotionEvent.AXIS_X) == 0) {
            mogaKeys.keyStates &= ~MogaKeys.LEFT_ANALOG_RIGHT;
        }
        if (mController.getAxisValue(MotionEvent.AXIS_X) == 0) {
            mogaKeys.keyStates &= ~MogaKeys.LEFT_ANALOG_LEFT;
        }
        if (mController.getAxisValue(MotionEvent.AXIS_Y) == 0) {
            mogaKeys.keyStates &= ~MogaKeys.LEFT_ANALOG_DOWN;
        }
        if (mController.getAxisValue(MotionEvent.AXIS_Y) == 0) {
            mogaKeys.keyStates &= ~MogaKeys.LEFT_ANALOG_UP;
        }

    }

	@Override
    public void onMotionEvent(MotionEvent e) {}
	
	@Override
	public void onStateEvent(StateEvent e) {}

	@Override
	public void setOrientation(int orientation) {
		
		// 0 locks portrait and 1 reverse portrait; any other value leaves the orientation
		// unchanged.
		if (orientation==0) {
			
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			
		} else if (orientation==1) {

			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);

		}
		
	}

	@Override
	public boolean isDown(int key) {
		// With a mask of several keys, isDown is true if any of them is set, and isUp only if all
		// of them are clear.
		return (mogaKeys.keyStates & key) != 0;
	}
	
	@Override
	public boolean isUp(int key) {
		return (mogaKeys.keyStates & key) == 0;
	}
	
	@Override
	public boolean isJustDown(int key) {
		// Example: A pressed on this poll gives an old bit of 0 and a new bit of 1, so true; on
		// the next poll both bits are 1, so false.
		return (((mogaKeys.oldKeyStates & key) == 0 && (mogaKeys.keyStates & key) != 0));
	}

	@Override
	public boolean isJustUp(int key) {
		return (((mogaKeys.oldKeyStates & key) != 0 && (mogaKeys.keyStates & key) == 0));
	}

	@Override
	public boolean isMogaControllerAvailable() {
		// state 1 reports whether a controller is connected
		return mController.getState(1) == 1;
	}

}
