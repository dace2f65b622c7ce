/*
 * Checks that ExtraStuffActivity lists one row for each entry of the purchasable_items setting. A
 * tap in a row must finish the screen with RESULT_OK and a result intent that carries the chosen
 * item's key as RESULT_STRING, plus the LOGIN extra the screen was started with.
 */
package com.belteza.ftmmorpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsadex.android.engine.io.FilesManagerImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExtraStuffActivityTest {

	@Test
	public void listsThePurchasableItemsAndReturnsTheChosenOne() {
		// This is saved before setup() runs, so the screen built below lists these two entries;
		// the child count check expects exactly two rows.
		new FilesManagerImpl(RuntimeEnvironment.getApplication()).saveSetting("purchasable_items", "2:1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExtraStuffActivity.class).putExtra("LOGIN", "buyer");
		ExtraStuffActivity extra = Robolectric.buildActivity(ExtraStuffActivity.class, intent).setup().get();

		ViewGroup list = (ViewGroup) extra.findViewById(R.id.parent_layout);
		assertEquals(2, list.getChildCount());
		// Each row is expected to hold its clickable view at index 0 and its text at index 1. The
		// first row is the hunting bow, item 2, so its result key is item_2.
		ViewGroup bow = (ViewGroup) list.getChildAt(0);
		String text = ((TextView) bow.getChildAt(1)).getText().toString();
		assertTrue(text, text.startsWith("Hunting bow\nRange: 5 "));

		bow.getChildAt(0).performClick();
		assertTrue(extra.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(extra).getResultCode());
		assertEquals("item_2", shadowOf(extra).getResultIntent().getStringExtra("RESULT_STRING"));
		// The login given in the starting intent must travel back unchanged in the result.
		assertEquals("buyer", shadowOf(extra).getResultIntent().getStringExtra("LOGIN"));
	}
}
