/*
 * Crafting tab that lists the recipes of one category, shows the selected recipe's ingredients
 * against the backpack and its result, and asks the server to craft it. The constructor registers
 * for PacketCraftList and requests the list for the current category. onReceivePacket stores the
 * recipes and backpack, clears waitingForPacket and refreshes. show lays out three frames, and
 * once data has arrived it builds category buttons and one page of recipes, then auto-selects the
 * first recipe. Selecting a recipe goes through itemClicked to openCraftItem, which rebuilds
 * frameIn (ingredients, chance, craft button) and frameOut (result and description).
 */
package com.solsadex.game.model.ui.impl;

import com.belteza.mmo.network.MMONetwork;
import com.pelnonor.commons.Backpack;
import com.pelnonor.commons.CheckCrafting;
import com.pelnonor.commons.ItemDescription;
import com.pelnonor.commons.ItemView;
import com.pelnonor.commons.ItemsContainer;
import com.pelnonor.commons.RpgPack;
import com.pelnonor.logic.CraftedItem;
import com.pelnonor.logic.Item;
import com.pelnonor.logic.ItemManager;
import com.pelnonor.logic.LogicGS;
import com.pelnonor.logic.LogicHelper;
import com.solsadex.game.EntityViewListener;
import com.solsadex.game.GameContext;
import com.solsadex.game.PacketListener;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.OnClickListener;
import com.solsadex.game.model.ui.TextLabel;
import com.solsadex.game.omega.OmegaPack;
import com.fenrivo.mmo.common.util.V2d;
import com.fenrivo.mmo.client.view.texture.TextAlign;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Acts as the ItemsContainer for the recipe views, so clicks on them arrive in itemClicked, and as
 * the listener for incoming craft lists.
 */
public class CraftingContent extends PageTabContent implements ItemsContainer, PacketListener {
	
	/**
	 * Static, so the selected category (0 to 11, one per category button) is shared by every
	 * instance and survives closing and reopening the tab.
	 */
	private static int category = 0;
	private ArrayList<CraftedItem> craftedItems;
	private Icon frameIn, frameOut;
	private ArrayList<ItemView> items = new ArrayList<ItemView>();
	private int ingredientsPage = 0;
	/**
	 * Stays true until the first PacketCraftList arrives; while it is true, show draws only the
	 * empty frames.
	 */
	private boolean waitingForPacket = true;
	/**
	 * Lets itemClicked find the recipe behind a clicked view. It is cleared and refilled with the
	 * visible page on every show.
	 */
	private HashMap<ItemView,CraftedItem> itemToCrafted = new HashMap<ItemView,CraftedItem>();
	
	private EntityViewListener entityViewListener;
	private Backpack backpack;
	private ItemManager itemManager;
	
	public CraftingContent(final GameContext ctx, EntityViewListener entityViewListener, Backpack backpack, ItemManager itemManager) {
		super(ctx, new Button(ctx, new TextureInfo(RpgPack.ARROWS, 5)), new Button(ctx, new TextureInfo(RpgPack.ARROWS,7)));
		this.entityViewListener = entityViewListener;
		this.backpack = backpack;
		this.itemManager = itemManager;
		entityViewListener.registerPacketListener(MMONetwork.PacketCraftList.class, this);
		// The category is sent negated, so category 3 is sent as -3 and category 0 as 0.
		entityViewListener.getClient().sendTCP(new MMONetwork.PacketOpenCraftV2(-category));
	}

	@Override
	public void hide() {
		super.hide();
		// Stops craft lists from reaching a hidden tab. show registers again.
		entityViewListener.unregisterPacketListener(MMONetwork.PacketCraftList.class);
	}
	
	@Override
	public boolean onReceivePacket(Object object) {
		// The cast holds because this object is registered only for PacketCraftList.
		MMONetwork.PacketCraftList packet = (MMONetwork.PacketCraftList)object;
		craftedItems = packet.craftedItems;
		// The backpack is replaced with the server's copy, so the ingredient counts in
		// openCraftItem use the same data as the recipe list.
		backpack.setItems(packet.backpackItems);
		waitingForPacket = false;
		refresh();
		return true;
	}
	
	@Override
	public void show(int slotSize, int margin) {
		entityViewListener.registerPacketListener(MMONetwork.PacketCraftList.class, this);
		this.slotSize = slotSize;
		this.margin = margin;
		
		int iconSize = slotSize;
		final V2d screenSize = getScreenSize();
		
		final Icon frameList = new Icon(ctx, new TextureInfo(OmegaPack.BIG_FRAME_H), V2d.V0, false);
		add(frameList);
		
		frameOut = new Icon(ctx, new TextureInfo(OmegaPack.BIG_FRAME_H), V2d.V0, false);
		add(frameOut);
		frameIn = new Icon(ctx, new TextureInfo(OmegaPack.BIG_FRAME_H), V2d.V0, false);
		add(frameIn);
		// Both detail frames are five slots wide and two high. Only the list frame changes shape
		// with orientation.
		frameOut.getSpriteModel().setRequestedSize(new V2d(slotSize*5, slotSize*2));
		frameIn.getSpriteModel().setRequestedSize(new V2d(slotSize*5, slotSize*2));

		if (isVertical()) {
			frameList.getSpriteModel().setRequestedSize(new V2d(slotSize*5, slotSize*2));
			frameList.setPosition(new V2d(screenSize.getX() / 2, screenSize.getY() - margin - slotSize*1.2));
			frameOut.setPosition(new V2d(screenSize.getX() / 2, screenSize.getY() - margin - slotSize*3.35));
			frameIn.setPosition(new V2d(screenSize.getX() / 2, screenSize.getY() - margin - slotSize*5.5));
		} else {
			frameList.getSpriteModel().setRequestedSize(new V2d(slotSize*2.5, slotSize*4.12));
			frameList.setPosition(new V2d(screenSize.getX() / 2 - slotSize * 2.6, screenSize.getY() - margin - slotSize*2.15));
			frameOut.setPosition(new V2d(screenSize.getX() / 2 + slotSize * 1.4, screenSize.getY() - margin - slotSize*1.1));
			frameIn.setPosition(new V2d(screenSize.getX() / 2 + slotSize * 1.4, screenSize.getY() - margin - slotSize*3.2));
		}
		
		// The frames are positioned before this check, so the layout exists even while no list has
		// arrived.
		if (waitingForPacket) {
			return;
		}
		int horizontal = 4;
		int vertical = isVertical() ? 4 : 2;
		
		if (craftedItems != null) {
			// pagesCount holds the last page index with four recipes per page. For 9 recipes,
			// ceil(9/4)=3, minus 1 gives 2, and the label shows 3 pages. An empty list gives -1,
			// which the label shows as 0.
			pagesCount = (int)(Math.ceil((float)craftedItems.size() / (horizontal * 1)) - 1);
		}
		
		super.show(slotSize, margin);
		
		// BUILD CATEGORY BUTTONS
		for (int i = 0; i < 12; i++) {
			// Twelve buttons. The selected category uses texture position i+16 and the others use
			// i.
			final Button b = new Button(ctx, new TextureInfo(OmegaPack.CRAFT_CATEGORIES,category==i?i+16:i), true);
			b.setSize(new V2d((int)(slotSize*0.36)));
			if (isVertical()) {
				b.setPosition(new V2d(-slotSize*2.2+i*slotSize*0.4, slotSize*0.7));
			} else {
				// In landscape the buttons form two rows of six. In portrait they form a single
				// row of twelve.
				if (i < 6) {
					b.setPosition(new V2d(-slotSize*1+i*slotSize*0.4, slotSize*1.75));
				} else {
					b.setPosition(new V2d(-slotSize*1+(i-6)*slotSize*0.4, slotSize*1.32));
				}
			}
			frameList.add(b);	
			b.setOnClickListener(new OnClickListener() {
				
				@Override
				public boolean onClick() {
					// selected categories use texture positions 16 and above
					int c = b.getSpriteModel().getTextureInfo().getPosition();
					// Only an unselected button (position below 16) acts. It resets both pages and
					// requests the new category's list, and the reply redraws the tab through
					// onReceivePacket.
					if (c < 16) {
						page = 0;
						ingredientsPage = 0;
						category = c;	
						entityViewListener.getClient().sendTCP(new MMONetwork.PacketOpenCraftV2(-category));
					}
					return true;
				}
			});
		}
		
		// BUILD ITEM LIST
		items.clear();
		itemToCrafted.clear();
		int column = 0;
		int counter = 0;
		int row = 0;
		if (craftedItems != null)
		for (int i = page * horizontal * 1; i < craftedItems.size(); i++) {
			final CraftedItem item = craftedItems.get(i);
			final Item realItem = itemManager.createItemById(item.id);
			
			final ItemView itemView = new ItemView(ctx, realItem, false);
			itemToCrafted.put(itemView, item);
			
			items.add(itemView);
			
			// column wraps at vertical (4 in portrait, 2 in landscape), giving one row of four or
			// a 2x2 grid. The portrait y ignores row.
			int x = (int)((isVertical()?-1.65:-0.54) * slotSize + column * slotSize * 1.1);
			int y = (int)(isVertical() ? slotSize*-0.15 : slotSize*0.25-slotSize*1.05*row);
	
			itemView.resize(new V2d(slotSize));
			itemView.setPosition(new V2d(x, y));
			itemView.setItemContainer(this);
			itemView.addBorder(new TextureInfo(RpgPack.ITEM_FRAME,1));
			
			frameList.add(itemView);
			
			column++;
			counter++;
			if (column == vertical) {
				column = 0;
				row++;
			}
			
			// Auto-selects the first recipe on the page so the detail frames are never empty once
			// recipes exist.
			if (i == page * horizontal * 1) {
				itemClicked(itemView);
			}
			
			if (counter == horizontal * 1) {
				break;
			}
		}
		V2d framePos = frameList.getSpriteModel().getPosition();
		if (isVertical()) {
			nextButton.setPosition(new V2d((int)(framePos.getX() + 2.3 * iconSize), framePos.getY() - slotSize*0.8));
			prevButton.setPosition(new V2d((int)(framePos.getX() - 2.3 * iconSize), framePos.getY() - slotSize*0.8));
		} else {
			nextButton.setPosition(new V2d((int)(framePos.getX() + 0.9 * iconSize), framePos.getY() - iconSize*1.8));
			prevButton.setPosition(new V2d((int)(framePos.getX() - 0.9 * iconSize), framePos.getY() - iconSize*1.8));
		}
		// The page label is 1-based, so page 0 of pagesCount 2 reads as 1 of 3.
		PageLabel pageLabel = new PageLabel(ctx, (int)(iconSize * 0.25), page+1, pagesCount+1, new V2d(0, isVertical() ? -slotSize*0.85 : -slotSize*1.85));
		frameList.add(pageLabel);
		
		prevButton.setSize(new V2d(slotSize/2));
		nextButton.setSize(new V2d(slotSize/2));
	}
	
	@Override
	public void itemClicked(ItemView item) {
		// First clears the borders of every listed recipe, then gives the clicked one the plain
		// ITEM_FRAME border, then adds variant 1 to every listed view, including the clicked one.
		for (int i = 0; i < items.size(); i++) {
			items.get(i).removeBorder();
		}

		item.addBorder(new TextureInfo(RpgPack.ITEM_FRAME));
		for (int i = 0; i < items.size(); i++) {
			items.get(i).addBorder(new TextureInfo(RpgPack.ITEM_FRAME,1));
		}
		
		// A newly selected recipe always starts at its first ingredient page.
		ingredientsPage = 0;
		
		openCraftItem(itemToCrafted.get(item));
	}
	
	private void openCraftItem(final CraftedItem craftedItem) {
		// Rebuilds both detail frames from scratch. The arrow buttons call this again with a
		// changed ingredientsPage, so nothing from the previous page is kept.
		frameIn.getContainedPlayables().clear();
		frameOut.getContainedPlayables().clear();
		int horizontalIng = 3;
		int counter = 0;
		// Ingredient ids, shown three per page from ingredientsPage * 3.
		ArrayList<Integer> ingr = new ArrayList<Integer>(craftedItem.elements.keySet());
		
		// Shows at most three ingredients, starting at ingredientsPage*3. Page 1 starts at the
		// fourth key.
		for (int i = ingredientsPage * horizontalIng * 1; i < ingr.size(); i++) {
			final int itemId = ingr.get(i);
			int neededCount = craftedItem.elements.get(itemId);
			
			// a negative count marks an ingredient that is not consumed
			boolean reuse = false;
			if (neededCount < 0) {
				neededCount = -neededCount;
				reuse = true;
			}
			
			ItemView itemView = new ItemView(ctx, itemManager.createItemById(itemId), false);
			
			int x = (int)(-1.8 * slotSize + counter * slotSize * 1.1);
			int y = 0;
	
			itemView.resize(new V2d(slotSize));
			itemView.setPosition(new V2d(x, y));
			itemView.setItemContainer(new ItemsContainer() {
				
				@Override
				public void itemClicked(ItemView item) {
					new ItemDescription(ctx, itemManager,item, true, true,true);
				}
			});
			// Counts backpack entries equal to the id, so each unit is one list entry. For a
			// backpack of [5,5,7] and id 5, count is 2.
			int count = Collections.frequency(backpack.getItems(), itemId);
			
			boolean enough = count >= neededCount ? true : false;
			
			// The border variant is 2 when there are too few, 3 when there are enough and the
			// ingredient is reused, and 1 when there are enough and it is consumed.
			itemView.addBorder(new TextureInfo(RpgPack.ITEM_FRAME,enough?(reuse?3:1):2));
			
			// The label reads owned over needed, for example 2/3.
			itemView.addLabel(new PageLabel(ctx, (int)(slotSize*0.25), count, neededCount, new V2d(0, -slotSize*0.75)));
			
			frameIn.add(itemView);
			
			
			counter++;
			if (counter == horizontalIng * 1) {
				break;
			}
		}
		
		// Arrows appear only when there are more than three ingredients. With 7 ingredients
		// lastPage is 6/3=2, next is shown on pages 0 and 1, and prev on pages 1 and 2.
		if (ingr.size() > horizontalIng) {
			Button next = new Button(ctx, new TextureInfo(RpgPack.ARROWS, 6), true);
			Button prev = new Button(ctx, new TextureInfo(RpgPack.ARROWS, 4), true);

			next.setSize(new V2d(slotSize/2));
			next.setPosition(new V2d(1.1*slotSize, -slotSize*0.4));
			int lastPage = (ingr.size() - 1) / horizontalIng;
			if (ingredientsPage < lastPage) {
				frameIn.add(next);
			}
			
			prev.setSize(new V2d(slotSize/2));
			prev.setPosition(new V2d(1.1*slotSize, slotSize*0.4));
			if (ingredientsPage > 0) {
				frameIn.add(prev);
			}
			
			next.setOnClickListener(new OnClickListener() {
				
				@Override
				public boolean onClick() {
					++ingredientsPage;
					openCraftItem(craftedItem);
					return true;
				}
			});
			prev.setOnClickListener(new OnClickListener() {
				
				@Override
				public boolean onClick() {
					--ingredientsPage;
					openCraftItem(craftedItem);
					return true;
				}
			});
		}
		
		TextLabel inputLabel = new TextLabel(ctx, new TextInfo(ctx.getNotificationsManager().getString("input"),(int)(slotSize*0.2), LogicGS.getDefaultFontColor(), LogicGS.getDefaultBoldFont(), TextAlign.LEFT));
		inputLabel.getSpriteModel().setPosition(new V2d(-2.3*slotSize, slotSize*0.9));
		frameIn.add(inputLabel);
		
		TextLabel chanceLabel = new TextLabel(ctx, new TextInfo(ctx.getNotificationsManager().getString("chance"),(int)(slotSize*0.2), LogicGS.getDefaultFontColor(), LogicGS.getDefaultFont(), TextAlign.LEFT));
		chanceLabel.getSpriteModel().setPosition(new V2d(1.3*slotSize, slotSize*1));
		// chance is in tenths of a percent. Values above 10 use integer division, so 255 shows 25%
		// and the half is dropped. Values of 10 or less keep a decimal, so 7 shows 0.7% and 10
		// shows 1.0%.
		String chance = craftedItem.chance > 10 ? String.valueOf(craftedItem.chance / 10) : String.valueOf((double)craftedItem.chance/10);
		TextLabel percentageLabel = new TextLabel(ctx, new TextInfo(chance+"%",(int)(slotSize*0.25), LogicGS.getDefaultFontColor(), LogicGS.getDefaultBoldFont(), TextAlign.LEFT));
		percentageLabel.getSpriteModel().setPosition(new V2d(1.3*slotSize, slotSize*0.8));
		frameIn.add(percentageLabel);
		
		Button craftButton = new Button(ctx, new TextureInfo(RpgPack.FRAMES, 2), true);
		craftButton.setSize(new V2d(slotSize));
		craftButton.setPosition(new V2d(1.8*slotSize, -slotSize/4));
		frameIn.add(craftButton);
		craftButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public boolean onClick() {
				// The request is sent only when the local check passes, using the player's level.
				// It carries the recipe id and the recipe's position in the current list.
				if (CheckCrafting.canCraft(ctx, itemManager, backpack.getItems(), craftedItem,entityViewListener.getLevel())) {
					entityViewListener.getClient().sendTCP(new MMONetwork.PacketCraftItemV2(craftedItem.id, craftedItems.indexOf(craftedItem)));
				}
				return true;
			}
		});
		
		// OUT
		TextLabel outputLabel = new TextLabel(ctx, new TextInfo(ctx.getNotificationsManager().getString("output"),(int)(slotSize*0.2), LogicGS.getDefaultFontColor(), LogicGS.getDefaultBoldFont(), TextAlign.LEFT));
		outputLabel.getSpriteModel().setPosition(new V2d(-2.3*slotSize, slotSize*0.9));
		frameOut.add(outputLabel);
		
		ItemView itemView = new ItemView(ctx, itemManager.createItemById(craftedItem.id), false);
		
		itemView.resize(new V2d(slotSize));
		itemView.setPosition(new V2d((int)(-1.8*slotSize), 0));
		itemView.addBorder(new TextureInfo(RpgPack.ITEM_FRAME,1));
		
		frameOut.add(itemView);
		
		Item item = itemManager.createItemById(craftedItem.id);
		
		// Wraps the result's name at 20 so it fits beside the icon. The line spacing is tightened
		// below to 0.8.
		String name = LogicHelper.wrapText(ctx, 20, item.getName());
		
		TextInfo ti = new TextInfo(name, (int)(slotSize*0.25), LogicGS.getDefaultFontColor(), LogicGS.getDefaultBoldFont(), TextAlign.LEFT);
		ti.setSpaceBetweenLines(0.8F);
		
		TextLabel nameLabel = new TextLabel(ctx, ti);
		nameLabel.getSpriteModel().setPosition(new V2d(-0.7*slotSize, slotSize*1));
		frameOut.add(nameLabel);
		
		String lang = ctx.getFilesManager().readSetting("language", "");
		LogicGS.getLocale(lang);
		LogicGS.wideCharacters(lang);
		
		ArrayList<TextLabel> itemDescriptions = new ArrayList<TextLabel>();
		int column = 0;
		int line = 0;
				
		// Creates eight empty labels in two columns of four lines. ItemDescription.addDescription
		// fills them from the item, and each one is then added to frameOut.
		for (int i = 0; i < 8; i++) {
			V2d pos = new V2d(-1.2 * slotSize + slotSize * 1.8 * column, slotSize*0.4 - slotSize * 0.3 * line);
			
			TextInfo txi = new TextInfo("",(int)(slotSize*0.2), LogicGS.getDefaultFontColor(), LogicGS.getDefaultFont());
			txi.setScaleX(0.9F); 
			TextLabel label = new TextLabel(ctx, txi);
			itemDescriptions.add(label);
			label.getSpriteModel().setPosition(pos);
			
			line++;
			if (line == 4) {
					line = 0;
					column++;
			}
		}
		
		ItemDescription.addDescription(ctx, itemManager,itemDescriptions, item, true, true, true);
				
		for (int i = 0; i < itemDescriptions.size(); i++) {
			frameOut.add(itemDescriptions.get(i));
		}
	}
}
