/*
 * Checks that with DesktopStarter.myself as the platform, sendScore, updateNick and registerApps
 * each leave Network.networkState at ERROR; the state is reset to OK before each call so each
 * assertion sees only that call's result.
 */
package com.cymevio.fruitbox;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DesktopNetworkTest {
	@Test
	public void desktopReportsErrorForWhatOnlyThePhoneSends() {
		TapNcrashApp.droidInterface = DesktopStarter.myself;
		Network.networkState = Network.OK;
		Network.sendScore(3, "1-12", 0);
		assertEquals(Network.ERROR, Network.networkState);
		Network.networkState = Network.OK;
		Network.updateNick("Ann");
		assertEquals(Network.ERROR, Network.networkState);
		Network.networkState = Network.OK;
		Network.registerApps();
		assertEquals(Network.ERROR, Network.networkState);
	}
}
