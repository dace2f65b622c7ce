/*
 * Shows the backpack tab as pages of 20 item slots, with a gold counter, page arrows and a detail
 * frame for the selected item. show() builds the grid, the frames and one ItemView per item on the
 * current page, then selects the first item. itemClicked() fills the detail frame and adds action
 * buttons (put on, use, drop, look, scavenge). Each action edits the local Backpack lists, sends a
 * packet through the client, then removes views and rebuilds the tab with refresh() when more than
 * one page of items remains. The frames exist only after show(), so itemClicked(), hideItemFrame()
 * and the actions depend on it running first.
 */
package com.solsadex.game.model.ui.impl;

import com.belteza.mmo.network.MMONetwork;
import com.pelnonor.commons.Backpack;
import com.pelnonor.commons.GoldCounter;
import com.pelnonor.commons.Gravepack;
import com.pelnonor.commons.ItemDescription;
import com.pelnonor.commons.ItemView;
import com.pelnonor.commons.ItemsContainer;
import com.pelnonor.commons.RpgPack;
import com.pelnonor.logic.Item;
import com.pelnonor.logic.ItemHelper;
import com.pelnonor.logic.ItemManager;
import com.pelnonor.logic.ItemParam;
import com.pelnonor.logic.ItemType;
import com.pelnonor.logic.LogicGS;
import com.pelnonor.logic.LogicHelper;
import com.solsadex.game.EntityViewListener;
import com.solsadex.game.GameContext;
import com.solsadex.game.UIHelper;
import com.solsadex.game.alpha.AlphaPack;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.FontType;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.OnClickListener;
import com.solsadex.game.model.ui.TextButton;
import com.solsadex.game.model.ui.TextLabel;
import com.solsadex.game.omega.OmegaCategory;
import com.solsadex.game.omega.OmegaPack;
import com.solsadex.game.util.TextUtil;
import com.fenrivo.mmo.common.util.V2d;
import com.fenrivo.mmo.client.view.texture.TextAlign;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;
import java.util.Locale;

public class BackpackContent extends TabContent implements ItemsContainer
{
	/**
	 * Static, so every instance shares the current page and it survives each rebuild; show()
	 * resets it to 0 when it points past the last page.
	 */
	private static int page;

	/**
	 * Views for the current page, plus any view that wearItem() puts back into the grid;
	 * itemClicked() clears the borders of all of them.
	 */
	private ArrayList<ItemView> items = new ArrayList<ItemView>();
	/**
	 * Buttons added for the selected item; hideActionButtons() takes them off the user layer and
	 * empties the list.
	 */
	private ArrayList<Button> actionButtons = new ArrayList<Button>();
	private Icon buttonsFrame;
	private Icon itemFrame;
	private GoldCounter goldLabel;
	private ItemManager itemManager;
	private Backpack backpack;
	private EntityViewListener entityViewListener;
	private Gravepack gravepack;

	public BackpackContent(GameContext ctx,
						   ItemManager itemManager,
						   Backpack backpack,
						   EntityViewListener entityViewListener,
						   Gravepack gravepack)
	{
		super(ctx);
		this.itemManager = itemManager;
		this.backpack = backpack;
		this.entityViewListener = entityViewListener;
		this.gravepack = gravepack;
	}

	@Override
	public void show(int slotSize, int margin)
	{
		super.show(slotSize, margin);
		// The art is drawn for 64 px slots, so slotSize 48 gives a scale of 0.75.
		double scale = (double)slotSize / 64;

		// Only the Java list is emptied here; it is refilled below with the views for the current
		// page.
		items.clear();
		// each page holds 20 items (5 per row); rounded up, so a partly filled last page counts
		int pagesCount = (backpack.getCapacity() + 19) / 20;
		// Capacity 0 gives 0 pages; page stays 0 and both arrows do nothing.
		if (page >= pagesCount)
			page = 0;
		Icon backpackGrid = new Icon(ctx, new TextureInfo(OmegaPack.BACKPACK_GRID), V2d.V0, false);
		backpackGrid.getSpriteModel().scale(scale);
		itemFrame = new Icon(ctx, new TextureInfo(OmegaPack.FRAME), V2d.V0, false);
		itemFrame.getSpriteModel().scale(scale);
		buttonsFrame = new Icon(ctx, new TextureInfo(OmegaPack.FRAME), V2d.V0, false);
		buttonsFrame.getSpriteModel().scale(scale);

		V2d screenSize = getScreenSize();
		if (isVertical())
		{
			// Portrait layout: the grid is centred horizontally, and the two frames sit side by
			// side below it, 1.27 slots left and right of centre.
			backpackGrid.setPosition(new V2d(screenSize.getX() / 2, (int)(screenSize.getY() - margin - slotSize * 3.9)));
			itemFrame.setPosition(new V2d((int)(screenSize.getX() / 2 - slotSize * 1.27), (int)(screenSize.getY() - margin - slotSize * 0.94)));
			buttonsFrame.setPosition(new V2d((int)(screenSize.getX() / 2 + slotSize * 1.27), (int)(screenSize.getY() - margin - slotSize * 0.94)));
		}
		else
		{
			// Landscape layout: the grid sits 1.3 slots right of centre, and both frames are
			// stacked 3.9 slots to its left.
			backpackGrid.setPosition(new V2d((int)(screenSize.getX() / 2 + slotSize * 1.3), (int)(screenSize.getY() - margin - slotSize * 2.1)));
			V2d bpos = backpackGrid.getSpriteModel().getPosition();
			itemFrame.setPosition(new V2d((int)(bpos.getX() - slotSize * 3.9), (int)(bpos.getY() + slotSize * 1.18)));
			buttonsFrame.setPosition(new V2d((int)(bpos.getX() - slotSize * 3.9), (int)(bpos.getY() - slotSize * 0.6)));

		}

		V2d bpos = backpackGrid.getSpriteModel().getPosition();
		// This is the anchor of slot 0 on the page; each later column and row is offset from it.
		V2d firstPos = new V2d((int)(bpos.getX() - 1.965 * slotSize), (int)(bpos.getY() + 1.48 * slotSize));

		add(itemFrame);
		add(buttonsFrame);
		add(backpackGrid);

		// Covers indexes page*20 up to (page+1)*20-1, cut off at the item count. For example, with
		// 27 items page 1 shows indexes 20..26, and index 26 has offset 6, which lands at column
		// 1, row 1.
		for (int i = page * 20; i < backpack.getItems().size() && i < (page + 1) * 20; i ++)
		{
			int x = (i - page * 20) % 5;
			int y = (i - page * 20)  / 5;
			ItemView itemView = new ItemView(ctx, itemManager.createItemById(backpack.getItems().get(i)), false);
			itemView.resize(new V2d(slotSize));
			// The pitch is 0.985 slot in both directions, which is 63 px per step when slotSize is
			// 64. Rows step by negative y.
			itemView.setPosition(V2d.add(firstPos, (int)(x * slotSize * 0.985), (int)(-y * slotSize * 0.985)));
			add(itemView);
			// Registers this object as the ItemsContainer whose itemClicked() callback belongs to
			// the view.
			itemView.setItemContainer(this);
			items.add(itemView);
		}
		goldLabel = new GoldCounter(ctx, backpack.getGold(), (int)(slotSize * 0.3), false, FontType.OMEGA_BOLD);
		if (isVertical())
		{
			goldLabel.getSpriteModel().setPosition(V2d.add(backpackGrid.getSpriteModel().getPosition(), (int)(-2.3 * slotSize), (int)(-2.3 * slotSize)));
			// The alpha build adds a further offset of (0.4, -0.2) slot to the gold counter.
			if (LogicGS.isAlpha())
				goldLabel.getSpriteModel().getPosition().add(new V2d(slotSize * 0.4, -slotSize * 0.2));
		}
		else
			goldLabel.getSpriteModel().setPosition(V2d.add(backpackGrid.getSpriteModel().getPosition(), (int)(-5.0 * slotSize), (int)(-1.8 * slotSize)));

		add(goldLabel);

		Button prevPage , nextPage;
		if (LogicGS.isAlpha()){
			prevPage = new Button(ctx, new TextureInfo(AlphaPack.SMALL_BUTTONS, 0));
			nextPage = new Button(ctx, new TextureInfo(AlphaPack.SMALL_BUTTONS, 1));
		}
		else{
			prevPage = new Button(ctx, new TextureInfo(RpgPack.ARROWS, 11));
			nextPage = new Button(ctx, new TextureInfo(RpgPack.ARROWS, 9));
		}
		nextPage.getSpriteModel().setRequestedSize(new V2d((int)(slotSize * 0.4)));
		prevPage.getSpriteModel().setRequestedSize(new V2d((int)(slotSize * 0.4)));


		// nextPage is the anchor for the page controls. The label sits 0.48 slot to its left, and
		// prevPage sits one full slot to its left.
		if (isVertical())
			nextPage.setPosition(V2d.add(backpackGrid.getSpriteModel().getPosition(), (int)(2.3 * slotSize), (int)(-2.3 * slotSize)));
		else
			nextPage.setPosition(V2d.add(goldLabel.getSpriteModel().getPosition(), (int)(2.3 * slotSize), 0));
		// Receives the page number 1-based, so page 0 of 3 pages is passed as 1 and 3.
		PageLabel pageLabel = new PageLabel(ctx, (int)(slotSize * 0.3), page + 1, pagesCount, V2d.add(nextPage.getSpriteModel().getPosition(), (int)(-slotSize * 0.48), (int)(-slotSize * 0.0)));

		prevPage.setPosition(V2d.add(nextPage.getSpriteModel().getPosition(), -slotSize, 0));
		add(prevPage);
		add(pageLabel);
		add(nextPage);
		// Refreshes even when already on the first page, in which case the tab is rebuilt
		// unchanged.
		prevPage.setOnClickListener(new OnClickListener()
		{
			@Override
			public boolean onClick()
			{
				if (page > 0)
					page --;
				refresh();
				return true;
			}
		});
		nextPage.setOnClickListener(new OnClickListener()
		{
			@Override
			public boolean onClick()
			{
				// pagesCount was captured when show() ran, so a change in capacity only takes
				// effect after the next show().
				if (page + 1 < pagesCount)
					page ++;
				refresh();
				return true;
			}
		});

		// Selecting the first item at once fills the detail frame and its buttons. An empty page
		// leaves both blank.
		if (items.size() > 0)
			itemClicked(items.get(0));
	}

	private String createGoldText()
	{
		return "\u00a9" + String.valueOf(isVertical() ? backpack.getGold() : LogicHelper.roundValue(backpack.getGold()));
	}

	private void removeItemView(ItemView item)
	{
		int itemId = item.getItem().getId();
		// Boxing the id calls List.remove(Object), which drops the first element equal to the id.
		// Passing the raw int would remove by index instead.
		backpack.getItems().remove(new Integer(itemId));
		backpack.increaseFreeSpace();
		items.remove(item);
		ctx.getLayerManager().getUserLayer().remove(item);
		hideActionButtons();
		hideItemFrame();
		// The condition holds when at least 20 items are left, so the pages are rebuilt and later
		// items shift forward. With fewer items the view is simply removed and its slot stays
		// empty until the next show().
		if (backpack.getItems().size() + 1 > 20)
			refresh();
	}

	@Override
	public void itemClicked(ItemView item)
	{
		// Only the clicked view ends up with a border.
		for (int i = 0; i < items.size(); i ++)
			items.get(i).removeBorder();

		item.addBorder(new TextureInfo(RpgPack.ITEM_FRAME));
		hideItemFrame();
		hideActionButtons();
		// The language setting is read on every click; an empty string is the default passed to
		// getLocale.
		String lang = ctx.getFilesManager().readSetting("language", "");
		Locale locale = LogicGS.getLocale(lang);

		String wrapName = TextUtil.wrapText(item.getItem().getName(), 20, locale);

		TextLabel nameLabel = new TextLabel(ctx, new TextInfo(wrapName, (int)(slotSize * 0.18), LogicGS.getDefaultFontColor(), LogicGS.getDefaultBoldFont(), TextAlign.LEFT), V2d.V0);
		nameLabel.getSpriteModel().setContainsRelativePositioning(true);
		nameLabel.getSpriteModel().setPosition(new V2d(-slotSize * 1.1, (int)(slotSize * 0.8)));
		nameLabel.getSpriteModel().getTextInfo().setSpaceBetweenLines(0.8f);

		ArrayList<TextLabel> itemDescriptions = new ArrayList<>();
		// Five blank lines spaced 0.21 slot apart. addDescription fills them and returns how many
		// it used, and only that many are attached to the frame.
		for (int i = 0; i < 5; i ++)
		{
			TextLabel label = new TextLabel(ctx, new TextInfo("", (int)(slotSize * 0.17), LogicGS.getDefaultFontColor(), LogicGS.getDefaultFont()));
			itemDescriptions.add(label);
			label.getSpriteModel().setPosition(new V2d(-slotSize * 1.1, (int)(slotSize * 0.36 - slotSize * i * 0.21)));
		}
		int paramsCount = ItemDescription.addDescription(ctx, itemManager, itemDescriptions, item.getItem(), true, true, true);
		// With no parameters to list, the free-text description is shown instead. It is wrapped at
		// 13 columns for wide-character languages and 26 otherwise.
		if (paramsCount == 0)
		{
			int wrapDescription;
			if (LogicGS.wideCharacters(lang))
				wrapDescription = 13;
			else
				wrapDescription = 26;

			String wrapDesc = TextUtil.wrapText(item.getItem().getDescription(), wrapDescription, locale);

			String[] lines = wrapDesc.split("\n");
			String trimmedText = "";
			for (int i = 0; i < lines.length && i < 6; i ++)
			{
				if (i == 5 && lines.length > 6)
					trimmedText += "[...]";
				else
					trimmedText += lines[i] + "\n";
			}
			TextInfo ti = new TextInfo(trimmedText, (int)(slotSize * 0.17), LogicGS.getDefaultFontColor(), LogicGS.getDefaultFont(), TextAlign.LEFT);
			ti.setSpaceBetweenLines(0.8f);
			TextLabel descLabel = new TextLabel(ctx, ti, V2d.V0);
			descLabel.getSpriteModel().setContainsRelativePositioning(true);
			descLabel.getSpriteModel().setPosition(new V2d((int)(-slotSize * 1.1), (int)(slotSize * 0.36)));
			itemFrame.add(descLabel);
		}
		else
		{
			for (int i = 0; i < paramsCount; i ++)
				itemFrame.add(itemDescriptions.get(i));
		}
		// This copy is passed to the Look dialog, and the scavenge listener reads its item id.
		final ItemView itemView = new ItemView(ctx, item.getItem(), false);
		itemView.resize(new V2d(slotSize));
		itemView.setPosition(new V2d((int)(-slotSize * 0.8), -slotSize / 4));
		// Wearable items within the level requirement get put-on buttons. Because of the else-if,
		// such an item never gets a Use button here, even if canUseItem() is true.
		if (isValidItem(item.getItem()))
		{
			// Weapons use the first-weapon texture for this button; other wearables use the plain
			// put-on texture.
			final Button putOn = new Button(ctx, new TextureInfo(OmegaPack.BUTTONS, item.getItem().getType() == ItemType.WEAPON ? OmegaCategory.PUT_ON_WEAPON1 : OmegaCategory.PUT_ON));
			putOn.setSize(new V2d((int)(slotSize * 0.5)));
			putOn.setPosition(V2d.add(buttonsFrame.getSpriteModel().getPosition(), (int)(-slotSize * 0.8), (int)(slotSize * -0.35)));
			actionButtons.add(putOn);
			add(putOn);
			if (item.getItem().getType() == ItemType.WEAPON)
			{
				final Button putOn2 = new Button(ctx, new TextureInfo(OmegaPack.BUTTONS, OmegaCategory.PUT_ON_WEAPON2));
				putOn2.setSize(new V2d((int)(slotSize * 0.5)));
				putOn2.setPosition(V2d.add(buttonsFrame.getSpriteModel().getPosition(), (int)(-slotSize * 0.0), (int)(slotSize * -0.35)));
				actionButtons.add(putOn2);
				add(putOn2);
				putOn2.setOnClickListener(new OnClickListener()
				{
					@Override
					public boolean onClick()
					{
						wearItem(item, true);
						return true;
					}
				});
			}
			putOn.setOnClickListener(new OnClickListener()
			{
				@Override
				public boolean onClick()
				{
					wearItem(item, false);
					return true;
				}
			});
		}
		else if (canUseItem(item))
		{
			// The texture index is the CAN_USE value plus 10, for example 3 gives 13. An item
			// without CAN_USE gets 11, the same as a CAN_USE value of 1.
			int useIndex = item.getItem().hasParam(ItemParam.CAN_USE) ? (item.getItem().getParam(ItemParam.CAN_USE) + 10) : 11;
			final Button use = new Button(ctx, new TextureInfo(OmegaPack.BUTTONS, useIndex));
			use.setSize(new V2d((int)(slotSize * 0.5)));
			use.setPosition(V2d.add(buttonsFrame.getSpriteModel().getPosition(), (int)(-slotSize * 0.8), (int)(slotSize * -0.35)));
			actionButtons.add(use);
			add(use);
			use.setOnClickListener(new OnClickListener()
			{
				@Override
				public boolean onClick()
				{
					int itemId = item.getItem().getId();
					entityViewListener.getClient().sendTCP(new MMONetwork.PacketUseItem(itemId));
					// The view is removed locally right after the packet is sent, without waiting
					// for a reply.
					removeItemView(item);
					return true;
				}
			});
		}
		// Quest items cannot be dropped.
		if (item.getItem().getType() != ItemType.QUEST)
		{
			Button drop = new Button(ctx, new TextureInfo(OmegaPack.BUTTONS, OmegaCategory.DROP));
			drop.setSize(new V2d((int)(slotSize * 0.5)));
			drop.setPosition(V2d.add(buttonsFrame.getSpriteModel().getPosition(), (int)(-slotSize * 0.8), (int)(slotSize * 0.35)));
			actionButtons.add(drop);
			add(drop);
			drop.setOnClickListener(new OnClickListener()
			{
				@Override
				public boolean onClick()
				{
					int itemId = item.getItem().getId();
					entityViewListener.getClient().sendTCP(new MMONetwork.PacketDropItem(itemId));
					// A dropped item id is also recorded in the gravepack.
					gravepack.addItem(itemId);
					removeItemView(item);
					return true;
				}
			});
		}

		Button look = new Button(ctx, new TextureInfo(OmegaPack.BUTTONS, OmegaCategory.LOOK));
		look.setSize(new V2d((int)(slotSize * 0.5)));
		look.setPosition(V2d.add(buttonsFrame.getSpriteModel().getPosition(), -slotSize * 0, (int)(slotSize * 0.35)));
		actionButtons.add(look);
		add(look);
		look.setOnClickListener(new OnClickListener()
		{
			@Override
			public boolean onClick()
			{
				// Opens a full description dialog. Only usable items get a Use button in it, and
				// that button repeats the use action and then closes the dialog.
				final ItemDescription itemDesc = new ItemDescription(ctx, itemManager, itemView, true, true, true);
				if (canUseItem(item))
				{
					Button useButton = new TextButton(ctx, new TextureInfo(RpgPack.TEXT_BUTTONS, 0),
							new TextInfo(ctx.getNotificationsManager().getString("use"), UIHelper.getIconSize().getX() / 3, 0xff000000, LogicGS.getDefaultBoldFont()));
					itemDesc.addButton(useButton, 1);
					useButton.setOnClickListener(new OnClickListener()
					{
						@Override
						public boolean onClick()
						{
							int itemId = item.getItem().getId();
							entityViewListener.getClient().sendTCP(new MMONetwork.PacketUseItem(itemId));
							removeItemView(item);
							itemDesc.close();
							return true;
						}
					});
				}
				return true;
			}
		});

		Button scavenge = new Button(ctx, new TextureInfo(OmegaPack.BUTTONS, OmegaCategory.SCAVENGE));
		scavenge.setSize(new V2d((int)(slotSize * 0.5)));
		scavenge.setPosition(V2d.add(buttonsFrame.getSpriteModel().getPosition(), (int)(slotSize * 0.8), (int)(slotSize * 0.35)));
		actionButtons.add(scavenge);
		add(scavenge);
		scavenge.setOnClickListener(new OnClickListener()
		{
			@Override
			public boolean onClick()
			{
				// Only sends the request; the backpack and its views are left unchanged here.
				entityViewListener.getClient().sendTCP(new MMONetwork.PacketScavengeItem(itemView.getItem().getId()));

				return true;
			}
		});

		// The name label is attached last, after the description lines.
		itemFrame.add(nameLabel);
	}

	private boolean canUseItem(ItemView item)
	{
		// An item counts as usable if it is a potion or carries any one of these params.
		return item.getItem().getType() == ItemType.POTION ||
				item.getItem().hasParam(ItemParam.THIRST) ||
				item.getItem().hasParam(ItemParam.HUNGER) ||
				item.getItem().hasParam(ItemParam.RAD) ||
				item.getItem().hasParam(ItemParam.SICK) ||
				item.getItem().hasParam(ItemParam.CAN_USE);
	}

	/**
	 * Equips the item in the main slot of its type, or in the second weapon slot when secondWeapon
	 * is true. Any item already there goes back into the backpack at the same grid position, and a
	 * take-off packet is sent before the put-on packet. With no previous item, the backpack gains
	 * one free slot.
	 */
	protected void wearItem(ItemView item, boolean secondWeapon)
	{
		int itemId = item.getItem().getId();
		backpack.getItems().remove(new Integer(itemId));

		// Only the main weapon slot notifies the listener of a weapon change.
		if (item.getItem().getType() == ItemType.WEAPON && !secondWeapon)
			entityViewListener.onChangeWeapon(item.getItem().getId());

		Item previousItem = null;
		if (!secondWeapon)
		{
			// Picks the first worn item whose type matches; its Item is built from the id to read
			// the type.
			for (int i = 0; i < backpack.getUnitItems().size(); i ++)
			{
				Item it = itemManager.createItemById(backpack.getUnitItems().get(i));
				if (it.getType() == item.getItem().getType())
				{
					previousItem = it;
					break;
				}
			}
		}
		else
		{
			// A second weapon of -1 means the slot is empty.
			if (backpack.getSecondWeapon() != -1)
				previousItem = itemManager.createItemById(backpack.getSecondWeapon());
		}
		if (previousItem == null)
			backpack.increaseFreeSpace();
		else
		{
			if (secondWeapon)
				backpack.setSecondWeapon(-1);
			else
				backpack.getUnitItems().remove(new Integer(previousItem.getId()));
			ItemView itemView = new ItemView(ctx, previousItem, false);
			itemView.resize(new V2d(slotSize));
			// The displaced item takes the grid position of the item being equipped.
			itemView.setPosition(item.getSpriteModel().getPosition());
			add(itemView);
			itemView.setItemContainer(this);
			items.add(itemView);
			backpack.getItems().add(previousItem.getId());
			if (secondWeapon)
				entityViewListener.getClient().sendTCP(new MMONetwork.PacketTakeOffSecondWeapon(previousItem.getId()));
			else
				entityViewListener.getClient().sendTCP(new MMONetwork.PacketTakeOffItem(previousItem.getId()));
		}
		items.remove(item);
		ctx.getLayerManager().getUserLayer().remove(item);
		if (!secondWeapon)
		{
			backpack.getUnitItems().add(item.getItem().getId());
			entityViewListener.getClient().sendTCP(new MMONetwork.PacketPutOnItem(itemId));
		}
		else
		{
			backpack.setSecondWeapon(itemId);
			entityViewListener.getClient().sendTCP(new MMONetwork.PacketPutOnSecondWeapon(itemId));
		}
		hideActionButtons();
		hideItemFrame();
		// As in removeItemView(), the pages are rebuilt only while at least 20 items remain.
		if (backpack.getItems().size() + 1 > 20)
			refresh();
	}

	private void hideItemFrame()
	{
		// Detaches the name and description labels that itemClicked() attached to the frame.
		itemFrame.getContainedPlayables().clear();
	}

	public boolean isValidItem(Item item)
	{
		// Both conditions are required: the type must be wearable, and the item must meet the
		// level requirement for the listener's current level.
		return item.getType().canWearIt() && ItemHelper.checkLevelRequirement(item, entityViewListener.getLevel());
	}

	private void hideActionButtons()
	{
		// Each button is taken off the user layer before the list is cleared, so no button is left
		// on screen.
		for (int i = 0; i < actionButtons.size(); i ++)
			ctx.getLayerManager().getUserLayer().remove(actionButtons.get(i));
		actionButtons.clear();
	}
}
