/*
 * Drives Network with DroidStarter as the platform against ScoreServer on a free loopback port,
 * whose address reaches Network through the tapncrash.server system property. Network answers in
 * the background, so tests poll: await checks a condition every 10 ms for up to 500 tries, about
 * five seconds, and awaitAnswer waits until networkState leaves WORKING. fake swaps in a server
 * whose replies come from a function, so slow and out-of-order answers can be staged. tearDown
 * stops both servers and clears the property.
 */
package com.cymevio.tapandcrash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.cymevio.fruitbox.Network;
import com.cymevio.fruitbox.TapNcrashApp;
import com.cymevio.fruitbox.screen.JumpScreen;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import scoreserver.ScoreServer;

/** Network with DroidStarter as the platform, against the score server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
	private HttpServer server;
	private HttpServer fake;

	@Before
	public void setUp() throws Exception {
		GdxNativesLoader.disableNativesLoading = true;
		Robolectric.buildActivity(DroidStarter.class).setup();
		TapNcrashApp.prefs = Gdx.app.getPreferences("tapNcrash");
		// A fixed phone id lets the registration test tell when Network has replaced it.
		TapNcrashApp.phoneID = 1111122222L;
		JumpScreen.darky = 0;
		server = ScoreServer.start(0);
		System.setProperty("tapncrash.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	@After
	public void tearDown() {
		server.stop(0);
		if (fake != null) fake.stop(0);
		System.clearProperty("tapncrash.server");
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) Thread.sleep(10);
		assertTrue(done.getAsBoolean());
	}

	/** Points Network at a server that answers each "path?query" with reply's line, requests side by side. */
	private void fake(Function<String, String> reply) throws Exception {
		fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Without an executor, HttpServer handles one exchange at a time on its own thread; the
		// cached pool lets a slow reply overlap the others.
		fake.setExecutor(Executors.newCachedThreadPool());
		fake.createContext("/", exchange -> {
			// The reply function gets the path and decoded query joined by "?", and the body is
			// its answer plus a newline, the same line form ScoreServer sends.
			byte[] body = (reply.apply(exchange.getRequestURI().getPath() + "?" + exchange.getRequestURI().getQuery()) + "\n").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		fake.start();
		// Setting the property after the server starts sends Network's next requests here instead
		// of to ScoreServer.
		System.setProperty("tapncrash.server", "http://127.0.0.1:" + fake.getAddress().getPort() + "/");
	}

	private static String after(int millis, String reply) {
		try {
			// If the sleep is interrupted, the reply is simply returned early.
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
		return reply;
	}

	private static void awaitAnswer() throws InterruptedException {
		await(() -> Network.networkState != Network.WORKING);
	}

	@Test
	public void registerAppsMarksThePhoneRegistered() throws Exception {
		Network.registerApps();
		await(() -> TapNcrashApp.prefs.getBoolean("registered", false));
	}

	@Test
	public void registerAppsRetriesRefusedRegistrationUnderTheNewId() throws Exception {
		final int[] asked = {0};
		// The first request is answered "taken" and later ones "ok"; Network must pick a new phone
		// id, retry, store it under phoneID and mark the phone registered.
		fake(request -> asked[0]++ == 0 ? "taken" : "ok");
		Network.registerApps();
		await(() -> TapNcrashApp.prefs.getBoolean("registered", false));
		assertEquals(TapNcrashApp.prefs.getLong("phoneID"), TapNcrashApp.phoneID);
		assertTrue(TapNcrashApp.phoneID != 1111122222L);
	}

	@Test
	public void overlappingRequestsKeepTheirOwnScoreAndList() throws Exception {
		// Highscore and 1-12 answers are delayed 300 ms while 2-12 answers at once; the checks
		// expect 3-12's score of 4 to be kept and the lists and score of 7 to come from the 2-12
		// reply, not the later 1-12 one.
		fake(request -> request.contains("highscore") ? after(300, "ok;3")
				: request.contains("world=1-12") ? after(300, "ok|5:slow|1|5") : "ok|7:fast|2|7");
		Network.sendScore(4, "3-12", 0);
		Network.receiveScores("1-12", 3, 0);
		Network.receiveScores("2-12", 3, 0);
		await(() -> TapNcrashApp.prefs.contains("oldScore_3-12") || TapNcrashApp.prefs.contains("oldScore_2-12"));
		Thread.sleep(100);
		assertEquals(4, TapNcrashApp.prefs.getInteger("oldScore_3-12"));
		assertEquals("[7]", Network.scores.toString());
		assertEquals("[fast]", Network.nicks.toString());
		assertEquals(7, Network.score);
	}

	@Test
	public void sendScoreKeepsOnlyABetterRelentlessScore() throws Exception {
		// The first score of 5 on an empty board is new, ranks 1 and is stored as oldScore_1-12.
		Network.sendScore(5, "1-12", 0);
		awaitAnswer();
		assertEquals(Network.NEW, Network.networkState);
		assertEquals(1, Network.position);
		assertEquals(5, TapNcrashApp.prefs.getInteger("oldScore_1-12"));

		// not better: answered without a request, so the server being down does not matter
		server.stop(0);
		Network.sendScore(6, "1-12", 0);
		awaitAnswer();
		assertEquals(Network.NO_NEW, Network.networkState);

		// 4 is better than the stored 5, so a request is needed; with the server stopped it ends
		// in ERROR and the stored score stays 5.
		Network.sendScore(4, "1-12", 0);
		awaitAnswer();
		assertEquals(Network.ERROR, Network.networkState);
		assertEquals(5, TapNcrashApp.prefs.getInteger("oldScore_1-12"));
	}

	@Test
	public void receiveScoresListsTheBoardAndTheRankOfThisPhone() throws Exception {
		// An empty board gets "noscore", which Network reports as NO_NEW.
		Network.receiveScores("2-12", 3, 0);
		awaitAnswer();
		assertEquals(Network.NO_NEW, Network.networkState);

		Network.updateNick("Ann");
		await(() -> "Ann".equals(TapNcrashApp.nickname));
		Network.sendScore(7, "2-12", 0);
		awaitAnswer();
		TapNcrashApp.phoneID = 3333344444L;
		// Removing this phone's stored 2-12 score keeps 9 from being held back locally as worse
		// than the 7 sent before.
		TapNcrashApp.prefs.remove("oldScore_2-12");
		TapNcrashApp.prefs.flush();
		Network.sendScore(9, "2-12", 0);
		awaitAnswer();

		// Fewer deaths rank first, so the list is Ann's 7 then 9 for the second phone, which has
		// no nick on the server and shows as unnamed; that phone ranks 2 with 9.
		Network.receiveScores("2-12", 3, 0);
		awaitAnswer();
		assertEquals(Network.OK, Network.networkState);
		assertEquals("[7, 9]", Network.scores.toString());
		assertEquals("[Ann, unnamed]", Network.nicks.toString());
		assertEquals(2, Network.position);
		assertEquals(9, Network.score);
	}

	@Test
	public void updateNickChangesTheNickAndItsPref() throws Exception {
		// updateNick must set both TapNcrashApp.nickname and the "nickname" preference.
		Network.updateNick("Bob-2");
		await(() -> "Bob-2".equals(TapNcrashApp.nickname));
		assertEquals("Bob-2", TapNcrashApp.prefs.getString("nickname"));
	}
}
