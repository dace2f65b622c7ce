/*
 * Writes a games.list of two entries, one of whose packages is installed, then builds Promo. It
 * checks that only the uninstalled game is offered, that a click opens its store page and records
 * it in "clicked_promo", and that a second Promo shows no further dialog.
 */
package com.solsadex.android.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.LinearLayout;

import com.solsadex.android.engine.io.FilesManagerImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.DataOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PromoTest {

	@Test
	public void listedGamesNotInstalledNorClickedArePromoted() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FilesManagerImpl files = new FilesManagerImpl(activity);
		// Format written here: an int count, then four UTF strings per game, the third and fourth
		// being the package name.
		DataOutputStream list = new DataOutputStream(files.openOutputStream("games.list"));
		list.writeInt(2);
		for (String game : new String[] {"com.belteza.othergame", "com.fenrivo.installedgame"}) {
			list.writeUTF("Play " + game);
			list.writeUTF("");
			list.writeUTF(game);
			list.writeUTF(game);
		}
		list.close();
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.fenrivo.installedgame";
		shadowOf(activity.getPackageManager()).installPackage(installed);

		new Promo(activity);
		// The dialog appears only after the main looper's pending tasks run.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		LinearLayout content = (LinearLayout) dialog.findViewById(R.id.promo_content);
		assertEquals(1, content.getChildCount());

		((LinearLayout) content.getChildAt(0)).getChildAt(0).performClick();
		// The click on the entry's first view both starts the store intent and saves the package
		// name.
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals("http://market.android.com/details?id=com.belteza.othergame", market.getDataString());
		assertTrue(files.readSetting("clicked_promo", "").contains("com.belteza.othergame"));

		new Promo(activity);
		// Still one shown dialog: the only uninstalled game is now in "clicked_promo", so nothing
		// is left to promote.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}
}
