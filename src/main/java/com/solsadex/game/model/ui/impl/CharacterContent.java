/*
 * Builds and runs the character tab: a framed panel with the hero portrait, login, level, XP bar,
 * five base attributes, nine derived parameters and eight equipment slots filled from the
 * backpack. show lays everything out for portrait or landscape screens, calls updateParameters to
 * fill in the texts, then places an item view into each slot chosen by getUnitItemPosition.
 * Clicking an equipped item reaches itemClicked through the ItemsContainer callback. That method
 * highlights the slot and shows take-off, drop and look buttons, whose handlers update the
 * backpack or gravepack, send packets through the client and put back the empty-slot shadow. The
 * index-aligned lists params, values, labels and itemSlots, and the anchor firstPos, are filled by
 * show, so show has to run before updateParameters or itemClicked.
 */
package com.solsadex.game.model.ui.impl;

import com.belteza.mmo.network.MMONetwork;
import com.pelnonor.commons.Backpack;
import com.pelnonor.commons.Gravepack;
import com.pelnonor.commons.ItemDescription;
import com.pelnonor.commons.ItemView;
import com.pelnonor.commons.ItemsContainer;
import com.pelnonor.commons.RpgPack;
import com.pelnonor.commons.SimpleProgressBar;
import com.pelnonor.logic.ItemManager;
import com.pelnonor.logic.ItemType;
import com.pelnonor.logic.LogicGS;
import com.pelnonor.logic.UnitStateDefinitions;
import com.solsadex.game.EntityViewListener;
import com.solsadex.game.GameContext;
import com.solsadex.game.LevelPointsPopup;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.OnClickListener;
import com.solsadex.game.model.ui.TextLabel;
import com.solsadex.game.omega.OmegaCategory;
import com.solsadex.game.omega.OmegaPack;
import com.fenrivo.mmo.common.util.V2d;
import com.solsadex.game.view.texture.Direction;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CharacterContent extends TabContent implements ItemsContainer {

	private TextLabel xpLabel;
	private TextLabel levelLabel;
	private SimpleProgressBar xpProgressBar;
	/**
	 * Buttons currently shown for the clicked item; hideActionButtons takes them off the user
	 * layer and empties the list.
	 */
	private ArrayList<Button> actionButtons = new ArrayList<>();
	/**
	 * Eight slot frames, indexed 0 to 7 by getUnitItemPosition, with index 4 used for the second
	 * weapon.
	 */
	private ArrayList<Icon> itemSlots = new ArrayList<>();
	/**
	 * params and values are parallel five-entry lists (name label and number label per base
	 * attribute); labels holds one entry per attributesNames key.
	 */
	private ArrayList<TextLabel> params = new ArrayList<>();
	private ArrayList<TextLabel> values = new ArrayList<>();
	private ArrayList<TextLabel> labels = new ArrayList<>();
	private LevelPointsPopup levelPointsPopup;

	/**
	 * Keys looked up in the notifications manager; position i is paired with
	 * backpack.getParameters().get(i), and the layout loop in show places exactly nine labels.
	 */
	private List<String> attributesNames = Arrays.asList(
			"hp_param",
			"armor_param", 
			"aiming_atr",
			"dodge_atr", 
			"speed_param",
			"heal",
			"critic_chance_atr",
			"critic_damage_atr",
			"critic_resist_atr");
	
	private EntityViewListener entityViewListener;
	/**
	 * View of the second weapon, compared by identity in itemClicked so that it maps to slot 4
	 * rather than to a slot chosen by item type.
	 */
	private ItemView secondItemView;
	/**
	 * Anchor derived in show from the frame position; the item slots and the action buttons are
	 * placed as offsets from it.
	 */
	private V2d firstPos;
	private Backpack backpack;
	private ItemManager itemManager;
	private Gravepack gravepack;
	
	public CharacterContent(GameContext ctx, EntityViewListener entityViewListener, Backpack backpack, ItemManager itemManager, Gravepack gravepack) {
		super(ctx);
		this.entityViewListener = entityViewListener;
		this.backpack = backpack;
		this.itemManager = itemManager;
		this.gravepack = gravepack;
	}

	/**
	 * Shared label style: font size slotSize/5 (integer division, so 64 gives 12) and a fixed
	 * colour. The sprite is marked for relative positioning like the other children that show adds
	 * to characterView.
	 */
	private TextLabel createLabel(String labelStr) {
		TextInfo ti = new TextInfo(labelStr, slotSize/5, -9397678, LogicGS.getDefaultFont());
		TextLabel label = new TextLabel(ctx, ti, V2d.V0);
		label.getSpriteModel().setContainsRelativePositioning(true);
		return label;
	}
	
	private void updateParameters() {
		String levelStr = ctx.getNotificationsManager().getString("level") + ": ";
		levelLabel.setText(levelStr + String.valueOf(entityViewListener.getLevel()));
		String xpStr = ctx.getNotificationsManager().getString("xp");
		xpLabel.setText(xpStr + ": " + backpack.getXp());
		// Percentage of the level bar, multiplied before dividing so the integer result is not
		// truncated to 0; for example xp 250 of xpLevel 1000 gives 25000/1000 = 25.
		int progress = (backpack.getXp()*100)/backpack.getXpLevel();
		xpProgressBar.setProgress(progress);
		// Entry i of getAtributes() goes to value label i, so the attribute order must match the
		// five names created in show.
		for (int i=0; i<values.size(); i++) {
			values.get(i).setText(String.valueOf(backpack.getAtributes().get(i)));
		}
		for (int i=0; i<attributesNames.size(); i++) {
			String str = ctx.getNotificationsManager().getString(attributesNames.get(i)).toUpperCase();
			// A localized text with a %1 placeholder gets the value substituted in place;
			// otherwise the value is appended after a space. For example "HP %1" with 120 becomes
			// "hp 120" once lowercased.
			if (str.contains("%1")) {
				str = str.replace("%1", String.valueOf(backpack.getParameters().get(i)));
			} else {
				str += " " + String.valueOf(backpack.getParameters().get(i));
			}
			str = str.toLowerCase();
			labels.get(i).setText(str);
		}
	}

	@Override
	public void show(int slotSize, int margin) {
		super.show(slotSize, margin);

		// Sprites are sized for a 64-pixel slot, so a slotSize of 96 scales them by 1.5.
		double scale = (double)slotSize/64d;
		boolean vertical = isVertical();
		V2d screenSize = getScreenSize();

		Icon frame = new Icon(ctx, new TextureInfo(vertical ? OmegaPack.BIG_FRAME_V : OmegaPack.BIG_FRAME_H), V2d.V0, false);
		frame.getSpriteModel().scale(scale);
		
		Icon characterView = new Icon(ctx, new TextureInfo(vertical ? OmegaPack.CHARACTER_V : OmegaPack.CHARACTER_H), V2d.V0, false);
		characterView.getSpriteModel().scale(scale);
		
		int loginLabelSize = slotSize/4;
		
		xpProgressBar = new SimpleProgressBar(ctx, 100, 3);
		TextLabel loginLabel = new TextLabel(ctx, new TextInfo(backpack.getUserLogin(), loginLabelSize, LogicGS.getDefaultFontColor(),
				LogicGS.getDefaultFont()), V2d.V0);
		loginLabel.getSpriteModel().setContainsRelativePositioning(true);
		
		levelLabel = createLabel("");
		xpLabel = createLabel("");
		// show may run more than once; clearing the lists keeps their indexes aligned with the new
		// labels that updateParameters writes into.
		params.clear();
		values.clear();
		labels.clear();
		
		for (String param : Arrays.asList("strength","agility","endurance","perception","intelligence")) {
			String lab = ctx.getNotificationsManager().getString(param);
			// In portrait mode a name longer than 12 characters is cut to its first 10 plus a dot,
			// so a 13-character name becomes 11 characters.
			if (vertical && lab.length()>12) {
				lab = lab.substring(0, 10) + ".";
			}
			String str = lab + ": ";
			params.add(createLabel(str));
			values.add(createLabel(""));
		}
		
		for (int i=0; i<attributesNames.size(); i++) {
			TextLabel lab = createLabel("");
			// Narrows the nine parameter labels horizontally so that two columns fit.
			lab.getSpriteModel().getTextInfo().setScaleX(0.9f);
			labels.add(lab);
		}
		
		Icon heroView = new Icon(ctx, entityViewListener.getHero().getTextureInfo(UnitStateDefinitions.STOP, Direction.SW), V2d.V0, false);
		heroView.getSpriteModel().setContainsRelativePositioning(true);
		
		V2d labelsStartPos;
		// frame and characterView share a centre; the positions of the labels and the portrait
		// below are offsets relative to characterView.
		if (vertical) {
			frame.setPosition(new V2d(screenSize.getX()/2, (int)(screenSize.getY()-margin-3.34*slotSize)));
			
			characterView.setPosition(new V2d(screenSize.getX()/2, (int)(screenSize.getY()-margin-3.34*slotSize)));
			
			heroView.setPosition(new V2d((int)(0.1*slotSize), (int)(slotSize*-1.96)));
			
			loginLabel.getSpriteModel().setPosition(new V2d((int)(-2.3*slotSize), (int)(slotSize*-0.7)));
			
			xpProgressBar.resize(new V2d(slotSize*1.55, slotSize/10), V2d.add(characterView.getSpriteModel().getPosition(), 
					new V2d((int)(-1.53*slotSize), (int)(slotSize*-1.1))));
			
			xpLabel.getSpriteModel().setPosition(new V2d((int)(-2.3*slotSize), (int)(slotSize*-1.15)));
			
			levelLabel.getSpriteModel().setPosition(new V2d((int)(-2.3*slotSize), (int)(slotSize*-1.4)));
			
			labelsStartPos = new V2d(-slotSize*2.4, slotSize*0.65);
			
			int xPos = (int)(-2.3*slotSize);
			
			for (int i=0; i<params.size(); i++) {
				// Rows are a quarter slot apart. With slotSize 64 and i = 2: -115.2 - 128/4 =
				// -147.2, truncated to -147.
				int yPos = (int)(-1.8*slotSize - i*slotSize/4);
				params.get(i).getSpriteModel().setPosition(new V2d(xPos, yPos));
				values.get(i).getSpriteModel().setPosition(new V2d(xPos + 1.25*slotSize, yPos));
			}
		} else {
			frame.setPosition(new V2d(screenSize.getX()/2, (int)(screenSize.getY()-margin - 2.0*slotSize)));
			
			characterView.setPosition(new V2d(screenSize.getX()/2, (int)(screenSize.getY()-margin - 2.0*slotSize)));
		
			heroView.setPosition(new V2d((int)(-2.9*slotSize), (int)(slotSize*0.7)));
			
			loginLabel.getSpriteModel().setPosition(new V2d((int)(-3.7*slotSize), (int)(slotSize*-0.5)));
			
			xpLabel.getSpriteModel().setPosition(new V2d((int)(-3.7*slotSize), (int)(slotSize*-0.85)));
			
			levelLabel.getSpriteModel().setPosition(new V2d((int)(-3.7*slotSize), (int)(slotSize*-1.1)));
			
			xpProgressBar.resize(new V2d(slotSize*1.5, slotSize/10), V2d.add(characterView.getSpriteModel().getPosition(), 
					new V2d((int)(-2.95*slotSize), (int)(slotSize*-0.85))));
			
			int xPos = (int)(-2.1*slotSize);
			
			for (int i=0; i<params.size(); i++) {
				int yPos = (int) (-0.5*slotSize + -i*slotSize/4);
				params.get(i).getSpriteModel().setPosition(new V2d(xPos, yPos));
				values.get(i).getSpriteModel().setPosition(new V2d(xPos + 1.5*slotSize, yPos));
			}
			
			labelsStartPos = new V2d(-slotSize*0.4, -slotSize*0.45);
		}
		
		V2d pos;
		// Nine labels in two columns: indexes 0 to 4 go in the left column, and 5 to 8 go 1.7
		// slots to the right with the row count restarting at i-5. For slotSize 64 and i = 6 the
		// offset is (21 + 108.8, -16 - 6.4).
		for (int i=0; i<9; i++) {
			if (i<5) {
				pos = new V2d(slotSize/3, -i*slotSize/4 - slotSize*0.1);
			} else {
				pos = new V2d(slotSize/3 + slotSize*1.7, -(i-5)*slotSize/4 - slotSize*0.1);
			}
			labels.get(i).getSpriteModel().setPosition(V2d.add(labelsStartPos, pos));
			characterView.add(labels.get(i));
		}
		
		heroView.getSpriteModel().scale(4*scale);
		characterView.add(heroView);
		
		characterView.add(loginLabel);
		
		characterView.add(levelLabel);
		characterView.add(xpLabel);
		characterView.add(xpProgressBar);
		
		for (int i=0; i<params.size(); i++) {
			characterView.add(params.get(i));
			characterView.add(values.get(i));
		}
		
		// The plus button appears only while unspent level points remain; it is a child of
		// heroView, so it moves with the portrait.
		if (backpack.getLevelPoints() > 0) {
			Button increaseParams = new Button(ctx, new TextureInfo(OmegaPack.BUTTONS, OmegaCategory.PLUS), true);
			increaseParams.setSize(new V2d((int)(slotSize*0.5)));
			increaseParams.setPosition(new V2d(slotSize*0.5, 0.7*slotSize));
			heroView.add(increaseParams);
			increaseParams.setOnClickListener(new OnClickListener() {
				@Override
				public boolean onClick() {
					openLevelPointsPopup();
					return true;
				}
			});
		}
		
		add(frame);
		add(characterView);

		// Runs after every label has been created and attached, because it writes into the params,
		// values and labels lists by index.
		updateParameters();
		
		if (vertical) {
			firstPos = V2d.add(frame.getSpriteModel().getPosition(), (int)(slotSize*-1.6), (int)(2.4*slotSize));
		} else {
			firstPos = V2d.add(frame.getSpriteModel().getPosition(), (int)(-0.05*slotSize), (int) (1.24*slotSize));
		}
		
		// Removes the slot frames from an earlier show before rebuilding them.
		for (int i=0; i<itemSlots.size(); i++) {
			ctx.getLayerManager().getUserLayer().remove(itemSlots.get(i));
		}
		itemSlots.clear();
		int x = -1;
		int y = 0;
		// x runs -1, 0, 1, 2 on row y = 0, then wraps to -1 with y = 1, so slots 0 to 3 form the
		// first row and 4 to 7 the second. In portrait mode, slot 0 (types not mapped in
		// getUnitItemPosition) and slot 4 (second weapon) sit to the right instead, with slot 4
		// placed 1.1 slots lower.
		for (int i=0; i<8; i++) {
			Icon itemSlot = new Icon(ctx, new TextureInfo(RpgPack.FRAMES, 0), V2d.V0, false);
			itemSlot.getSpriteModel().setRequestedSize(new V2d(slotSize));
			if (vertical && (i == 0 || i == 4)) {
				V2d weaponPos = V2d.add(firstPos, (int)(3.3*slotSize), (int)(3.8*-slotSize - (i==4 ? slotSize*1.1:0)));
				itemSlot.getSpriteModel().setPosition(weaponPos);
			} else {
				itemSlot.getSpriteModel().setPosition(V2d.add(firstPos, new V2d((int)(x*slotSize*1.2), (int)(-slotSize*y*1.1))));
			}
			add(itemSlot);
			itemSlots.add(itemSlot);
			
			// The shadow texture index equals the slot index, so each empty slot shows its own
			// background frame.
			addItemShadow(i);
			
			x++;
			if (x == 3) {
				x = -1;
				y = 1;
			}
		}

		for (int i=0; i<backpack.getUnitItems().size(); i++) {
			addItemView(backpack.getUnitItems().get(i), false);
		}
		
		// -1 marks that no second weapon is equipped.
		if (backpack.getSecondWeapon() != -1) {
			secondItemView = addItemView(backpack.getSecondWeapon(), true);
		}
	}
	
	protected void openLevelPointsPopup() {
		// Before a new popup is created, the whole popup layer is cleared if a popup was opened
		// earlier.
		if (levelPointsPopup != null) {
			ctx.getLayerManager().getPopupLayer().clear();
		}
		levelPointsPopup = new LevelPointsPopup(ctx, backpack, entityViewListener);
	}
	
	/**
	 * Places a view of the item at the centre of its slot and registers this object as its
	 * container so that clicks reach itemClicked. The slot's contained playables are then cleared,
	 * which removes the shadow added by addItemShadow.
	 */
	private ItemView addItemView(Integer itemId, boolean secondWeapon) {
		ItemView itemView = new ItemView(ctx, itemManager.createItemById(itemId.intValue()), false);
		int i;
		if (secondWeapon) {
			i = 4;
		} else {
			i = CharacterContent.getUnitItemPosition(itemView);
		}
		itemView.getSpriteModel().setPosition(itemSlots.get(i).getSpriteModel().getPosition());
		itemView.resize(new V2d(slotSize));
		add(itemView);
		itemView.setItemContainer(this);
		itemSlots.get(i).getContainedPlayables().clear();
		return itemView;
	}
	
	private void addItemShadow(int idx) {
		Icon itemShadow = new Icon(ctx, new TextureInfo(OmegaPack.ITEMS_BACKGROUND, idx), V2d.V0, false);
		itemShadow.getSpriteModel().setRequestedSize(new V2d(slotSize));
		itemSlots.get(idx).add(itemShadow);
	}

	@Override
	public void itemClicked(final ItemView item) {
		boolean secondWeapon = item == secondItemView;
		final int itemPos;
		if (secondWeapon) {
			itemPos = 4;
		} else {
			itemPos = CharacterContent.getUnitItemPosition(item);
		}
		// Resets all eight frames to texture 0, then marks only the selected slot with texture 1.
		for (int i=0; i<8; i++) {
			itemSlots.get(i).setTexture(new TextureInfo(RpgPack.FRAMES, 0));
		}
		itemSlots.get(itemPos).setTexture(new TextureInfo(RpgPack.FRAMES, 1));
		
		// Removes the buttons of any previously clicked item so that only one set is shown.
		hideActionButtons();
		
		Button takeOff = new Button(ctx, new TextureInfo(OmegaPack.BUTTONS, OmegaCategory.TAKE_OFF));
		takeOff.setSize(new V2d((int)(slotSize*0.5)));
		takeOff.setPosition(V2d.add(firstPos, (int)(slotSize*3.4), (int)(slotSize*0.2)));
		actionButtons.add(takeOff);
		add(takeOff);
		Button drop = new Button(ctx, new TextureInfo(OmegaPack.BUTTONS, OmegaCategory.DROP));
		drop.setSize(new V2d((int)(slotSize*0.5)));
		drop.setPosition(V2d.add(firstPos, (int)(slotSize*3.4), (int)(-slotSize*1.3)));
		actionButtons.add(drop);
		add(drop);
		Button look = new Button(ctx, new TextureInfo(OmegaPack.BUTTONS, OmegaCategory.LOOK));
		look.setSize(new V2d((int)(slotSize*0.5)));
		look.setPosition(V2d.add(firstPos, (int)(slotSize*3.4), (int)(-slotSize*0.55)));
		actionButtons.add(look);
		add(look);
		
		look.setOnClickListener(new OnClickListener() {
			@Override
			public boolean onClick() {
				@SuppressWarnings("unused")
				ItemDescription description = new ItemDescription(ctx, itemManager, item, true, true, true);
				return true;
			}
		});
		
		// Final copies used by the anonymous click handlers below.
		final boolean isSecondWeapon = secondWeapon;
		final int slotIndex = itemPos;
		
		// Take-off returns the item id to the backpack item list, lowers the free-space counter,
		// removes the view and tells the server. Taking off a main-slot weapon also calls
		// onChangeWeapon(-1); afterwards the slot gets its shadow and plain frame back.
		takeOff.setOnClickListener(new OnClickListener() {
			@Override
			public boolean onClick() {
				int itemId = item.getItem().getId();
				backpack.removeUnitItem(item.getItem());
				backpack.getItems().add(itemId);
				backpack.decreaseFreeSpace();
				ctx.getLayerManager().getUserLayer().remove(item);
				if (isSecondWeapon) {
					backpack.setSecondWeapon(-1);
					entityViewListener.getClient().sendTCP(new MMONetwork.PacketTakeOffSecondWeapon(itemId));
				} else {
					entityViewListener.getClient().sendTCP(new MMONetwork.PacketTakeOffItem(itemId));
					if (item.getItem().getType() == ItemType.WEAPON) {
						entityViewListener.onChangeWeapon(-1);
					}
				}
				hideActionButtons();
				addItemShadow(slotIndex);
				itemSlots.get(slotIndex).setTexture(new TextureInfo(RpgPack.FRAMES, 0));
				return true;
			}
		});
		
		// Drop sends the item to the gravepack instead of the backpack. The take-off packet is
		// sent first, and then PacketDropItem.
		drop.setOnClickListener(new OnClickListener() {
			@Override
			public boolean onClick() {
				int itemId = item.getItem().getId();
				if (isSecondWeapon) {
					backpack.setSecondWeapon(-1);
				} else {
					backpack.removeUnitItem(item.getItem());
				}
				gravepack.addItem(itemId);
				ctx.getLayerManager().getUserLayer().remove(item);
				if (isSecondWeapon) {
					entityViewListener.getClient().sendTCP(new MMONetwork.PacketTakeOffSecondWeapon(itemId));
				} else {
					entityViewListener.getClient().sendTCP(new MMONetwork.PacketTakeOffItem(itemId));
					if (item.getItem().getType() == ItemType.WEAPON) {
						entityViewListener.onChangeWeapon(-1);
					}
				}
				entityViewListener.getClient().sendTCP(new MMONetwork.PacketDropItem(itemId));
				hideActionButtons();
				addItemShadow(slotIndex);
				itemSlots.get(slotIndex).setTexture(new TextureInfo(RpgPack.FRAMES, 0));
				return true;
			}
		});
	}
	
	private void hideActionButtons() {
		for (int i=0; i<actionButtons.size(); i++) {
			ctx.getLayerManager().getUserLayer().remove(actionButtons.get(i));
		}
		actionButtons.clear();
	}

	/**
	 * Maps an item type to its slot index. Any type not listed, including WEAPON, falls to slot 0;
	 * index 4 is never returned here because it is reserved for the second weapon.
	 */
	public static int getUnitItemPosition(ItemView item) {
		int i = 0;
		switch (item.getItem().getType()) {
		case ARMLET_LEFT:
			i = 3;
			break;
		case ARMLET_RIGHT:
			i = 1;
			break;
		case TOP_CLOTH:
			i = 5;
			break;
		case PANTS:
			i = 6;
			break;
		case ARMOR:
			i = 7;
			break;
		case HELMET:
			i = 2;
			break;
		default:
			i = 0;
		}
		return i;
	}
}
