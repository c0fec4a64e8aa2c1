/*
 * Tests Referral. A code submitted to the server from StandIn.start is answered in a dialog, and
 * the active code held in Global.ref and Global.refCode is shown, copied and shared. Failures end
 * in a toast or show the server's plain text. Global's referral fields are static and are put back
 * to their defaults in finally.
 */
package com.velvotro.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReferralTest {

	/**
	 * Types the code and taps submit, then waits until the latest dialog is no longer
	 * activity.loading, which means the answer's dialog has replaced it, and returns that dialog.
	 */
	private static AlertDialog submit(Referral activity, String code) throws Exception {
		((EditText) activity.findViewById(R.id.et81)).setText(code);
		activity.findViewById(R.id.btn_ref).performClick();
		StandIn.await(() -> ShadowAlertDialog.getLatestAlertDialog() != activity.loading);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	// Another user's code is accepted once, a second one is refused with the server's
	// reason, and each reply clears the field.
	@Test
	public void submittedCodeIsAnsweredInDialogAndFieldCleared() throws Exception {
		Process server = StandIn.start();
		try {
			// The user id this test submits as.
			Global.uid = "u1003";
			Referral activity = Robolectric.buildActivity(Referral.class).setup().get();
			assertEquals("Congratulations", shadowOf(submit(activity, "ANNA42")).getTitle());
			assertEquals("", ((EditText) activity.findViewById(R.id.et81)).getText().toString());
			// A second code from the same user must bring the refusal as the dialog's message.
			assertEquals("You have already used a referral code.", shadowOf(submit(activity, "BEN777")).getMessage());
		} finally {
			StandIn.stop(server);
		}
	}

	// Without an active code copy and share are off; with one, its code is shown, copied and
	// shared with the store link.
	@Test
	public void activeCodeIsShownCopiedAndShared() {
		Referral inactive = Robolectric.buildActivity(Referral.class).setup().get();
		// Global.ref is "0" by default, so copy and share start disabled.
		assertFalse(inactive.findViewById(R.id.copyRef).isEnabled());
		assertFalse(inactive.findViewById(R.id.btn_share_ref).isEnabled());

		Global.ref = "1";
		Global.refCode = "CARA09";
		try {
			Referral activity = Robolectric.buildActivity(Referral.class).setup().get();
			assertEquals("CARA09", ((TextView) activity.findViewById(R.id.textView11)).getText().toString());
			activity.findViewById(R.id.copyRef).performClick();
			ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
			assertEquals("CARA09", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
			activity.findViewById(R.id.btn_share_ref).performClick();
			// Sharing goes through a chooser, whose EXTRA_INTENT holds the send intent carrying
			// the text.
			Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=com.velvotro.apps&referrer=CARA09"));
		} finally {
			// Reset in finally, since the static fields would otherwise carry the active code into
			// other tests.
			Global.ref = "0";
			Global.refCode = "";
		}
	}

	// Error paths: with no server answering, a toast, and the code stays in the field; a
	// plain reply without the "~" is the dialog's title.
	@Test
	public void failedSubmitShowsToast() throws Exception {
		Referral activity = Robolectric.buildActivity(Referral.class).setup().get();
		((EditText) activity.findViewById(R.id.et81)).setText("ANNA42");
		activity.findViewById(R.id.btn_ref).performClick();
		// No server is running here, so the request gets no answer; the code must stay in the
		// field for another try.
		StandIn.await(() -> ShadowToast.getLatestToast() != null);
		assertEquals("ANNA42", ((EditText) activity.findViewById(R.id.et81)).getText().toString());

		HttpServer server = StandIn.plain("Service unavailable");
		try {
			// A reply without "~" is used whole as the dialog's title.
			assertEquals("Service unavailable", shadowOf(submit(activity, "ANNA42")).getTitle());
		} finally {
			server.stop(0);
		}
	}
}
