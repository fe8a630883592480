/*
 * Holds static helpers shared by the game. Level progress lives in preferences under keys
 * "world-level-profile" that hold a death count, and a missing key reads as Integer.MAX_VALUE,
 * meaning no result. The percent methods count these entries over worlds 1 to 7 and levels 0 to 10
 * and format the ratio with DecimalFormat. The viewport methods fit the 480 by 800 logical area
 * into the real screen. The rest are geometry, random, time and text helpers, plus a desktop
 * screenshot hook that runs from each render.
 */
package com.cymevio.fruitbox;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ScreenUtils;

import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

public class Tools {
	public static final Integer UP   		= 0;
	public static final Integer DOWN		= 3;
	public static final Integer LEFT 		= 4;
	public static final Integer RIGHT		= 5;
	public static final Integer SIDE 		= 1;
	public static final Integer CANNON 		= 2;
	public static final int GRAVITY  		= 60;
	
	/**
	 * Holds one flag per jump setting; TapNcrashApp.create overwrites these flags from the keys
	 * "jumpQuality<i>-<profile>".
	 */
	public static boolean[] jumpQuality = {true, true};
	
	public static Array<Array<Integer>> unlockers;
	
	public static int offsetX      		= 0;
	public static int offsetY      		= 0;
	public static int WIDTH        		= 480;
	public static int HEIGHT    		= 800;
	/**
	 * Seeded from the clock when the class loads.
	 */
	public static Random random 		= new Random(new Date().getTime());
	
	/**
	 * Builds three lists of twelve integers, each ending in 999, stored at indexes 0, 1 and 2 in
	 * the order they are added; any earlier lists are replaced.
	 */
	public static void initUnlockers() {
		unlockers = new Array<Array<Integer>>();
		Array<Integer> unlocker = new Array<Integer>();
		unlocker.add(0);
		unlocker.add(3);
		unlocker.add(7);
		unlocker.add(12);
		unlocker.add(13);
		unlocker.add(20);
		unlocker.add(30);
		unlocker.add(25);
		unlocker.add(20);
		unlocker.add(15);
		unlocker.add(8);
		
		
		unlocker.add(999);
		unlockers.add(unlocker);
		
		unlocker = new Array<Integer>();
		unlocker.add(0);
		unlocker.add(8);
		unlocker.add(18);
		unlocker.add(16);
		unlocker.add(10);
		unlocker.add(20);
		unlocker.add(30);
		unlocker.add(20);
		unlocker.add(18);
		unlocker.add(12);
		unlocker.add(6);
		
		unlocker.add(999);
		unlockers.add(unlocker);
		

		unlocker = new Array<Integer>();
		unlocker.add(0);
		unlocker.add(8);
		unlocker.add(18);
		unlocker.add(16);
		unlocker.add(10);
		unlocker.add(20);
		unlocker.add(30);
		unlocker.add(20);
		unlocker.add(18);
		unlocker.add(12);
		unlocker.add(6);
		
		unlocker.add(999);
		unlockers.add(unlocker);
	}
	
	public static void resetScores(int profile) {
		Preferences prefs = TapNcrashApp.prefs;
		// Covers worlds 1 to 7 and level indexes 0 to 11. Only keys that already exist are reset
		// to Integer.MAX_VALUE, which reads as no result, so absent keys stay absent.
		for(int j = 1; j<8; j++) {
			if(prefs.contains(j+"-relentless"+"-"+profile))
				prefs.putInteger(j+"-relentless"+"-"+profile, Integer.MAX_VALUE);
			for(int i = 0; i<12; i++){
				if(prefs.contains(j+"-"+i+"-"+profile))
					prefs.putInteger(j+"-"+i+"-"+profile, Integer.MAX_VALUE);
			}
		}
		prefs.flush();
	}
	
	public static String unlockedPercent(int profile) {
		Preferences prefs = TapNcrashApp.prefs;
		float value = 0;
		float total = 0;
		// Counts the 77 level entries that have any recorded result. For example, 33 recorded
		// gives 33/77*100 = 42.857, formatted as "42.86". The "#.##" pattern drops trailing zeros,
		// so 50 percent prints "50", and the decimal separator follows the default locale.
		for(int j = 1; j<8; j++) {
			for(int i = 0; i<11; i++){
				total++;
				int dead = prefs.getInteger(j+"-"+i+"-"+profile, Integer.MAX_VALUE);
				if(dead != Integer.MAX_VALUE)
					value++;
			}
		}
		
		DecimalFormat df = new DecimalFormat("#.##");	
		return df.format((value/total) * 100);
	}
	
	public static String completedPercent(int profile) {
		Preferences prefs = TapNcrashApp.prefs;
		float value = 0;
		float total = 0;
		// Each level counts twice: once for any recorded result and once more for zero deaths.
		// Example, over the 77 levels of the 7 worlds: 33 played, 11 of them with no deaths, gives
		// (33+11)/154 = 28.57.
		for(int j = 1; j<8; j++) {
			for(int i = 0; i<11; i++){
				total++;
				int dead = prefs.getInteger(j+"-"+i+"-"+profile, Integer.MAX_VALUE);
				if(dead == 0)
					value++;
			}
		}
		for(int j = 1; j<8; j++) {
			for(int i = 0; i<11; i++){
				total++;
				int dead = prefs.getInteger(j+"-"+i+"-"+profile, Integer.MAX_VALUE);
				if(dead != Integer.MAX_VALUE)
					value++;
	
			}
		}
		DecimalFormat df = new DecimalFormat("#.##");	
		return df.format((value/total) * 100);
	}
	
	public static String completedPercentStars(int world, int profile) {
		Preferences prefs = TapNcrashApp.prefs;
		float value = 0;
		float total = 0;
		for(int j = world; j<=world; j++) {
			for(int i = 0; i<11; i++){
				// Each level is worth five points: 5 for zero deaths, 4 for up to 3, 3 for up to
				// 9, 2 for up to 15, 1 for any other result and 0 when unplayed.
				total += 5;
				int dead = prefs.getInteger(j+"-"+i+"-"+profile, Integer.MAX_VALUE);
				int rank = 0;
				if(dead == 0)
					rank = 5;
				else if(dead <= 3)
					rank = 4;
				else if(dead <= 9)
					rank = 3;
				else if(dead <= 15)
					rank = 2;
				else if(dead < Integer.MAX_VALUE) 
					rank = 1;
				value += rank;
			}
		}
		// The loop covers one world of 11 levels, so total is 55. Four levels at 0 deaths and
		// three at 2 deaths give (20+12)/55*100 = 58.18, printed as "58" because "#" keeps no
		// decimals.
		DecimalFormat df = new DecimalFormat("#");	
		return df.format((value/total) * 100);
	}

	/**
	 * Uses the same double count as completedPercent(int) for a single world, so total is 22. For
	 * example, 5 levels played, 2 of them with no deaths, gives 7/22*100 = 31.8, printed "32".
	 */
	public static String completedPercent(int world, int profile) {
		Preferences prefs = TapNcrashApp.prefs;
		float value = 0;
		float total = 0;
		for(int j = world; j<=world; j++) {
			for(int i = 0; i<11; i++){
				total++;
				int dead = prefs.getInteger(j+"-"+i+"-"+profile, Integer.MAX_VALUE);
				if(dead == 0)
					value++;
			}
		}
		for(int j = world; j<=world; j++) {
			for(int i = 0; i<11; i++){
				total++;
				int dead = prefs.getInteger(j+"-"+i+"-"+profile, Integer.MAX_VALUE);
				if(dead != Integer.MAX_VALUE)
					value++;
	
			}
		}
		DecimalFormat df = new DecimalFormat("#");	
		return df.format((value/total) * 100);
	}

	
	/**
	 * Takes the smaller of the two screen-to-logical ratios so the whole 480 by 800 area fits; a
	 * 1080 by 1920 screen gives min(2.25, 2.4) = 2.25.
	 */
	public static float getScale() {
		float scaleX = Gdx.graphics.getWidth() / (float)WIDTH;
		float scaleY = Gdx.graphics.getHeight() / (float)HEIGHT;

		return Math.min(scaleX, scaleY);
	}
	
	/**
	 * Reads TapNcrashApp.viewport, so it is valid only after create or resize has set it.
	 */
	public static float getScaleX() {
		return TapNcrashApp.viewport.width / (float)WIDTH;
	}
	
	public static float getScaleY() {
		return TapNcrashApp.viewport.height / (float)HEIGHT;
	}
	
	/**
	 * Centres the scaled area on the screen. In the 1080 by 1920 example the viewport is 1080 by
	 * 1800 at x 0, y 60, leaving 60-pixel bars above and below. Screen width and height are halved
	 * with integer division.
	 */
	public static Rectangle calculateViewport(int desiredWidth, int desiredHeight) {		
		Rectangle viewport = new Rectangle();
		
		float aspect = getScale();
		viewport.width = WIDTH * aspect;
		viewport.height = HEIGHT * aspect;
		viewport.x = Gdx.graphics.getWidth() / 2 - viewport.width / 2;
		viewport.y = Gdx.graphics.getHeight() / 2 - viewport.height / 2;
		
		return viewport;
	}

	
	/**
	 * Edges count as inside, unlike inScreen, which excludes x equal to WIDTH and y equal to
	 * HEIGHT.
	 */
	public static boolean pointInSprite(float x, float y, Sprite spr) {
		float x2 = spr.getX();
		float y2 = spr.getY();
		return x >= x2 && x <= x2+spr.getWidth() &&
				y >= y2 && y <= y2+spr.getHeight();
	}
	
	public static boolean inScreen(int x, int y) {
		return x >= 0 && x < WIDTH &&
				y >= 0 && y < HEIGHT;
	}
	
	/**
	 * Gives the cosine of the direction from the second point to the first. Identical points give
	 * 0/0, which is NaN, and getSin behaves the same.
	 */
	public static double getCos(float x1, float y1 , float x2 , float y2) {
		double adj= x1-x2;
		double opp = y1-y2;
		double hyp = Math.sqrt(opp * opp + adj * adj);
		return adj/hyp;
	}
	
	public static double getSin(float x1, float y1 , float x2 , float y2) {
	    double adj= x1-x2;
	    double opp = y1-y2;
	    double hyp = Math.sqrt(opp * opp + adj * adj);
	    return opp/hyp;
	}
	
	/**
	 * Gives degrees from the first point toward the second, from -180 to 180 as atan2 returns, so
	 * it points the opposite way to getCos and getSin.
	 */
	public static float getAngle(int x1, int y1, int x2, int y2) {
		return (float)Math.toDegrees(Math.atan2(y2-y1, x2-x1));
	}
	
	public static double getDistance(int x1, int y1 , int x2 , int y2) {
	    int adj= x1-x2;
	    int opp = y1-y2;
	    return Math.sqrt(opp * opp + adj * adj);
	}
	
	public static double getDistance(float x1, float y1 , float x2 , float y2) {
	    float adj= x1-x2;
	    float opp = y1-y2;
	    return Math.sqrt(opp * opp + adj * adj);
	}
	
	/**
	 * Returns a value from min up to max - 1; max must exceed min, or nextInt throws
	 * IllegalArgumentException. randMinMax(25, 45) gives 25 to 44.
	 */
	public static int randMinMax(int min, int max) {
        return (random.nextInt(max-min) + min);
	}
	
	public static boolean pointInZone(int x, int y, int x2, int y2, int w, int h) {
		return x >= x2 && x <= x2+w &&
				y >= y2 && y <= y2+h;
	}
	
	/**
	 * Splits milliseconds into zero-padded fields: 3723000 gives sec 3723, min 62 and hr 1, which
	 * become "01:02:03". Hours do not wrap at 24.
	 */
	public static String timeToHHMMSS(long time) {
		int sec = (int)(time / 1000);
		int min = sec/60;
		int hr = min/60;
		sec = sec - (min*60);
		min = min - (hr*60);
		String hrS = hr < 10 ? "0" : "";
		hrS += hr;
		String minS = min < 10 ? "0" : "";
		minS += min;
		String secS = sec < 10 ? "0" : "";
		secS += sec;
		return hrS+":"+minS+":"+secS;
	}

	/**
	 * Minutes are not split into hours, and milliseconds are padded to three digits; 83045 gives
	 * "01:23.045".
	 */
	public static String timeToMMSSmm(long time) {
		int sec = (int)(time / 1000);
		int min = sec/60;
		int ms = (int) (time - (sec*1000));
		sec = sec - (min*60);
		String minS = min < 10 ? "0" : "";
		minS += min;
		String secS = sec < 10 ? "0" : "";
		secS += sec;
		String msS = ms < 10 ? "00" : (ms < 100 ? "0" : "");
		msS += ms;
		return minS+":"+secS+"."+msS;
	}

	
	public static String todayString() {
		// Each field reads its own Calendar instance. MONTH is zero-based, hence the +1, and day
		// and month are not padded.
		int d = Calendar.getInstance(TimeZone.getTimeZone("Europe/Paris")).get(Calendar.DATE); 
		int m = Calendar.getInstance(TimeZone.getTimeZone("Europe/Paris")).get(Calendar.MONTH); 
		int y = Calendar.getInstance(TimeZone.getTimeZone("Europe/Paris")).get(Calendar.YEAR);
		return d+"/"+(m+1)+"/"+y;
	}
	
	public static String unAccent(String strAccents) {
		String strAccentsOut = "";
		String strOrigin = "ÀÁÂÃÄÅàáâãäåÒÓÔÕÕÖØòóôõöøÈÉÊËèéêëðÇçÐÌÍÎÏìíîïÙÚÛÜùúûüÑñŠšŸÿýŽž";
		String strTrans  = "AAAAAAaaaaaaOOOOOOOooooooEEEEeeeeeCcDIIIIiiiiUUUUuuuuNnSsYyyZz";
         
        // Looks up each character in strOrigin and, on the first match, uses the character at the
        // same index in strTrans; characters not listed are copied unchanged.
        for (int i = 0; i < strAccents.length(); i++) {
            if (strOrigin.indexOf(strAccents.charAt(i)) != -1) {
            	strAccentsOut += strTrans.charAt(strOrigin.indexOf(strAccents.charAt(i)));
            }
            else {
                strAccentsOut += strAccents.charAt(i);
            }
        }
        return strAccentsOut;
   }
	
	/**
	 * Runs every frame from render. While F10 is held, a file is written each frame, and the 500
	 * ms sleep on the render thread limits this to about two files per second. Any exception, such
	 * as a missing screenshots/raw directory, is swallowed.
	 */
	public static void manageScreenshots() {
		// desktop only: dump the raw frame buffer to a file on key press
		if(TapNcrashApp.droidInterface.isDesktop() && Gdx.input.isKeyPressed(Keys.F10)){
			try{
				byte[] screen = ScreenUtils.getFrameBufferPixels(true);
				FileOutputStream fos = new FileOutputStream("screenshots/raw/"+new Date().getTime()+".raw");
				fos.write(screen);
				fos.close();
				Thread.sleep(500);
			}catch(Exception e) {
			}
		}
	}
	
	/**
	 * Inserts the value as is through string concatenation: addXmlTag("score", 12) gives
	 * "<score>12</score>", and a null value prints "null".
	 */
	public static String addXmlTag(String tag, Object value) {
		return "<"+tag+">"+value+"</"+tag+">";
	}
	


}
