/*
 * Runs PremiumWelcome against the server from StandIn.start. The draws reply must land in
 * Global.d1 to d4, and each of three buttons must start Premium, Tokens or Results showing those
 * fields; the home item finishes the screen. The second test covers no answer and a reply without
 * the four fields, each ending in a toast.
 */
package com.velvotro.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

	// The draws of the signed-in user arrive in Global.d1 to d4, and each button opens its
	// screen, which shows them; home closes PremiumWelcome.
	@Test
	public void drawsArriveAndEachButtonShowsThem() throws Exception {
		Process server = StandIn.start();
		try {
			Global.uid = "u1001";
			// Global is static, so d4 is emptied so that the wait below ends only on this test's
			// reply.
			Global.d4 = "";
			PremiumWelcome activity = Robolectric.buildActivity(PremiumWelcome.class).setup().get();
			StandIn.await(() -> !Global.d4.isEmpty());
			assertEquals("Winter Draw|2026-12-31|Framed canvas print|5", String.join("|", Global.d1, Global.d2, Global.d3, Global.d4));

			int[] buttons = {R.id.btn_tkt, R.id.view_tkt, R.id.btn_res};
			Class<?>[] screens = {Premium.class, Tokens.class, Results.class};
			for (int i = 0; i < buttons.length; i++) {
				activity.findViewById(buttons[i]).performClick();
				Intent next = shadowOf(activity).getNextStartedActivity();
				assertEquals(screens[i].getName(), next.getComponent().getClassName());
				// asSubclass types the class for buildActivity so the screen can be read as a
				// Premium.
				Premium screen = (Premium) Robolectric.buildActivity(screens[i].asSubclass(Premium.class), next).setup().get();
				assertEquals("Draw: Winter Draw", ((TextView) screen.findViewById(R.id.draw_name)).getText().toString());
				assertEquals("Your tokens: 5", ((TextView) screen.findViewById(R.id.draw_tokens)).getText().toString());
			}
			shadowOf(activity).clickMenuItem(android.R.id.home);
			assertTrue(activity.isFinishing());
		} finally {
			// Stopped in finally so a failed assertion doesn't leave the server process running
			// for later tests.
			StandIn.stop(server);
		}
	}

	// Error paths: with no server answering, a toast; a plain reply without the four fields
	// is toasted too.
	@Test
	public void failedRequestShowsToast() throws Exception {
		// No server is started here, so the request gets no answer and any toast ends the wait.
		Robolectric.buildActivity(PremiumWelcome.class).setup();
		StandIn.await(() -> ShadowToast.getLatestToast() != null);

		HttpServer server = StandIn.plain("Service unavailable");
		try {
			Robolectric.buildActivity(PremiumWelcome.class).setup();
			StandIn.await(() -> "Service unavailable".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Stops at once, with no delay for open exchanges.
			server.stop(0);
		}
	}
}
