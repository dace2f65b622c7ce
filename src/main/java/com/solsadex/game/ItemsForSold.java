/*
 * Shows another player's item offer inside the item-description window and lets the user buy it.
 * Outside alpha/omega it reports the window as opened, dims the screen with a shadow on the user
 * layer, and puts a caption and, on portrait screens, a price number on the popup layer. In
 * alpha/omega the buy button itself carries the seller and price as text. Buying plays a sound,
 * lowers the backpack's free space, sends a buy packet for the seller's hero id and item id, then
 * closes. close undoes the constructor's shadow and window-open notification.
 */
package com.solsadex.game;

import com.belteza.mmo.network.MMONetwork;
import com.esotericsoftware.kryonet.Client;
import com.pelnonor.commons.Backpack;
import com.pelnonor.commons.ItemDescription;
import com.pelnonor.commons.ItemView;
import com.pelnonor.commons.RpgPack;
import com.pelnonor.commons.UIWindowListener;
import com.pelnonor.logic.ItemManager;
import com.pelnonor.logic.LogicGS;
import com.pelnonor.logic.SoundDefinitions;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.FontType;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.OnClickListener;
import com.solsadex.game.model.ui.TextButton;
import com.solsadex.game.model.ui.TextLabel;
import com.fenrivo.mmo.common.util.V2d;
import com.fenrivo.mmo.client.view.texture.TextAlign;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

public class ItemsForSold extends ItemDescription {
	private GameContext ctx;
	private UIWindowListener uiWindowListener;
	private Backpack backpack;
	/**
	 * Set true in the constructor and false by close; isVisible reports it.
	 */
	private boolean visible;
	private int sellItemId;
	private String heroId;
	private Client client;
	private Icon shadow;
	private TextLabel caption;
	private com.solsadex.game.model.ui.Number price;
	
	public ItemsForSold(GameContext ctx_, ItemManager itemManager_, UIWindowListener uiWindowListener_,
			Backpack backpack_, final MMONetwork.PacketPlayerSellItemV2 sellItem, Client client_, V2d screenSize) {
		super(ctx_, itemManager_, new ItemView(ctx_, itemManager_.createItemById(sellItem.itemId)), true, true, true);
		ctx = ctx_;
		uiWindowListener = uiWindowListener_;
		backpack = backpack_;
		// Paired with onWindowClosed in close, under the same alpha/omega condition.
		if(!LogicGS.isAlphaOrOmega()){
			uiWindowListener.onWindowOpened();
		}
		visible = true;
		sellItemId = sellItem.itemId;
		heroId = sellItem.heroId;
		client = client_;
		V2d pos = V2d.div(screenSize, 2);
		boolean horizontalScreen = false;
		// Only width strictly greater than height counts as landscape; a square screen is treated
		// as portrait and gets the separate price number.
		if (screenSize.getX() > screenSize.getY()) {
			horizontalScreen = true;
		}
		if(!LogicGS.isAlphaOrOmega()){
		shadow = new Icon(ctx, new TextureInfo(RpgPack.BACKPACK, 0), pos, V2d.add(screenSize, 4), false);
		shadow.getSpriteModel().setRequestedSize(V2d.add(screenSize, 4));
		ctx.getLayerManager().getUserLayer().addPlayable(shadow);
		}
		// on a landscape screen the price goes into the caption instead of a separate number
		String priceStr = horizontalScreen ? " " + String.format("%,d", sellItem.price) : "";
		TextInfo ti = null;
		if(!LogicGS.isAlphaOrOmega()){
		// The caption reads the seller's hero id, the localized selling phrase and, on landscape,
		// the price with grouping separators; for example, 1234567 becomes " 1,234,567" under an
		// English default locale.
		ti = new TextInfo(new StringBuilder(String.valueOf(sellItem.heroId)).
				append(" ").append(ctx.getNotificationsManager().getString("player_selling_for")).append(priceStr).toString(),
				(int) (UIHelper.getIconSize().getX() * 0.4),-1);
		ti.setAlign(TextAlign.CENTER);
		// The caption sits 0.1 icon size from the screen's top coordinate, and the price 1.4 icon
		// sizes from it.
		caption = new TextLabel(ctx, ti, new V2d(screenSize.getX() / 2, screenSize.getY() - (int) (UIHelper.getIconSize().getX() * 0.1)));
		price = new com.solsadex.game.model.ui.Number(ctx, new V2d(screenSize.getX() / 2, screenSize.getY() - (int) (UIHelper.getIconSize().getX() * 1.4)),
				sellItem.price, FontType.BLACK, UIHelper.getIconSize().getX() / 2, TextAlign.CENTER, false);
		}
		Button buyButton = null;
		if(LogicGS.isAlphaOrOmega()){
		 buyButton = new TextButton(ctx, new TextureInfo(RpgPack.TEXT_BUTTONS, 0), new TextInfo("buy from " + sellItem.heroId + " for " + sellItem.price + "$",
				 UIHelper.getIconSize().getX() / 3,0xFF000000,LogicGS.getDefaultBoldFont()));
		}
		else{
			// The caption and price go to the popup layer while the shadow is on the user layer;
			// close removes only the shadow explicitly.
			buyButton = new Button(ctx, new TextureInfo(RpgPack.ACTION_BUTTONS, 0));
			ctx.getLayerManager().getPopupLayer().addPlayable(caption);
			if (!horizontalScreen) {
				ctx.getLayerManager().getPopupLayer().addPlayable(price);
			}
		}
		buyButton.setOnClickListener(new OnClickListener() {
			@Override
			public boolean onClick() {
				buyItem();
				return true;
			}
		});
		// The buy button takes slot 1 of the description window's buttons.
		addButton(buyButton, 1);
		if(LogicGS.isAlphaOrOmega()){
			buyButton.setSize(new V2d(iconSize * 4, iconSize /2));
		}
	}

	/**
	 * The backpack's free space is lowered before any server answer, then the buy request names
	 * the seller's hero id and the offered item id.
	 */
	protected void buyItem() {
		ctx.getEffectsManager().playSound(SoundDefinitions.SELL);
		backpack.decreaseFreeSpace();
		client.sendTCP(new MMONetwork.PacketPlayerBuyItem(heroId, sellItemId));
		close();
	}

	@Override
	public void close() {
		visible = false;
		super.close();
		if(!LogicGS.isAlphaOrOmega()){
		ctx.getLayerManager().getUserLayer().remove(shadow);
		uiWindowListener.onWindowClosed();
		}
	}

	public boolean isVisible() {
		return visible;
	}
}
