/*
 * Shows a modal dialogue on the popup layer: a backdrop, a wrapped text label, OK and cancel
 * buttons, and item icons parsed out of the current sentence. The constructor builds and places
 * everything for the first sentence. OK steps sentenceNr through the list, running getSentenceText
 * and then updateIcons for each line. Past the last line it tears the popup down and reports true
 * to the listener, while cancel tears it down at once and reports false. screenResized lays the
 * widgets out again while visible, and the static extractItemsFromText depends on the shared
 * itemManager being assigned first.
 */
package com.pelnonor.commons;

import com.pelnonor.logic.GAME;
import com.pelnonor.logic.Item;
import com.pelnonor.logic.ItemManager;
import com.pelnonor.logic.LogicGS;
import com.pelnonor.logic.LogicHelper;
import com.fenrivo.mmo.common.Sentence;
import com.solsadex.game.GameContext;
import com.solsadex.game.UIHelper;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.OnClickListener;
import com.solsadex.game.model.ui.TextButton;
import com.solsadex.game.model.ui.TextLabel;
import com.fenrivo.mmo.common.util.V2d;
import com.fenrivo.mmo.client.view.texture.TextAlign;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Conversation {
	
	/**
	 * Shared by every instance and by the static extractItemsFromText; it must be assigned before
	 * any text with an item_ image tag is parsed.
	 */
	public static ItemManager itemManager;
	
	/**
	 * Index of the sentence on screen; both close paths set it to -1.
	 */
	private int sentenceNr = -1;
	/**
	 * Cleared on close so screenResized stops placing widgets that were already removed from the
	 * layer.
	 */
	private boolean visible = true;
	/**
	 * Holds the icons of the current sentence only; getSentenceText detaches the old ones from the
	 * layer before replacing this list.
	 */
	private ArrayList<ItemView> itemViews = new ArrayList<ItemView>();
	private GameContext ctx;
	private String lang;
	private Locale locale;
	private Icon shadow;
	private TextLabel text;
	private Button buttonOk;
	private Button buttonCancel;
	
	public Conversation (GameContext ctx, final ArrayList<Sentence> sentences, final ConversationListener conversationListener) {
		this.ctx = ctx;
		// The sentence list must not be empty, because get(0) is read just below.
		sentenceNr = 0;
		lang = ctx.getFilesManager().readSetting("language", "");
		locale = LogicGS.getLocale(lang);
		V2d screenSize = ctx.getLayerManager().getScreenSize();
		V2d center = getCenter(screenSize);
		final int iconSize = UIHelper.getIconSize().getX();
		// OMEGA gives player lines and other lines the same color; other game types keep a
		// separate color for each speaker.
		int c = 0xFF8EB856;
		if (LogicGS.gameType == GAME.OMEGA) {
			c = 0xFF6A914E;
		}
		final int myColor = c;
		int c2 = -1;
		if (LogicGS.gameType == GAME.OMEGA) {
			c2 = 0xFF6A914E;
		}
		final int otherColor = c2;
		if (LogicGS.gameType == GAME.OMEGA) {
			shadow = new Icon(ctx, new TextureInfo(RpgPack.UI_CONTROLLS, RpgCategory.SHADOW), center, V2d.add(screenSize, 4), false);
		} else {
			shadow = new Icon(ctx, new TextureInfo(RpgPack.CHAT_FRAME, 0), center, false);
			shadow.getSpriteModel().setRequestedSize(new V2d(iconSize*6, iconSize*4));
		}
		ctx.getLayerManager().getPopupLayer().addPlayable(shadow);
		TextInfo ti;
		ti = new TextInfo(
				getSentenceText(sentences.get(sentenceNr), null), iconSize/3 , 
				sentences.get(sentenceNr).isMy()?myColor:otherColor, LogicGS.isAlphaOrOmega()?LogicGS.getDefaultBoldFont():LogicGS.getDefaultFont());
		// Language settings starting with ar get right-aligned text.
		if (lang.startsWith("ar")) {
			ti.setAlign(TextAlign.RIGHT);
		}
		text = new TextLabel(ctx, ti, V2d.V0);
		ctx.getLayerManager().getPopupLayer().addPlayable(text);
		if (LogicGS.gameType == GAME.OMEGA) {
			buttonOk = new TextButton(ctx, new TextureInfo(RpgPack.TEXT_BUTTONS, 0), new TextInfo(ctx.getNotificationsManager().getString("accept"), iconSize/3, 0xFF000000, LogicGS.getDefaultBoldFont()));
			buttonCancel = new TextButton(ctx, new TextureInfo(RpgPack.TEXT_BUTTONS, 1), new TextInfo(ctx.getNotificationsManager().getString("decline"), iconSize/3, 0xFF000000, LogicGS.getDefaultBoldFont()));
		} else {
			buttonOk = new Button(ctx, new TextureInfo(RpgPack.UI_CONTROLLS, 0));
			buttonCancel = new Button(ctx, new TextureInfo(RpgPack.UI_CONTROLLS, 1));
		}
		ctx.getLayerManager().getPopupLayer().addPlayable(buttonOk);
		ctx.getLayerManager().getPopupLayer().addPlayable(buttonCancel);
		
		// Places the item icons that getSentenceText just created for the first sentence.
		updateIcons();
		
		buttonOk.setOnClickListener(new OnClickListener() {
			@Override
			public boolean onClick() {
				// Advances first, so the conversation ends once the index reaches
				// sentences.size().
				sentenceNr++;
				if (sentenceNr < sentences.size()) {
					text.setText(getSentenceText(sentences.get(sentenceNr), null), sentences.get(sentenceNr).isMy()?myColor:otherColor);
					updateIcons();
				} else {
					sentenceNr = -1;
					ctx.getLayerManager().getPopupLayer().remove(text);
					ctx.getLayerManager().getPopupLayer().remove(buttonOk);
					ctx.getLayerManager().getPopupLayer().remove(buttonCancel);
					ctx.getLayerManager().getPopupLayer().remove(shadow);
					removeItemViews();
					visible = false;
					if (conversationListener != null) {
						conversationListener.onConversationEnd(true);
						// The label still holds the final sentence here, so the rating page opens
						// only when that last line contains the fixed marker string and the game
						// is MMO. It is reached only through OK and only when a listener exists.
						if (text.getText().contains("Alex Sample") && LogicGS.gameType == GAME.MMO) {
							ctx.getGameListener().openRatingPage();
						}
					}
				}
				return true;
			}
		});
		buttonCancel.setOnClickListener(new OnClickListener() {
			@Override
			public boolean onClick() {
				// Same teardown as finishing through OK, but it reports false and never opens the
				// rating page.
				sentenceNr = -1;
				ctx.getLayerManager().getPopupLayer().remove(text);
				ctx.getLayerManager().getPopupLayer().remove(buttonOk);
				ctx.getLayerManager().getPopupLayer().remove(buttonCancel);
				ctx.getLayerManager().getPopupLayer().remove(shadow);
				removeItemViews();
				visible = false;
				if (conversationListener != null) {
					conversationListener.onConversationEnd(false);
				}
				return true;
			}
		});

		if (LogicGS.gameType == GAME.OMEGA) {
			buttonOk.getSpriteModel().setRequestedSize(new V2d(iconSize*2, iconSize));
			buttonCancel.getSpriteModel().setRequestedSize(new V2d(iconSize*2, iconSize));
		} else {
			buttonOk.getSpriteModel().setRequestedSize(UIHelper.getIconSize());
			buttonCancel.getSpriteModel().setRequestedSize(UIHelper.getIconSize());
		}
		
		// The first layout goes through the same method as later resizes.
		screenResized(screenSize);
	}
	
	private boolean isVertical() {
		V2d screenSize = ctx.getLayerManager().getScreenSize();
		return screenSize.getX() < screenSize.getY();
	}
	
	/**
	 * Scans for tokens of the form img:NAME followed by a space and cuts each token from the text,
	 * leaving its trailing space. NAME values starting with item_ become ItemViews. For example,
	 * "Take img:item_12:3 now" gives item id 12 with count 3 and the text "Take  now". A
	 * non-numeric id or count throws NumberFormatException, and ids for which createItemById
	 * returns null are skipped.
	 */
	public static ItemViewsAndTxt extractItemsFromText(GameContext ctx, String txt) {
		ArrayList<ItemView> itemViews = new ArrayList<ItemView>();
		if (txt.contains("img:")) {
			Pattern pattern = Pattern.compile("img:(.*?) ");
			Matcher matcher = pattern.matcher(txt);
			// The matcher keeps reading the original string, so reassigning txt below does not
			// disturb the scan; replace removes every copy of a repeated token in one step.
			while(matcher.find()) {
				String imgName = matcher.group(1);
				txt = txt.replace("img:"+imgName, "");
				if (imgName.startsWith("item_")) {
					// replaceAll removes every item_ occurrence in the name, not only the leading
					// one.
					imgName = imgName.replaceAll("item_", "");
					String itemStr = imgName;
					// A count of 0 means there was no :count suffix, so no number is shown on the
					// icon.
					int count = 0;
					if (imgName.contains(":")) {
						String parts[] = imgName.split(":");
						itemStr  = parts[0];
						count = Integer.valueOf(parts[1]);
					}
					int id = Integer.parseInt(itemStr);
					Item item = itemManager.createItemById(id);
					if (item != null) {
						ItemView itemView = new ItemView(ctx, item, false);
						if (count > 0) {
							itemView.displayValue(count);
						}
						itemViews.add(itemView);
					}
				}
			}
		}
		ItemViewsAndTxt ret = new ItemViewsAndTxt();
		ret.itemViews = itemViews;
		ret.txt = txt;
		return ret;
	}

	
	/**
	 * Replaces itemViews with this sentence's icons after detaching the old ones, so the caller
	 * must run updateIcons to put the new icons on the layer. The wrap width is 33 characters, or
	 * 19 for wide-character languages, multiplied by 1.7 and truncated in landscape on Alpha/Omega
	 * (33 becomes 56, 19 becomes 32).
	 */
	private String getSentenceText(Sentence sentence, String npcName) {
		String txt = new String(sentence.getText());
		removeItemViews();
		ItemViewsAndTxt itemsAndTxt = extractItemsFromText(ctx, txt);
		itemViews = itemsAndTxt.itemViews;
		txt = itemsAndTxt.txt;
		// The speaker prefix is added only to lines the player does not speak.
		if (npcName != null && !sentence.isMy()) {
			txt = npcName +": "+txt;
		}
		int maxChars = 33;
		if (LogicGS.wideCharacters(lang)) {
			maxChars = 19;
		}
		maxChars = LogicGS.isAlphaOrOmega() && !isVertical() ? (int)(maxChars*1.7):maxChars;
		return LogicHelper.wrapText(ctx, maxChars, txt);
	}

	private void removeItemViews() {
		for (int i=0; i<itemViews.size(); i++) {
			ctx.getLayerManager().getPopupLayer().remove(itemViews.get(i));
		}

	}

	/**
	 * Adds each icon to the popup layer only if it is not already there, so a call after a resize
	 * just moves them. The icons form a row whose y is center minus one icon size, starting two
	 * icons left of center: with size 64 and center x 400 they sit at x 272, 336, 400.
	 */
	private void updateIcons() {
		for (int i=0; i<itemViews.size(); i++) {
			ItemView itemView = itemViews.get(i);
			if (!ctx.getLayerManager().getPopupLayer().getContainedPlayables().contains(itemView)) {
				ctx.getLayerManager().getPopupLayer().addPlayable(itemView);
			}
			V2d center = getCenter(ctx.getLayerManager().getScreenSize());
			itemView.resize(UIHelper.getIconSize());
			int iconSize = UIHelper.getIconSize().getX();
			itemView.setPosition(new V2d(center.getX() - iconSize*2 + (iconSize*i), center.getY() - iconSize*1));
		}
	}

	/**
	 * Takes half the screen size and applies add(0, 40) on screens less than 500 high; for
	 * example, 800x480 gives (400, 240) before that step.
	 */
	private V2d getCenter(V2d screenSize) {
		V2d center = V2d.div(screenSize, 2);
		if (screenSize.getY() < 500) {
			center.add(0, 40);
		}
		return center;
	}
	
	/**
	 * Does nothing after close. On OMEGA the buttons sit 2 icon widths from center in landscape
	 * and 1.5 in portrait, and 1 on other game types. With center (400, 240) and icon size 64
	 * outside OMEGA, OK lands at (464, 112) and cancel at (336, 112). In portrait on Alpha/Omega
	 * the button y is center minus three icon sizes instead of two.
	 */
	public void screenResized(V2d screenSize) {
		if (visible) {
			V2d center = getCenter(screenSize);
			shadow.setPosition(center);
			int iconSize = UIHelper.getIconSize().getX();
			if (LogicGS.isAlphaOrOmega()) {
				text.getSpriteModel().setPosition(new V2d((int)(center.getX() - iconSize * (isVertical()?2.8:4.4)), (int)(center.getY() + iconSize * (2.6))));
			} else {
				text.getSpriteModel().setPosition(new V2d((int)(center.getX() - iconSize * 2.8), (int)(center.getY() + iconSize * 1.8)));
			}
			updateIcons();
			float ratio = 1;
			if (LogicGS.gameType == GAME.OMEGA) {
				ratio = screenSize.getX() > screenSize.getY()?2:1.5F;
			}
			int buttonYPos = center.getY()-iconSize*2;
			if (LogicGS.isAlphaOrOmega() && isVertical()) {
				buttonYPos = center.getY()-iconSize*3;
			}
			buttonOk.setPosition(new V2d((int)(center.getX()+iconSize*ratio), buttonYPos));
			// If OK is not on the layer, cancel alone takes the center x.
			if (!ctx.getLayerManager().getPopupLayer().getContainedPlayables().contains(buttonOk)) {
				buttonCancel.setPosition(
						new V2d(center.getX(), buttonYPos));
			} else {
				buttonCancel.setPosition(
					new V2d((int)(center.getX()-iconSize*ratio), buttonYPos));
			}
		}
	}

	public boolean isClosed() {
		return !visible;
	}

	public Button getButtonOk() {
		return buttonOk;
	}

	public Button getButtonCancel() {
		return buttonCancel;
	}

}
