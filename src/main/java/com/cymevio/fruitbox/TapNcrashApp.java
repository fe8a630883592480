/*
 * Drives the game's per-frame loop and holds global state in static fields: the platform
 * interfaces, the preferences, the viewport and the current Screen. create reads settings and
 * per-profile options from preferences, creates a lasting phone id and a default nickname on first
 * run, then shows the splash screen. render advances the current screen in fixed steps of step
 * seconds and then draws it once. Every setScreen variant and resetUpdate restarts the timing, so
 * the time spent switching screens is not replayed as catch-up updates.
 */
package com.cymevio.fruitbox;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.math.Rectangle;
import com.cymevio.fruitbox.input.SimpleScreenInput;
import com.cymevio.fruitbox.input.SimpleScreenInputNoMultitouch;
import com.cymevio.fruitbox.screen.Screen;
import com.cymevio.fruitbox.screen.SplashScreen;

public class TapNcrashApp implements ApplicationListener {
	public static DroidInterface droidInterface;
	public static MogaInterface mogaInterface;
	public static Preferences prefs;
	public static boolean enableHelp;
	public static Rectangle viewport;
	public static long phoneID;
	public static String nickname;
	
	public static int orientation = 0;
	
	//screen manager
	public static Screen screen;
	//time of the last rendered frame
	public static long oldTime;
	//accumulated "time"
	private static float accum = 0;
	public static float step = 1/45f;
	public static int frameskip = 8;
	
	public static boolean SOUND;
	
    public static int profile = 1;
    
	private GL10 gl;
	
	public TapNcrashApp(DroidInterface droidInterface) {
		TapNcrashApp.droidInterface = droidInterface;
		// The same object must implement both interfaces, or this cast throws ClassCastException.
		TapNcrashApp.mogaInterface = (MogaInterface) droidInterface; 
	}
	
	@Override
	public void create() {
		
		droidInterface.setOrientation(orientation);
		viewport = Tools.calculateViewport(Tools.WIDTH, Tools.HEIGHT);
		
		prefs = Gdx.app.getPreferences("tapNcrash");
		
		gl = Gdx.app.getGraphics().getGL10();
		accum = 0;
		
		// load settings 
		/*
		 * general settings :
		 * > enableHelp : enable or disable the help in different screen
		 * > SOUND : enable or disable the sound
		 */
		enableHelp = prefs.getBoolean("enableHelp", true);
		SOUND = prefs.getBoolean("SOUND", true);
		
		/*
		 * jump settings :
		 * > jumpQuality : jump system quality, stored for each profile
		 */
		for (int i = 0; i < Tools.jumpQuality.length; i++) {
			Tools.jumpQuality[i] = prefs.getBoolean("jumpQuality" + i + "-" + profile, true);
		}
		
		/*
		 * Network Part
		 * > phoneID : an Id generated once from the current time
		 * > nickname : nickname of this phone
		 * > registered : is this phone already registered to the server ?
		 */
		phoneID = prefs.getLong("phoneID", 0);
		// Zero marks an id that has not been generated yet; the new one is flushed at once so that
		// later launches reuse it.
		if(phoneID == 0) {
			phoneID = System.currentTimeMillis();
			prefs.putLong("phoneID", phoneID);
			prefs.flush();
		}
		nickname = prefs.getString("nickname", "");
		if(nickname.equals("")) { 
			String tstampStr = new StringBuilder().append(phoneID).toString();
			// The default nickname takes the last five digits of the id, so 123456789 gives
			// "unnamed-56789".
			nickname = "unnamed-"+tstampStr.substring(tstampStr.length() - 5);
			prefs.putString("nickname", nickname);
			prefs.flush();
		}
		if(!prefs.getBoolean("registered", false))
			Network.registerApps();
		
		
		// Orientation is stored per profile; the earlier setOrientation call used the value held
		// before preferences were read.
		orientation = prefs.getInteger("orientation-"+profile, 0);
		droidInterface.setOrientation(orientation);
		
		Tools.initUnlockers();
		Art.loadSplash();
		setScreen(new SplashScreen());
	}
	
	@Override
	public void dispose() {
	}
	
	@Override
	public void pause() {
	}
	
	@Override
	public void render() {
		long nowTime = System.currentTimeMillis();
		// accum is in seconds; oldTime is set by the screen-switch methods and at the end of each
		// render.
		accum += (nowTime - oldTime) / 1000.0f;
		
		// fixed time step: wait until at least one step has elapsed
		 while ( accum <= step ) {
			 try {
				Thread.sleep(1);
				accum += 0.001;
				// counted here, so the next frame's delta starts after it
				nowTime++;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		 }
				
		// Runs up to frameskip updates and takes step from accum each time. With step at 1/45 s,
		// 60 ms elapsed gives updates at 0.060 and 0.038, leaving about 0.016 for the next frame.
		// Any backlog beyond eight steps stays in accum.
		int skip = 0;
		while ( accum > step && skip < frameskip) {
			if (screen.canWork()) {
				
				mogaInterface.updateMogaController();				
				Object input = screen.getInput();
				if(input != null) {
					if(input instanceof SimpleScreenInput) {
						((SimpleScreenInput)input).manageMogaKeys();
					} else if(input instanceof SimpleScreenInputNoMultitouch) {
						((SimpleScreenInputNoMultitouch)input).manageMogaKeys();
					}
				}
				
				screen.update();
				
			}
			// accum drains even when canWork is false, so that time is not replayed once the
			// screen can work.
			accum -= step;
			skip++;
		}
		
		if (screen.canWork()) {
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
			screen.render();
		}
		// Uses nowTime as advanced by the wait loop, not a fresh clock reading.
		oldTime = nowTime;
		
		Tools.manageScreenshots();
	}
		
	@Override
	public void resize(int width, int height) {
		// Recomputes the centred, aspect-preserving viewport and applies it to GL.
		viewport = Tools.calculateViewport(width, height);
		gl.glViewport((int) viewport.x, (int) viewport.y, (int) viewport.width, (int) viewport.height);
	}
		
	@Override
	public void resume() {
	}
	

	/**
	 * Disposes the old screen and calls minit rather than init on the new one.
	 */
	public static void setScreenMinit(Screen newScreen) {
		if (screen != null) screen.dispose();
		screen = newScreen;
		if (screen != null) screen.minit();
		oldTime = System.currentTimeMillis();
		accum = 0;
	}
		
	public static void setScreen(Screen newScreen) {
        setScreenDisposeChoice(newScreen, true);
	}
		
	/**
	 * With needDispose false, the old screen is replaced without being disposed, so the caller
	 * stays responsible for it.
	 */
	public static void setScreenDisposeChoice(Screen newScreen, boolean needDispose) {
        if (screen != null && needDispose) screen.dispose();
		screen = newScreen;
		if (screen != null) screen.init();
		oldTime = System.currentTimeMillis();
		accum = 0;
	}
	
	/**
	 * Swaps screens without calling init or minit, so the new screen must already be set up.
	 */
	public static void setScreenNoInit(Screen newScreen) {
		if (screen != null) screen.dispose();
		screen = newScreen;
		oldTime = System.currentTimeMillis();
		accum = 0;
	}
	
	/**
	 * Restarts the frame timing from now and drops any accumulated time.
	 */
	public static void resetUpdate() {
		oldTime = System.currentTimeMillis();
		accum = 0;
	}	
}
