/*
 * Runs DroidStarter under Robolectric and checks what it gives the game: the banner beside the
 * game view, the dialogs for score reset, profile clear, nickname and quitting, pausing, the
 * render pace, the Moga key and axis states and orientation requests. setUp builds and starts the
 * activity with native loading off, then loads the preferences, profile, nickname and translations
 * that these dialogs and screens read. Dialogs are reached through the main looper, which is idled
 * before the latest dialog is read and after each click.
 */
package com.cymevio.tapandcrash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.bda.controller.KeyEvent;
import com.bda.controller.MotionEvent;
import com.cymevio.fruitbox.Language;
import com.cymevio.fruitbox.MogaKeys;
import com.cymevio.fruitbox.Sounds;
import com.cymevio.fruitbox.TapNcrashApp;
import com.cymevio.fruitbox.input.SimpleScreenInput;
import com.cymevio.fruitbox.input.SimpleScreenInputNoMultitouch;
import com.cymevio.fruitbox.screen.JumpProfileScreen;
import com.cymevio.fruitbox.screen.JumpScreen;
import com.cymevio.fruitbox.screen.JumpTitleScreen;
import com.cymevio.fruitbox.screen.PauseScreen;
import com.cymevio.fruitbox.screen.Screen;
import com.google.ads.AdView;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DroidStarterTest {
	private ActivityController<DroidStarter> controller;
	private DroidStarter activity;

	@Before
	public void setUp() {
		// This is set before the activity is built, so libGDX does not try to load its native
		// libraries inside the test JVM.
		GdxNativesLoader.disableNativesLoading = true;
		controller = Robolectric.buildActivity(DroidStarter.class).setup();
		activity = controller.get();
		// the part of TapNcrashApp.create() these jobs need: its preferences and the translations
		TapNcrashApp.prefs = Gdx.app.getPreferences("tapNcrash");
		TapNcrashApp.profile = 1;
		TapNcrashApp.nickname = "unnamed-12345";
		Language.loadTranslations();
	}

	private AlertDialog latestDialog() {
		// Idling runs any work waiting on the main looper, so a dialog shown that way is
		// registered before the latest one is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void click(int button) {
		// The looper is idled after the click so the button's listener has run before the test
		// checks its effects.
		latestDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private AdView banner() {
		// The content view holds one layout whose first child must be the GLSurfaceView and whose
		// second is cast to AdView; the cast fails if that order changes.
		ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(layout.getChildAt(0) instanceof GLSurfaceView);
		return (AdView) layout.getChildAt(1);
	}

	@Test
	public void startsWithTheGameViewAndTheBanner() {
		assertSame(activity, TapNcrashApp.droidInterface);
		assertEquals(View.VISIBLE, banner().getVisibility());
	}

	@Test
	public void showAdsShowsAndHidesTheBanner() {
		// Each call is followed by an idle so anything it posts to the main looper has run before
		// the visibility is read.
		activity.showAds(false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, banner().getVisibility());
		activity.showAds(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, banner().getVisibility());
	}

	@Test
	public void resetScoresAsksAndResetsOnYesOnly() {
		TapNcrashApp.prefs.putInteger("1-0-2", 4);
		TapNcrashApp.prefs.flush();
		activity.resetScores(2);
		click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(4, TapNcrashApp.prefs.getInteger("1-0-2"));
		// After a No, the score stays at 4 and canResetPercent answers -1.
		assertEquals(-1, activity.canResetPercent());

		activity.resetScores(2);
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Integer.MAX_VALUE, TapNcrashApp.prefs.getInteger("1-0-2"));
		// After a Yes, canResetPercent answers 1 once and then -1 again, so whoever polls it sees
		// each confirmed reset a single time.
		assertEquals(1, activity.canResetPercent());
		assertEquals(-1, activity.canResetPercent());
	}

	@Test
	public void profileClearZeroesThatCardOnTheNextUpdate() {
		// Each profile has one deathless level, so both cards start at 2 of 154, shown as 1.3.
		TapNcrashApp.prefs.putInteger("1-0-1", 0);
		TapNcrashApp.prefs.putInteger("5-0-2", 0);
		TapNcrashApp.prefs.flush();
		Sounds.load();
		JumpProfileScreen screen = new JumpProfileScreen();
		screen.init();
		assertEquals("1.3", screen.percents[1][1]);
		// a tap on the clear area of card 2
		SimpleScreenInputNoMultitouch input = (SimpleScreenInputNoMultitouch) screen.getInput();
		// The input fields are set directly and justDown marks a new press, so the next update
		// handles the tap as if it came from a touch.
		input.x = 56;
		input.y = 120 + 188 + 64;
		input.justDown = true;
		screen.update();
		// The first update opens the confirmation; the cleared card reads 0 only after the second
		// update, while card 1 keeps 1.3.
		click(DialogInterface.BUTTON_POSITIVE);
		screen.update();
		assertEquals("0", screen.percents[1][1]);
		assertEquals("1.3", screen.percents[0][1]);
	}

	@Test
	public void changeNickPromptFiltersWhatIsTyped() {
		activity.changeNick();
		AlertDialog dialog = latestDialog();
		EditText input = (EditText) shadowOf(dialog).getView();
		assertEquals("unnamed-12345", input.getText().toString());
		// The text must read back as "Zoe42-x": é becomes e, the underscore, space and ! are
		// dropped, and letters, digits and - stay.
		input.setText("Zoé_42 -x!");
		assertEquals("Zoe42-x", input.getText().toString());
	}

	@Test
	public void backAsksToQuitOnlyOnTheTitleScreenOnceItHasRun() {
		JumpTitleScreen title = new JumpTitleScreen();
		JumpTitleScreen.exiting = false;
		TapNcrashApp.screen = title;
		// On the title screen, back asks to quit only once time reaches 20: at 19 no dialog
		// appears, and at 20 a Yes sets JumpTitleScreen.exiting.
		title.time = 19;
		activity.onBackPressed();
		assertNull(latestDialog());

		title.time = 20;
		activity.onBackPressed();
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(JumpTitleScreen.exiting);

		JumpTitleScreen.exiting = false;
		// Clearing the recorded dialogs lets latestDialog return null again, so the PauseScreen
		// case can show that no dialog was opened even though it wraps the title.
		ShadowAlertDialog.reset();
		TapNcrashApp.screen = new PauseScreen(title);
		activity.onBackPressed();
		assertNull(latestDialog());
	}

	@Test
	public void pauseWrapsARunningGame() {
		// Pausing the activity while a JumpScreen is current must replace TapNcrashApp.screen with
		// a PauseScreen; resume brings the controller back to a running state afterwards.
		JumpScreen game = new JumpScreen(1, 0, 0, false);
		TapNcrashApp.screen = game;
		controller.pause();
		assertTrue(TapNcrashApp.screen instanceof PauseScreen);
		controller.resume();
	}

	@Test
	public void renderUpdatesFortyFiveTimesASecond() throws Exception {
		TapNcrashApp app = new TapNcrashApp(activity);
		// The private gl field is replaced by a GL10 proxy whose methods do nothing, so render can
		// run without a GL context.
		Field gl = TapNcrashApp.class.getDeclaredField("gl");
		gl.setAccessible(true);
		gl.set(app, Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (proxy, method, args) -> null));
		final int[] updates = { 0 };
		TapNcrashApp.screen = new Screen() {
			public boolean canWork() { return true; }
			public void update() { updates[0]++; }
			public void render() {}
			public void dispose() {}
			public void init() {}
			public void setInput() {}
			public void minit() {}
			public Object getInput() { return null; }
		};
		// resetUpdate comes right before the timed loop, so the count covers only the one second
		// in which render is called as fast as possible; at 45 updates a second, the range 40 to
		// 47 allows for timing slack.
		TapNcrashApp.resetUpdate();
		long end = System.currentTimeMillis() + 1000;
		while (System.currentTimeMillis() < end) app.render();
		assertTrue(updates[0] + " updates", updates[0] >= 40 && updates[0] <= 47);
	}

	@Test
	public void mogaKeysReadJustDownThenDownThenJustUp() {
		// Each updateMogaController call advances one step: A pressed reads just down, then down
		// but no longer just down, and after release both just up and up.
		activity.mController.setKeyCode(KeyEvent.KEYCODE_BUTTON_A, KeyEvent.ACTION_DOWN);
		activity.updateMogaController();
		assertTrue(activity.isJustDown(MogaKeys.A));
		activity.updateMogaController();
		assertFalse(activity.isJustDown(MogaKeys.A));
		assertTrue(activity.isDown(MogaKeys.A));
		activity.mController.setKeyCode(KeyEvent.KEYCODE_BUTTON_A, KeyEvent.ACTION_UP);
		activity.updateMogaController();
		assertTrue(activity.isJustUp(MogaKeys.A));
		assertTrue(activity.isUp(MogaKeys.A));
	}

	@Test
	public void mogaAxisSetsADirectionOnlyAtItsEnd() {
		// An axis at 0.5 sets no direction; X at -1 sets left and Y at 1 sets down; X back at 0
		// clears left while down stays.
		activity.mController.setAxisValue(MotionEvent.AXIS_X, 0.5f);
		activity.updateMogaController();
		assertFalse(activity.isDown(MogaKeys.LEFT_ANALOG_RIGHT));
		activity.mController.setAxisValue(MotionEvent.AXIS_X, -1);
		activity.mController.setAxisValue(MotionEvent.AXIS_Y, 1);
		activity.updateMogaController();
		assertTrue(activity.isDown(MogaKeys.LEFT_ANALOG_LEFT));
		assertTrue(activity.isDown(MogaKeys.LEFT_ANALOG_DOWN));
		activity.mController.setAxisValue(MotionEvent.AXIS_X, 0);
		activity.updateMogaController();
		assertTrue(activity.isUp(MogaKeys.LEFT_ANALOG_LEFT));
		assertTrue(activity.isDown(MogaKeys.LEFT_ANALOG_DOWN));
	}

	@Test
	public void screenInputTurnsMogaKeysIntoItsFlags() {
		// manageMogaKeys copies the activity's states into the input's flags: A gives crossDown,
		// START gives startDown and X at -1 gives left; after A is released and X is centred,
		// crossUp is set and left is cleared.
		SimpleScreenInput input = new SimpleScreenInput();
		activity.mController.setKeyCode(KeyEvent.KEYCODE_BUTTON_A, KeyEvent.ACTION_DOWN);
		activity.mController.setKeyCode(KeyEvent.KEYCODE_BUTTON_START, KeyEvent.ACTION_DOWN);
		activity.mController.setAxisValue(MotionEvent.AXIS_X, -1);
		activity.updateMogaController();
		input.manageMogaKeys();
		assertTrue(input.crossDown && input.startDown && input.left);
		activity.mController.setKeyCode(KeyEvent.KEYCODE_BUTTON_A, KeyEvent.ACTION_UP);
		activity.mController.setAxisValue(MotionEvent.AXIS_X, 0);
		activity.updateMogaController();
		input.manageMogaKeys();
		assertTrue(input.crossUp);
		assertFalse(input.left);
	}

	@Test
	public void setOrientationRequestsPortraitOrReversePortrait() {
		// setOrientation(1) requests reverse portrait and setOrientation(0) requests portrait.
		activity.setOrientation(1);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, activity.getRequestedOrientation());
		activity.setOrientation(0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
	}
}
