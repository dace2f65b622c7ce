/*
 * Builds a popup that shows one item: a dimming shadow, a frame, a copy of the item's icon, up to
 * two name lines, a fixed set of text labels for stats and description, and a close button, all
 * put on the popup layer. The constructor picks one of two layouts from LogicGS.isAlphaOrOmega(),
 * fills the labels through the static addDescription, then writes the description text into the
 * first label after the stat lines. Callers may then place extra buttons with addButton; close
 * empties the popup layer. VISIBLE_PARAMS, fixed once at class load, sets which stats are listed
 * and in what order.
 */
package com.pelnonor.commons;

import com.pelnonor.logic.GAME;
import com.pelnonor.logic.Item;
import com.pelnonor.logic.ItemManager;
import com.pelnonor.logic.ItemParam;
import com.pelnonor.logic.ItemType;
import com.pelnonor.logic.LogicGS;
import com.pelnonor.logic.WeaponType;
import com.solsadex.game.GameContext;
import com.solsadex.game.UIHelper;
import com.solsadex.game.effects.NotificationsManager;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.OnClickListener;
import com.solsadex.game.model.ui.TextLabel;
import com.solsadex.game.util.L;
import com.solsadex.game.util.TextUtil;
import com.fenrivo.mmo.common.util.V2d;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ItemDescription {
	private GameContext ctx;
	private TextLabel itemName;
	private TextLabel itemName2;
	private ItemView itemView;
	private Icon itemFrame;
	protected int iconSize;
	private V2d position;
	private Icon shadow;
	private V2d screenSize;
	private Button closeButton;
	private V2d bottomPos;
	private ArrayList<TextLabel> itemDescriptions = new ArrayList<TextLabel>();

	/**
	 * The three flags only pick text colours: weaponValid for the name and weapon type, levelValid
	 * for level and ammo, twoHandValid for the two-handed line, with -65536 used when a flag is
	 * false. Labels must exist before addDescription runs, and nothing is shown until the
	 * popup-layer calls at the end.
	 */
	public ItemDescription(GameContext ctx, ItemManager itemManager, ItemView orgItemView, boolean weaponValid, boolean levelValid, boolean twoHandValid) {
		this.ctx = ctx;
		// A new view is made for the same item, so the caller's view keeps its own size and
		// position; in Alpha/Omega mode it gets a frame border instead.
		itemView = new ItemView(ctx, orgItemView.getItem(), !LogicGS.isAlphaOrOmega());
		if(LogicGS.isAlphaOrOmega()) {
			itemView.addBorder(new TextureInfo(RpgPack.FRAMES, 6));
		}
		String lang = ctx.getFilesManager().readSetting("language", "");
		Locale locale = LogicGS.getLocale(lang);
		boolean wideChar = LogicGS.wideCharacters(lang);
		Item item = itemView.getItem();
		screenSize = ctx.getLayerManager().getScreenSize();
		// The base unit for every size and offset below, e.g. a 64 px UI icon gives iconSize 96.
		iconSize = (int) (UIHelper.getIconSize().getX() * 1.5);
		// Centre of the screen, raised by half a UI icon width.
		position = new V2d(screenSize.getX() / 2, screenSize.getY() / 2 + UIHelper.getIconSize().getX() / 2);
		V2d namePos = V2d.V0;
		V2d namePos2 = V2d.V0;
		if(!LogicGS.isAlphaOrOmega()) {
			itemView.setPosition(new V2d(position.getX() + iconSize, (int) (position.getY() - iconSize * 0.5)));
			namePos = V2d.add(position, new V2d((int) (-1.7 * iconSize), (int) (iconSize * 1.4)));
			namePos2 = V2d.add(position, new V2d((int) (-1.7 * iconSize), iconSize * 1));
			itemView.resize(new V2d((int) (iconSize * 1.5)));
		}
		shadow = new Icon(ctx, new TextureInfo(RpgPack.UI_CONTROLLS, RpgCategory.SHADOW), V2d.div(screenSize, 2), V2d.add(screenSize, 4), false);

		// With iconSize 96 this gives 96 / 2.6 = 36 outside Alpha/Omega mode.
		int labelFontSize = (int) (iconSize / (LogicGS.isAlphaOrOmega() ? 3.0 : 2.6));
		// The name is wrapped at 7 or 15 characters. If that yields more than two lines it is
		// rewrapped wider with a smaller font, and only the first two lines are ever shown, so any
		// further line is dropped.
		String name = TextUtil.wrapText(item.getName(), wideChar ? 7 : 15, locale);
		String[] nameParts = name.split("\n");
		if(nameParts.length > 2) {
			name = TextUtil.wrapText(item.getName(), wideChar ? 11 : 22, locale);
			nameParts = name.split("\n");
			labelFontSize = iconSize / 4;
		}
		itemName = new TextLabel(ctx, new TextInfo("", labelFontSize, LogicGS.getDefaultFontColor(), LogicGS.getDefaultBoldFont()), namePos);
		itemName2 = new TextLabel(ctx, new TextInfo("", labelFontSize, LogicGS.getDefaultFontColor(), LogicGS.getDefaultBoldFont()), namePos2);
		int paramFontSize = (int) (iconSize / (LogicGS.isAlphaOrOmega() ? 4.5 : 4.0));
		int wrapDescription = LogicGS.isAlphaOrOmega() ? 28 : 15;
		if(!LogicGS.isAlphaOrOmega()) {
			if(item.hasParam(ItemParam.DEXTERITY)) {
				if(lang.equals("de")) paramFontSize = (int) (iconSize / 4.5);
			}
			// Long item descriptions get a smaller stat font and wider wrapping in this layout.
			if(item.getDescription().length() > 45) {
				paramFontSize = iconSize / 5;
				wrapDescription = 20;
			}
		}

		// The compound assignment truncates back to int, so 15 becomes 7 and 28 becomes 14.
		if(wideChar) wrapDescription *= 1.0 / 2.0;
		itemName.setText(nameParts[0], weaponValid ? LogicGS.getDefaultFontColor() : -65536);
		if(nameParts.length > 1) itemName2.setText(nameParts[1], weaponValid ? LogicGS.getDefaultFontColor() : -65536);
		// In the non-Alpha layout each label sits iconSize / 3.5 below the one before. With
		// iconSize 96, label 0 is at +48 and label 1 at +20. In Alpha/Omega mode labels start at
		// V0 and are placed later.
		int linesCount = LogicGS.isAlphaOrOmega() ? 15 : 6;
		for (int i = 0; i < linesCount; i++) {
			V2d pos = V2d.V0;
			if(!LogicGS.isAlphaOrOmega()) pos = V2d.add(position, new V2d((int) (-1.7 * iconSize), (int) (0.5 * iconSize - iconSize * i / 3.5)));
			itemDescriptions.add(new TextLabel(ctx, new TextInfo("", paramFontSize, LogicGS.getDefaultFontColor(), LogicGS.getDefaultFont()), pos));
		}
		itemFrame = new Icon(ctx, new TextureInfo(LogicGS.isAlphaOrOmega() ? RpgPack.UNIT_FRAME : RpgPack.FRAME), position, false);

		// Returns how many labels the stat lines used, which is also the index of the first free
		// label.
		int descPos = addDescription(ctx, itemManager, itemDescriptions, item, weaponValid, levelValid, twoHandValid);
		NotificationsManager nm = ctx.getNotificationsManager();
		String desc = item.getDescription();

		if(item.hasParam(ItemParam.SPELL_PROTECTION)) {			
			// A space separates any existing description from the appended spell protection text.
			if(!desc.equals("")) desc += " ";
			desc += nm.getString("spell_protection") + ": " + String.valueOf(item.getParam(ItemParam.SPELL_PROTECTION)) + "%";
		}
		int descriptionPos = descPos;
		descPos++;
		// descPos is now one more than the number of parameter lines. For example, an item with no
		// parameters gives 0 from addDescription, so descPos is 1 and the description goes into
		// label 0. When the parameter lines fill every label, the description is left out.
		if(!desc.equals("") && descriptionPos < itemDescriptions.size()) {
			// long descriptions on sparse items get a smaller font and wider wrapping
			if(descPos < 2 && desc.length() > 60) {
				// Over 100 characters, the font shrinks more, e.g. font 24 and wrap 15 become 18
				// and 21; 61 to 100 characters gives 20 and 18.
				if(desc.length() > 100) {
					paramFontSize *= 0.75;
					wrapDescription *= 1.4;
				} else {
					paramFontSize *= 0.85;
					wrapDescription *= 1.2;
				}
				// Only the description label gets the new font; stat labels keep theirs.
				itemDescriptions.get(descriptionPos).getSpriteModel().setTextInfo(new TextInfo("", paramFontSize, LogicGS.getDefaultFontColor(), LogicGS.getDefaultFont()));
			}
			itemDescriptions.get(descriptionPos).setText(TextUtil.wrapText(desc, wrapDescription, locale), LogicGS.getDefaultFontColor());
		}
		V2d closeButtonPos = V2d.V0;
		if(LogicGS.isAlphaOrOmega()) {
			itemView.resize(new V2d((int) (iconSize * 1.3)));
			L.d(this, "desc pos=" + descPos);
			// More than one means at least one stat line was written, so a larger frame is used.
			// Its shape follows the screen: portrait when width is less than height, otherwise
			// landscape.
			if(descPos > 1) {
				if(screenSize.getX() < screenSize.getY()) {
					itemFrame.getSpriteModel().setRequestedSize(new V2d(iconSize * 3.5, iconSize * 5));
					itemName.getSpriteModel().setPosition(new V2d(position.getX() - iconSize * 1.5, position.getY() + iconSize * 2.5));
					itemName2.getSpriteModel().setPosition(new V2d(position.getX() - iconSize * 1.5, position.getY() + iconSize * 2.2));
					itemView.setPosition(new V2d(position.getX() - iconSize * 0.85, position.getY() + iconSize));
					itemDescriptions.get(descriptionPos).getSpriteModel().setPosition(new V2d(position.getX() + iconSize, position.getY() + iconSize));
					closeButtonPos = new V2d((int) (position.getX() + 1.5 * iconSize), position.getY() + 2.2 * iconSize);
					// Every label, including the description one, is restacked 0.26 iconSize apart
					// in one column.
					for (int i = 0; i < itemDescriptions.size(); i++) {
						V2d pos = new V2d(position.getX() - iconSize * 1.5, position.getY() + 0.3 * iconSize - 0.26 * iconSize * i);
						itemDescriptions.get(i).getSpriteModel().setPosition(pos);
					}
					// bottomPos is only set in Alpha/Omega mode; getBottomCenter reads it only in
					// that mode.
					bottomPos = new V2d(position.getX(), position.getY() - 3 * iconSize);
				} else {
					itemFrame.getSpriteModel().setRequestedSize(new V2d(iconSize * 5, iconSize * 3.5));
					itemName.getSpriteModel().setPosition(new V2d(position.getX() - iconSize * 2.3, position.getY() + iconSize * 1.75));
					itemName2.getSpriteModel().setPosition(new V2d(position.getX() - iconSize * 2.3, position.getY() + iconSize * 1.45));
					itemView.setPosition(new V2d(position.getX() - iconSize * 1.5, position.getY()));
					closeButtonPos = new V2d((int) (position.getX() + 2.2 * iconSize), position.getY() + 1.5 * iconSize);
					for (int i = 0; i < itemDescriptions.size(); i++) {
						V2d pos = new V2d(position.getX() - iconSize * 0.6, position.getY() + 1.0 * iconSize - 0.26 * iconSize * i);
						itemDescriptions.get(i).getSpriteModel().setPosition(pos);
					}
					bottomPos = new V2d(position.getX(), position.getY() - 2.2 * iconSize);
				}
			} else {
				// No stat lines here, so only the description label needs moving under the icon.
				itemFrame.getSpriteModel().setRequestedSize(new V2d(iconSize * 3.5, iconSize * 3.5));
				itemName.getSpriteModel().setPosition(new V2d(position.getX() - iconSize * 1.5, position.getY() + iconSize * 1.7));
				itemName2.getSpriteModel().setPosition(new V2d(position.getX() - iconSize * 1.5, position.getY() + iconSize * 1.4));
				itemView.setPosition(new V2d(position.getX(), position.getY()  + iconSize * 0.3));
				itemDescriptions.get(descriptionPos).getSpriteModel().setPosition(new V2d(position.getX() - iconSize * 1.5, position.getY() - iconSize * 0.4));
				closeButtonPos = new V2d((int) (position.getX() + 1.5 * iconSize), position.getY() + 1.5 * iconSize);
				bottomPos = new V2d(position.getX(), position.getY() - 2.2 * iconSize);
			}
		} else {
			closeButtonPos = new V2d((int) (position.getX() + 1.6 * iconSize), position.getY() + 1.12 * iconSize);
			itemFrame.getSpriteModel().setRequestedSize(new V2d(iconSize * 4, iconSize * 3));
		}
		closeButton = new Button(ctx, LogicGS.isAlphaOrOmega() ? new TextureInfo(RpgPack.ARROWS, 12) : new TextureInfo(RpgPack.UI_CONTROLLS, RpgCategory.CLOSE), closeButtonPos);
		// OMEGA gets a half-size close button; other games use 0.7.
		closeButton.setSize(LogicGS.gameType == GAME.OMEGA ? UIHelper.getScaledIconSize(0.5) : UIHelper.getScaledIconSize(0.7));
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public boolean onClick() {
				close();
				return true;
			}
		});
		ctx.getLayerManager().getPopupLayer().addPlayable(shadow);
		ctx.getLayerManager().getPopupLayer().addPlayable(itemFrame);
		ctx.getLayerManager().getPopupLayer().addPlayable(itemName);
		ctx.getLayerManager().getPopupLayer().addPlayable(itemName2);
		ctx.getLayerManager().getPopupLayer().addPlayable(closeButton);
		ctx.getLayerManager().getPopupLayer().addPlayable(itemView);
		// All labels are added, even those left empty.
		for (int i = 0; i < itemDescriptions.size(); i++) {
			ctx.getLayerManager().getPopupLayer().addPlayable(itemDescriptions.get(i));
		}
	}

	/**
	 * Writes stat lines into the labels in a fixed order: weapon type (non-Alpha weapons with a
	 * SUBTYPE, plus any critic bonus), each VISIBLE_PARAMS entry the item has, level, matching
	 * ammo name, then two-handed. Each write first checks a label is left, so extra lines are
	 * silently dropped. Returns the count of labels written.
	 */
	public static int addDescription(GameContext ctx, ItemManager itemManager, ArrayList<TextLabel> itemDescriptions, Item item, boolean weaponValid, boolean levelValid, boolean twoHandValid) {
		NotificationsManager nm = ctx.getNotificationsManager();
		int descPos = 0;
		String critic = "";
		if(item.hasParam(ItemParam.CRITIC)) {
			// E.g. CRITIC 5 makes " +5", appended to the weapon type line.
			critic = " +" + String.valueOf(item.getParam(ItemParam.CRITIC));
		}
		if(!LogicGS.isAlphaOrOmega() && item.getType() == ItemType.WEAPON) {
			if(item.hasParam(ItemParam.SUBTYPE)) {
				if(itemDescriptions.size() > descPos) {
					// SUBTYPE is used as an index into WeaponType.values(), and the enum's text is
					// the string key.
					itemDescriptions.get(descPos++).setText(nm.getString("type") + ": " + nm.getString(WeaponType.values()[item.getParam(ItemParam.SUBTYPE)].toString()) + critic,
							weaponValid ? LogicGS.getDefaultFontColor() : -65536);
				}
			}
		}
		for (ParamView paramView : VISIBLE_PARAMS) {
			ItemParam itemParam = paramView.itemParam;
			if(item.hasParam(itemParam) && itemDescriptions.size() > descPos) {
				int value = item.getParam(itemParam);
				String prefix = "";
				// "+-" acts as a flag: positive values get "+", negative ones already carry "-",
				// and zero gets no sign. E.g. DODGE 10 shows "...: +10%".
				if(paramView.prefix.equals("+-") && value > 0) {
					prefix = "+";
				}
				// The label key is the parameter's enum name in lower case.
				String txt = nm.getString(itemParam.name().toLowerCase()) + ": " + prefix + String.valueOf(value) + paramView.postfix;
				itemDescriptions.get(descPos++).setText(txt, LogicGS.getDefaultFontColor());
			}
		}
		if(item.hasParam(ItemParam.LEVEL)) {
			int lvl = item.getParam(ItemParam.LEVEL);
			if(itemDescriptions.size() > descPos) {
				itemDescriptions.get(descPos++).setText(nm.getString("level") + ": " + String.valueOf(lvl), levelValid ? LogicGS.getDefaultFontColor() : -65536);
			}
		}
		if(item.hasParam(ItemParam.AMMO_TYPE)) {
			int ammoType = item.getParam(ItemParam.AMMO_TYPE);
			if(itemDescriptions.size() > descPos) {
				// Shows the name of the first AMMO item whose AMMO_TYPE matches; if none matches,
				// no line is written.
				ArrayList<Item> ammos = itemManager.getItems(ItemType.AMMO);
				for (int i = 0; i < ammos.size(); i++) {
					Item ammoItem = ammos.get(i);
					if(ammoItem.getParam(ItemParam.AMMO_TYPE) == ammoType) {
						itemDescriptions.get(descPos++).setText(ammoItem.getName(), levelValid ? LogicGS.getDefaultFontColor() : -65536);
						break;
					}
				}
			}
		}
		// Items that also have RANGE never show the two-handed line.
		if(item.hasParam(ItemParam.TWOHAND) && !item.hasParam(ItemParam.RANGE)) {
			if(itemDescriptions.size() > descPos) {
				itemDescriptions.get(descPos++).setText(nm.getString("two_handed"), twoHandValid ? LogicGS.getDefaultFontColor() : -65536);
			}
		}
		return descPos;
	}

	public void close() {
		// Clears the whole popup layer, so buttons from addButton and anything else on that layer
		// go too.
		ctx.getLayerManager().getPopupLayer().clear();
	}

	/**
	 * Bottom anchors sit one iconSize either side of centre, two iconSize below it.
	 */
	public V2d getBottomRight() {
		return new V2d(position.getX() + iconSize, position.getY() - iconSize * 2);
	}
	public V2d getBottomLeft() {
		return new V2d(position.getX() - iconSize, position.getY() - iconSize * 2);
	}
	public V2d getBottomCenter() {
		// In Alpha/Omega mode the centre anchor comes from the layout chosen in the constructor.
		return LogicGS.isAlphaOrOmega() ? bottomPos : new V2d(position.getX(), position.getY() - iconSize * 2);
	}

	/**
	 * pos 0, 1 and 2 mean left, centre and right. Any other value leaves the button where it was
	 * but still adds it to the popup.
	 */
	public void addButton(Button button, int pos) {
		if(LogicGS.isAlphaOrOmega()) {
			button.setSize(new V2d(iconSize, iconSize / 2));
		} else {
			button.setSize(new V2d(iconSize));
		}
		if(pos == 0) {
			button.setPosition(getBottomLeft());
		} else if(pos == 1) {
			button.setPosition(getBottomCenter());
		} else if(pos == 2) {
			button.setPosition(getBottomRight());
		}
		ctx.getLayerManager().getPopupLayer().addPlayable(button);
	}
	
	/**
	 * Set once when the class loads, from the game mode at that moment; the list order is the
	 * display order of stat lines.
	 */
	public static List<ParamView> VISIBLE_PARAMS;
	static {
		if(LogicGS.isAlphaOrOmega())
			VISIBLE_PARAMS = Arrays.asList(new ParamView(ItemParam.ARMOR_PENETRATION),
			new ParamView(ItemParam.CRITIC_CHANCE, "+-", "%"),
			new ParamView(ItemParam.CRITIC_DAMAGE, "+-", "%"),
			new ParamView(ItemParam.CRITIC_RESIST, "+-", "%"),
			new ParamView(ItemParam.DAMAGE),
			new ParamView(ItemParam.ARMOR),
			new ParamView(ItemParam.SPEED),
			new ParamView(ItemParam.CLIP_SIZE),
			new ParamView(ItemParam.RELOAD_TIME, "", "ms"),
			new ParamView(ItemParam.AIMING, "+-", "%"),
			new ParamView(ItemParam.DODGE, "+-", "%"),
			new ParamView(ItemParam.MOVE_SPEED, "+-", "%"),
			new ParamView(ItemParam.HUNGER),
			new ParamView(ItemParam.THIRST),
			new ParamView(ItemParam.SICK),
			new ParamView(ItemParam.POISON, "", "%"),
			new ParamView(ItemParam.RAD),
			new ParamView(ItemParam.TOOL_DELAY),
			new ParamView(ItemParam.HP),
			new ParamView(ItemParam.ATTACKS_PER_INSTANCE)
		);
		else
			VISIBLE_PARAMS = Arrays.asList(new ParamView(ItemParam.DAMAGE),
					new ParamView(ItemParam.ARMOR),
					new ParamView(ItemParam.DEXTERITY),
					new ParamView(ItemParam.MANA),
					new ParamView(ItemParam.SPEED),
					new ParamView(ItemParam.RANGE));
	}
	
	/**
	 * Display rule for one stat: prefix "+-" turns on the plus sign for positive values, and
	 * postfix is appended as is (e.g. "%" or "ms"). The one-argument constructor uses empty
	 * strings for both.
	 */
	static class ParamView {
		public ParamView() {
		}
		public ParamView(ItemParam itemParam, String prefix, String postfix) {
			super();
			this.itemParam = itemParam;
			this.prefix = prefix;
			this.postfix = postfix;
		}
		public ParamView(ItemParam itemParam) {
			this.itemParam = itemParam;
			prefix = "";
			postfix = "";
		}
		public ItemParam itemParam;
		public String prefix;
		public String postfix;
	}
}
