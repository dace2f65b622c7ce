/*
 * Lists the purchasable items as icon buttons, each with its name and stats, and returns the
 * tapped item to the caller. onStart loads the items for the device locale and reads a
 * colon-separated id list from the purchasable_items setting. For each id it cuts the icon from a
 * texture sheet in assets and builds one row. A tap ends the activity with RESULT_OK, carrying the
 * button's tag (item_ plus the id) and the LOGIN passed in by the starting intent.
 */
package com.belteza.ftmmorpg;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnonor.logic.Item;
import com.pelnonor.logic.ItemLoader;
import com.pelnonor.logic.ItemParam;
import com.pelnonor.logic.LogicGS;
import com.solsadex.android.engine.io.FilesManagerImpl;
import com.solsadex.android.util.GeneralUtils;
import com.solsadex.game.util.L;

import java.io.InputStream;
import java.util.HashMap;

public class ExtraStuffActivity extends FTActivity implements View.OnClickListener {
	/**
	 * Login from the starting intent, echoed back in the result so the caller receives it together
	 * with the chosen item.
	 */
	private String login = "";
	private static BitmapFactory.Options BITMAP_OPTIONS;

	static {
		BITMAP_OPTIONS = new BitmapFactory.Options();
		// ARGB_4444 uses half the memory of ARGB_8888 for each decoded sheet, at lower colour
		// depth.
		BITMAP_OPTIONS.inPreferredConfig = Bitmap.Config.ARGB_4444;
	}

	@Override
	public void onClick(View v) {
		// The tag was set in onStart as item_ plus the numeric id, for example item_42.
		String itemId = (String) v.getTag();
		Intent intent = new Intent();
		intent.putExtra("RESULT_STRING", itemId);
		intent.putExtra("LOGIN", login);

		setResult(RESULT_OK, intent);
		
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();

		GeneralUtils.loadLanguage(getBaseContext());
		setContentView(R.layout.extra_stuff);

		login = getIntent().getStringExtra("LOGIN");

		L.d(this, "login=" + login);

		FilesManagerImpl filesManager = new FilesManagerImpl(this);

		ItemLoader itemLoader = new ItemLoader(filesManager);
		String languageFile = LogicGS.getLanguageFile(getResources()
				.getConfiguration().locale);

		HashMap<Integer, Item> items = itemLoader.loadItems(languageFile);

		FilesManagerImpl fileManager = new FilesManagerImpl(getBaseContext());
		String purchasable = fileManager.readSetting("purchasable_items", "");

		// Ids are separated by colons; for example, 12:305 produces two rows.
		String[] purchasableItems = purchasable.split(":");

		LinearLayout parentLayout = (LinearLayout) findViewById(R.id.parent_layout);

		// 64dp in pixels for this screen's density, for example 128px at density 2.0.
		int sizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				64, getResources().getDisplayMetrics());

		for (int i = 0; i < purchasableItems.length; i++) {
			int itemId = Integer.valueOf(purchasableItems[i]);

			Item item = items.get(itemId);
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);

			ImageButton imageButton = new ImageButton(this);
			imageButton.setTag("item_" + String.valueOf(itemId));
			imageButton.setOnClickListener(this);
			imageButton.setLayoutParams(new LinearLayout.LayoutParams(sizePx,
					sizePx));

			// texture sheets hold 100 items each, laid out in a 10x10 grid of 96px cells
			int set = (int) Math.floor(item.getTexturePosition() / 100) + 1;
			// Example: texture position 245 gives set 3 (245/100 is 2, plus 1) and pos 45, so the
			// sheet is textures/items/3.png.
			int pos = item.getTexturePosition() - (set - 1) * 100;

			String path = "textures/items/" + set + "." + "png";

			InputStream is = filesManager.openAssetsInputStream(path);
			// If the sheet is not in assets, the whole row is skipped, not only the icon.
			if (is != null) {
				Bitmap bmp = BitmapFactory.decodeStream(is, null,
						BITMAP_OPTIONS);

				// Continuing the example, pos 45 is column 5, row 4, so the 96x96 cell starts at
				// pixel 480, 384 of the sheet.
				int x = pos % 10;
				int y = pos / 10;

				Bitmap itemBmp = Bitmap.createBitmap(bmp, x * 96, y * 96, 96, 96);

				Drawable drawable = new BitmapDrawable(getResources(), itemBmp);
				imageButton.setBackgroundDrawable(drawable);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

				TextView textView = new TextView(this);
				textView.setLayoutParams(params);

				textView.setTextColor(Color.WHITE);
				// Stats are added in a fixed order (level, armor, dexterity, range, mana, speed),
				// each as label: value plus a space; params the item lacks are left out.
				String desc = "";
				if (item.hasParam(ItemParam.LEVEL)) {
					desc += getText(R.string.notification_level) + ": "
							+ item.getParam(ItemParam.LEVEL) + " ";
				}
				if (item.hasParam(ItemParam.ARMOR)) {
					desc += getText(R.string.notification_armor) + ": "
							+ item.getParam(ItemParam.ARMOR) + " ";
				}
				if (item.hasParam(ItemParam.DEXTERITY)) {
					desc += getText(R.string.notification_dexterity) + ": "
							+ item.getParam(ItemParam.DEXTERITY) + " ";
				}
				if (item.hasParam(ItemParam.RANGE)) {
					desc += getText(R.string.notification_range) + ": "
							+ item.getParam(ItemParam.RANGE) + " ";
				}
				if (item.hasParam(ItemParam.MANA)) {
					desc += getText(R.string.notification_mana) + ": "
							+ item.getParam(ItemParam.MANA) + " ";
				}
				if (item.hasParam(ItemParam.SPEED)) {
					desc += getText(R.string.notification_speed) + ": "
							+ item.getParam(ItemParam.SPEED) + " ";
				}

				textView.setText(item.getName() + "\n" + desc);

				linearLayout.addView(imageButton);
				linearLayout.addView(textView);
				parentLayout.addView(linearLayout);
			}
		}
	}
}
