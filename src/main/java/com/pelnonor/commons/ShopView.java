/*
 * Base class for shop windows that lays out two storages: the shop's stock on row 0, and the
 * player's backpack on a row placed after a gold counter. Clicking an item opens an
 * ItemDescription with a buy or sell button, chosen by the storage id. Pressing that button runs
 * buySellItem, which checks gold and backpack space, updates the local gold and lists, and hands
 * the transaction to the subclass through buyItem or sellItem. The backpack id and price lists are
 * parallel, index for index, and refreshBackpack redraws the backpack row and the counter from
 * them.
 */
package com.pelnonor.commons;

import com.pelnonor.logic.GAME;
import com.pelnonor.logic.Item;
import com.pelnonor.logic.ItemHelper;
import com.pelnonor.logic.ItemManager;
import com.pelnonor.logic.ItemType;
import com.pelnonor.logic.LogicGS;
import com.pelnonor.logic.SoundDefinitions;
import com.pelnonor.logic.WeaponType;
import com.solsadex.game.GameContext;
import com.solsadex.game.UIHelper;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.FontType;
import com.solsadex.game.model.ui.OnClickListener;
import com.solsadex.game.model.ui.TextButton;
import com.solsadex.game.util.L;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;

public abstract class ShopView extends GameWindow {
	
	private Button buySellButton;
	protected long gold;
	private ArrayList<Integer> backpackItemIds;
	private int backpackRow;
	private WeaponType weaponType;
	private ArrayList<Integer> backpackPrices;
	private ArrayList<Integer> shopPrices;
	private GoldCounter goldCounter;
	
	public ShopView(GameContext ctx, WeaponType weaponType, UIWindowListener listener, ItemManager itemManager, long gold, ArrayList<Integer> backpackItemIds, ArrayList<Integer> shopItemIds, Backpack backpack, ArrayList<Integer> backpackPrices, ArrayList<Integer> shopPrices){
		super(ctx, listener, itemManager, backpack);
			
		this.weaponType = weaponType;
		this.backpackPrices = backpackPrices;
		this.shopPrices = shopPrices;
		
		this.gold = gold;
		this.backpackItemIds = backpackItemIds;
		this.backpack = backpack;
		
		addBackground();
		
		setStorageItems(shopItemIds, shopPrices, 0, -1, false);
		
		// Counter text size is 0.3 of slotSize in alpha/omega modes and 0.85 otherwise, truncated
		// to int. For example, slotSize 100 gives 30 or 85.
		goldCounter = new GoldCounter(ctx, gold, (int)(LogicGS.isAlphaOrOmega()?slotSize*0.3:slotSize*0.85), false, LogicGS.gameType==GAME.OMEGA?FontType.OMEGA_BOLD:FontType.BLACK);
		
		// The row index returned by addSpace is stored and reused by every later backpack refresh.
		backpackRow = addSpace(goldCounter, 0);
		
		setStorageItems(backpackItemIds, backpackPrices, backpackRow, backpack.getFreeSpace(), true);
	}
	
	@Override
	public void itemClicked(final ItemView itemView, int storageId){
		Item item = itemView.getItem();
		
		final ItemDescription itemDescription = new ItemDescription(ctx, itemManager, itemView, ItemHelper.isForCharacterClass(weaponType, item), true, true);
		
		final boolean buy;
		// Storage 0 is the shop, so clicks there offer buying; any other storage id offers
		// selling.
		if(storageId==0){
			buy = true;
		}else{
			buy = false;
		}
		
		if(LogicGS.isAlphaOrOmega()){
			// text colour is opaque black (0xFF000000)
			buySellButton = new TextButton(ctx, new TextureInfo(RpgPack.TEXT_BUTTONS, 0), new TextInfo(ctx.getNotificationsManager().getString(buy?"buy":"sell"), UIHelper.getIconSize().getX()/3, -16777216, LogicGS.getDefaultBoldFont()));
		}else{
			buySellButton = new Button(ctx, new TextureInfo(RpgPack.ACTION_BUTTONS, buy?0:1));
		}
		
		itemDescription.addButton(buySellButton, 1);
		
		// The default click sound is cleared because buySellItem plays SELL itself when a trade
		// goes through.
		buySellButton.setClickSound(null);
		buySellButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public boolean onClick() {
				// The description closes after every press, even when the purchase is refused.
				buySellItem(itemView, buy);
				itemDescription.close();	
				
				return true;
			}
		});
		
		if(!LogicGS.isAlphaOrOmega()){
			if(buy){
				buySellButton.setTextureInfo(new TextureInfo(RpgPack.ACTION_BUTTONS, 0));
			}else{
				buySellButton.setTextureInfo(new TextureInfo(RpgPack.ACTION_BUTTONS, 1));
			}
		}
	}
	
	protected abstract boolean buyItem(int itemId);
	protected abstract void sellItem(int itemId);
		
	private void buySellItem(ItemView itemView, boolean buy){
		Item item = itemView.getItem();
		int price = itemView.getPrice();
		
		if(buy){
			// A price of zero or less is refused just like too little gold. For example, gold 50
			// with price 80 shows NOT_ENOUGH_MONEY and changes nothing.
			if(price<=0 || gold<price){
				ctx.getNotificationsManager().showNotification("NOT_ENOUGH_MONEY", 0);
			}else{
				// beasts do not take backpack space
				if(item.getType()==ItemType.BEAST){
					
					gold -= price;
					ctx.getEffectsManager().playSound(SoundDefinitions.SELL);
					buyItem(item.getId());
					
				}else if(backpack.hasFreeSpace()){
					backpack.decreaseFreeSpace();
					
					gold -= price;
					ctx.getEffectsManager().playSound(SoundDefinitions.SELL);
					buyItem(item.getId());
				}else{
					ctx.getNotificationsManager().showNotification("BACKPACK_IS_FULL", 0);			
				}
			}
		}else{
			// Selling frees a slot, credits the price, then removes the item from both parallel
			// lists. idx is looked up before the id is removed so the price at that same position
			// can be dropped. remove(new Integer(...)) removes by value, not by index.
			backpack.increaseFreeSpace();
			gold += price;
			sellItem(item.getId());
			
			int idx = backpackItemIds.indexOf(new Integer(item.getId()));
			backpackItemIds.remove(new Integer(item.getId()));
			backpackPrices.remove(idx);
			
			L.d(this, "sell item");
			ctx.getEffectsManager().playSound(SoundDefinitions.SELL);
			// Redraws the backpack row and the gold counter from the updated lists and gold.
			refreshBackpack(backpackItemIds, gold, backpackPrices);
		}
	}
	
	/**
	 * Replaces the stored lists and gold with the ones passed in, so later sells act on these
	 * lists.
	 */
	public void refreshBackpack(ArrayList<Integer> backpackItemIds, long gold, ArrayList<Integer> prices){
		this.backpackItemIds = backpackItemIds;
		this.backpackPrices = prices;
		this.gold = gold;
		
		setStorageItems(backpackItemIds, backpackPrices, backpackRow, backpack.getFreeSpace(), true);
		
		goldCounter.setNumber(gold);
	}

	public void refresh() {
		refreshBackpack(backpackItemIds, gold, backpackPrices);
	}

	public void refreshShop(ArrayList<Integer> shopItemIds) {
		// Reuses the shop prices given at construction and passes 0 as free space, where the
		// constructor passed -1.
		setStorageItems(shopItemIds, shopPrices, 0, 0, false);
	}
	
	
}
