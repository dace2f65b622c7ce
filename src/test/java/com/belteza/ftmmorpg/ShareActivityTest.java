/*
 * Checks the share screen for the saved login. The screen must show a help-page link that carries
 * the game's package and the player's name, copy that link to the clipboard, send it with a share
 * intent, and open it with a view intent when it is tapped.
 */
package com.belteza.ftmmorpg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.solsadex.android.engine.io.FilesManagerImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

	@Test
	public void theLinkOfTheSavedLoginIsCopiedSharedAndOpened() {
		// A name containing a space is used so the test can check its encoding: the link must
		// carry it as Sir+Lancelot.
		new FilesManagerImpl(RuntimeEnvironment.getApplication()).saveSetting("save_slot", "Sir Lancelot");
		ShareActivity activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
		TextView link = (TextView) activity.findViewById(R.id.share_link);
		String url = "http://localhost:18080/help.html?game=com.belteza.ftmmorpg&player=Sir+Lancelot";
		assertEquals(url, link.getText().toString());

		activity.findViewById(R.id.button_copy_link).performClick();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copy button puts the link as the first item of the clipboard's primary clip.
		assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		activity.findViewById(R.id.button_share_link).performClick();
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(url, share.getStringExtra(Intent.EXTRA_TEXT));

		// The link text view itself is clickable and opens the same address.
		link.performClick();
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(url, open.getDataString());
	}
}
