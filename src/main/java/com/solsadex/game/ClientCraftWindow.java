/*
 * Craft window whose craft action sends a craft packet with the chosen item id through the client
 * supplied to show.
 */
package com.solsadex.game;

import com.belteza.mmo.network.MMONetwork;
import com.esotericsoftware.kryonet.Client;
import com.pelnonor.commons.CraftWindow;
import com.pelnonor.commons.UIWindowListener;
import com.pelnonor.logic.CraftedItem;
import com.pelnonor.logic.ItemManager;
import com.pelnonor.logic.WeaponType;

import java.util.ArrayList;

public class ClientCraftWindow extends CraftWindow {

	private Client client;

	public ClientCraftWindow(GameContext ctx, ItemManager itemManager, UIWindowListener uiWindowListener, WeaponType weaponType, int level) {
		super(ctx, itemManager, uiWindowListener, weaponType, level);
	}

	/**
	 * This show must run before any craft, because the constructor leaves client null and
	 * craftItem uses it.
	 */
	public void show(ArrayList<CraftedItem> items, ArrayList<Integer> backpackItems, Client client, int page) {
		this.client = client;
		super.show(items, backpackItems, page);
	}

	@Override
	protected void craftItem(int itemId) {
		client.sendTCP(new MMONetwork.PacketCraftItem(itemId));
	}

}
