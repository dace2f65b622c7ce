/*
 * Sends the install referrer broadcast to the app and checks what lands in the refferal
 * preferences. A referrer with no player parameter stores nothing, while one with a player
 * parameter keeps its URL-decoded value.
 */
package com.belteza.ftmmorpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerReceiverTest {

	@Test
	public void theRecommendingPlayerOfTheInstallReferrerIsKept() {
		Application app = RuntimeEnvironment.getApplication();
		// The name refferal is used as spelled, since it must match the file the receiver writes.
		SharedPreferences referral = app.getSharedPreferences("refferal", Context.MODE_PRIVATE);

		install(app, "player");
		assertNull(referral.getString("referrer", null));

		// %20 decodes to a space, so the stored value is Sir Lancelot.
		install(app, "utm_source=invite&player=Sir%20Lancelot");
		assertEquals("Sir Lancelot", referral.getString("referrer", null));
	}

	private static void install(Application app, String referrer) {
		Intent intent = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName());
		app.sendBroadcast(intent.putExtra("referrer", referrer));
		// The broadcast is delivered through the main looper, so idling it makes the receiver run
		// before the assertions read the preferences.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
