/*
 * Lets the player sell a backpack item to a named hero. The constructor shows the backpack ids as
 * a storage grid, a caption (a notification on alpha/omega games) and a gold counter. Clicking an
 * item opens its description with a sell button. That button asks for a price through numeric text
 * input, and setSellPrice sends a sell packet and closes the window. soldItem applies a confirmed
 * sale by adding the price to the gold counter, dropping the id and redrawing the grid.
 */
package com.solsadex.game;

import com.belteza.mmo.network.MMONetwork;
import com.esotericsoftware.kryonet.Client;
import com.pelnonor.commons.Backpack;
import com.pelnonor.commons.GameWindow;
import com.pelnonor.commons.GoldCounter;
import com.pelnonor.commons.ItemDescription;
import com.pelnonor.commons.ItemView;
import com.pelnonor.commons.RpgPack;
import com.pelnonor.commons.UIWindowListener;
import com.pelnonor.logic.GAME;
import com.pelnonor.logic.Item;
import com.pelnonor.logic.ItemManager;
import com.pelnonor.logic.LogicGS;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.FontType;
import com.solsadex.game.model.ui.OnClickListener;
import com.solsadex.game.model.ui.TextButton;
import com.solsadex.game.model.ui.TextLabel;
import com.fenrivo.mmo.common.util.V2d;
import com.fenrivo.mmo.client.view.texture.TextAlign;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;

public class TradeWindow extends GameWindow {

	private GameContext ctx;
	
	/**
	 * This is the caller's list, not a copy, so removals in soldItem are visible to the caller
	 * too.
	 */
	private ArrayList<Integer> backpackItemIds;
	private String sellToHero;
	private Client client;
	private TextLabel caption;
	private GoldCounter goldCounter;
	/**
	 * Null until a sell button is clicked; setSellPrice sends nothing while it is null.
	 */
	private Item sellingItem;
	
	public TradeWindow(GameContext ctx, String sellToHero, Client client, ItemManager itemManager, long gold, ArrayList<Integer> backpackItemIds, UIWindowListener uiWindowListener, Backpack backpack) {
		super(ctx, uiWindowListener, itemManager, backpack);
		this.ctx = ctx;
		this.sellToHero = sellToHero;
		this.client = client;
		this.backpackItemIds = backpackItemIds;
	
		addBackground();
		
		setStorageItems(backpackItemIds, null, LogicGS.isAlphaOrOmega() ? 0 : 1, -1, true);
		
		String txt = ctx.getNotificationsManager().getString("sell_item_to_hero") + sellToHero;
		TextInfo ti = new TextInfo(txt, (int)(UIHelper.getIconSize().getX()*0.4), -1);
		ti.setAlign(TextAlign.CENTER);
		// The caption sits 0.4 icon widths below the screen height, so with a 100-pixel icon both
		// its font size and offset are 40.
		int posY = screenSize.getY() - (int)(UIHelper.getIconSize().getX()*0.4);
		caption = new TextLabel(ctx, ti, new V2d(screenSize.getX() / 2, posY));
		
		if (LogicGS.isAlphaOrOmega()){
			ctx.getNotificationsManager().showNotification(txt, 1);
		}else{
			add(caption);
		}
		
		// Font size is 0.4 slot sizes on alpha/omega games and 0.85 otherwise.
		goldCounter = new GoldCounter(ctx, gold, (int) (LogicGS.isAlphaOrOmega() ? slotSize * 0.4 : slotSize * 0.85), false, LogicGS.gameType == GAME.OMEGA ? FontType.OMEGA_BOLD : FontType.BLACK);
		addSpace(goldCounter, 1);
	}
	
	@Override
	public void itemClicked(final ItemView itemView, int storageId) {
		final ItemDescription itemDescription = new ItemDescription(ctx, itemManager, itemView, true, true, true);
		
		Button sellButton; 
		if (LogicGS.isAlphaOrOmega()){
			sellButton = new TextButton(ctx, new TextureInfo(RpgPack.TEXT_BUTTONS, 0), new TextInfo(ctx.getNotificationsManager().getString("sell"), UIHelper.getIconSize().getX() / 3, -16777216, LogicGS.getDefaultBoldFont()));	
		}else{
			sellButton = new Button(ctx, new TextureInfo(RpgPack.ACTION_BUTTONS, 1));
		}
		 
		sellButton.setOnClickListener(new OnClickListener() {
			@Override
			public boolean onClick() {
				// The item is stored before asking for a price, because the text-input callback
				// only has the field to know what is being sold.
				sellingItem = itemView.getItem();
				sellItem();
				itemDescription.close();
				return true;
			}
		});
		itemDescription.addButton(sellButton, 1);
	}
	
	private void sellItem(){
		String label = ctx.getNotificationsManager().getString("selling_price");
		ctx.getGameListener().showTextInput(TextInputType.NUMBER, new TextInputListener() {
			@Override
			public void onTextEntered(String text) {
				try{
					// Input that is not a number, such as "12a", is ignored: no packet is sent and
					// the window stays open.
					setSellPrice(Long.valueOf(text));
				}catch (NumberFormatException e) {
				}
				
			}
		}, label);
	}
	
	public void setSellPrice(Long price){
		if (sellingItem != null){
			client.sendTCP(new MMONetwork.PacketPlayerSellItemV2(sellToHero, sellingItem.getId(), price));
			close();
		}
	}

	public void soldItem(int itemId, int itemPrice) {
		// The counter grows by the price reported for the sale.
		goldCounter.addNumber(itemPrice);
		// Boxing selects remove(Object), dropping the id itself rather than the element at that
		// index, before the grid is rebuilt.
		backpackItemIds.remove(new Integer(itemId));
		setStorageItems(backpackItemIds, null, (LogicGS.isAlphaOrOmega() ? 0 : 1), -1, true);
	}
}
