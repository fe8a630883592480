/*
 * Sends and fetches game scores over plain HTTP GET requests, each run on its own background
 * thread. sendScore and receiveScores set the shared static networkState to WORKING, and each
 * request later sets it to a result. Results come back through the static fields position, score,
 * scores and nicks, and are meant to be read once the state has left WORKING. Requests that change
 * data carry a k key hashed from their parameters and the salt. Successful results are also saved
 * in the app preferences.
 */
package com.cymevio.fruitbox;

import com.badlogic.gdx.utils.Array;
import com.cymevio.fruitbox.screen.JumpScreen;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;

public class Network {
	
	// network states
	public static int NO_NEW = 0;
	/**
	 * NEW means sendScore stored a better score and OK means receiveScores parsed a list. NO_NEW
	 * covers both a score that improves nothing and a server answer of noscore.
	 */
	public static int NEW = 1;
	public static int ERROR = 2;
	public static int WORKING = 3;
	public static int OK = 4;
	/**
	 * Joined between the fields that are hashed into each request's k parameter.
	 */
	public static String salt = "SALT_PLACEHOLDER";
	
	/**
	 * Base address of the score server: the system property tapncrash.server, else the
	 * address the game was made for.
	 */
	public static String server() {
		return System.getProperty("tapncrash.server", "http://scores.example/android/tapncrash/");
	}
	
	/**
	 * The most recent receiveScores thread. A running request compares itself with this field to
	 * learn whether a newer call has replaced it, and in is that request's reader, closed by the
	 * next call.
	 */
	public static Thread thread = null;
	public static BufferedReader in;
	
	/**
	 * Rank from the server, set by sendScore on success or by receiveScores from the
	 * second-to-last list field. Both calls reset it to 0 when they start.
	 */
	public static int position;
	
	public static int staticScore;
	public static String staticNick;
	public static String staticWorld;
	public static int staticDarky;
	public static int staticMode;
	
	/**
	 * Scores and nicknames of the last received list, kept at matching indexes. Both are replaced
	 * by new lists on each receiveScores call.
	 */
	public static Array<Integer> scores;
	public static Array<String> nicks;
	
	public static int networkState;
	public static int score;
	
	public static void sendScore(final int score, final String world, final int darky) {
		
		staticScore = score;
		staticWorld = world;
		networkState = WORKING;
		staticDarky = darky;
		position = 0;
		
		// On desktop no request is made and the state becomes ERROR at once.
		if (TapNcrashApp.droidInterface.isDesktop()) {
			networkState = Network.ERROR;
		} else {
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						final long phoneID = TapNcrashApp.phoneID;
						
						// With darky 0 a lower score is better, so the default best is MAX_VALUE
						// and any score beats it. With darky 1 a higher score is better and the
						// default is 0. Example: darky 0, stored 5200, new score 5300 gives NO_NEW
						// and no request.
						int defaultValue = Integer.MAX_VALUE;
						if (JumpScreen.darky == 1) {
							defaultValue = 0;
						}
						int oldScore = TapNcrashApp.prefs.getInteger("oldScore_"+world, defaultValue);
						if ((score >= oldScore) && (JumpScreen.darky == 0)) {
							
							Network.networkState = NO_NEW;
						
						} else if ((score <= oldScore) && (JumpScreen.darky == 1)) {
							
							Network.networkState = NO_NEW;
							
						} else {
							
							
							// The key hashes the same four values the query sends, in the same
							// order, with salt between them.
							String key = Sha1.hash(score+salt+phoneID+salt+world+salt+darky);
							
							String params = "pid="+phoneID;
							params += "&score="+score;
							params += "&world="+world;
							params += "&darky="+darky;
							params += "&k="+key;
							URL url = new URL(server()+"highscore.php?"+params);
							BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
							
							String inputLine = in.readLine();
							// A success line looks like ok;17, which sets position to 17. The new
							// best is stored only on this path, so a failed send lets the same
							// score be sent again. A null line throws and ends in ERROR.
							if (inputLine.startsWith("ok")) {
								
								TapNcrashApp.prefs.putInteger("oldScore_"+world, score);
								TapNcrashApp.prefs.flush();
								Network.position = Integer.parseInt(inputLine.split(";")[1]);
								
								Network.networkState = Network.NEW;
							
							} else {
								
								Network.networkState = Network.ERROR;
								
							}
							
							in.close();
						
						}
						
					} catch (Exception e) {
						Network.networkState = Network.ERROR;
					}
				} 
			}).start();
			
		}

		
		
	}
	
	public static void receiveScores(String world, int mode, int darky) {

		position = 0;
		
		staticMode = mode;
		staticWorld = world;
		staticScore = -1;
		staticDarky = darky;
		
		
		scores = new Array<Integer>();
		nicks = new Array<String>();
		// each request fills its own lists, so a request still running when this one starts adds nothing to them
		final Array<Integer> scoreList = scores;
		final Array<String> nickList = nicks;
		
		networkState = WORKING;
		
		// A still-running previous request has its reader closed. Being no longer Network.thread,
		// it leaves the state alone either way. If it has not opened a reader yet, the close may
		// throw, and that is ignored.
		if ((thread != null) && (thread.isAlive())) {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
		
		thread = new Thread(new Runnable() {
			public void run() {
				try {
					 URL url = new URL(server()+"receiveScores.php?darky="+darky+"&world="+world+"&limit=100&mode="+mode+"&pid="+TapNcrashApp.phoneID+"&nocache="+System.currentTimeMillis());
					 
					 // in is published so the next call can close it; this request reads and closes only its own
					 BufferedReader in = Network.in = new BufferedReader(new InputStreamReader(url.openStream()));

					 String result = in.readLine();
					 // a later call has taken over: the state is its own
					 if (Network.thread != Thread.currentThread()) { in.close(); return; }
					 
					 // Example reply ok|120:p1|95:p2|3|110. Index 0 holds ok and is skipped,
					 // indexes 1 to length-3 are score:nick pairs, then position 3 and the
					 // player's own score 110. Only the text before any semicolon is parsed.
					 if (result.startsWith("ok")) {
						 String[] split = new String[2];
						 
						 if (result.contains(";")) {
							  split = result.split(";");
						 } else {
							 split[0] = result;
							 split[1] = "";
						 }
						 
						 String[] scores = split[0].split("\\|");
						 
						 for (int i = 1; i < scores.length - 2; i++) {
							
							 // Blank entries are skipped. A malformed one is logged and dropped
							 // without stopping the rest.
							 if (!scores[i].trim().equals("")) {
								 try {
									 String[] timeNick = scores[i].split(":");
									 
									 scoreList.add(Integer.parseInt(timeNick[0]));
									 
									 nickList.add(timeNick[1]);
								 } catch (Exception e) {
									e.printStackTrace();
								}
							 }
						}
						 
						Network.position = Integer.parseInt(scores[scores.length-2].trim());
						Network.score = Integer.parseInt(scores[scores.length-1].trim());
						 
						Network.networkState = Network.OK;
						 
					 } else if (result.startsWith("noscore")) {
						 
						 Network.networkState = Network.NO_NEW;
						 
					 } else {
						 Network.networkState = Network.ERROR;
					 }
					 
					 in.close();
				}
				catch (Exception e) {
					// Only the current request may report ERROR. A replaced request whose reader
					// was closed stays silent.
					if (Network.thread == Thread.currentThread()) Network.networkState = Network.ERROR;
					e.printStackTrace();
				}
			}
			
		});
		
		thread.start();
		
	}
	
	public static void registerApps() {
		
		if (TapNcrashApp.droidInterface.isDesktop()) {
			networkState = ERROR;
		} else {
			
			new Thread(new Runnable() {
				public void run() {
					try {
						String key = Sha1.hash(TapNcrashApp.phoneID+salt);
						
						URL url = new URL(server()+"register.php?pid="+TapNcrashApp.phoneID+"&k="+key);
						
						BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
						
						// On any answer but ok, the id is replaced by the current time in
						// milliseconds, saved, and registration is started again on a new thread.
						// Exceptions are ignored without touching networkState.
						if (in.readLine().equals("ok")){
							
							TapNcrashApp.prefs.putBoolean("registered", true);
							TapNcrashApp.prefs.flush();
							
						} else {
							
							// has failed, recreate
							long phoneID = System.currentTimeMillis();
	
							TapNcrashApp.prefs.putLong("phoneID", phoneID);
							TapNcrashApp.prefs.flush();
							TapNcrashApp.phoneID = phoneID;
							
							registerApps();
						}
						
						in.close();
						
					} catch (Exception e) {
						
					}
				} 
			}).start();
			
		}		
		
	}

	public static void updateNick(String nick) {
		if (TapNcrashApp.droidInterface.isDesktop()) {
			networkState = ERROR;
		} else {
			staticNick = nick;
			
			new Thread(new Runnable() {
				public void run() {
					try {
						// The key covers the raw nick while the URL carries it UTF-8 encoded.
						// String.valueOf turns a null nick into the text null.
						String key = Sha1.hash(TapNcrashApp.phoneID+Network.staticNick+salt);
						
						URL url = new URL(server()+"update_nick.php?pid="+TapNcrashApp.phoneID+"&nick="+URLEncoder.encode(String.valueOf(Network.staticNick), "UTF-8")+"&k="+key);
						
						BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
						
						// The nick is saved locally only on an ok answer. Other answers change
						// nothing, and exceptions set ERROR.
						if ("ok".equals(in.readLine())){
							
							TapNcrashApp.nickname = Network.staticNick;
							TapNcrashApp.prefs.putString("nickname", Network.staticNick);
							TapNcrashApp.prefs.flush();
							
						}
						
						in.close();
						
					} catch (Exception e) {
						Network.networkState = Network.ERROR;
					}
				} 
			}).start();
			
		}
	}
	
		
}
