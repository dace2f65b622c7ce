/*
 * Client-side shop window that reuses the ShopView screen and turns each sell or buy action into a
 * TCP packet carrying only the item id, sent through the kryonet Client passed to the constructor.
 */
package com.solsadex.game;

import com.belteza.mmo.network.MMONetwork;
import com.esotericsoftware.kryonet.Client;
import com.pelnonor.commons.Backpack;
import com.pelnonor.commons.ShopView;
import com.pelnonor.commons.UIWindowListener;
import com.pelnonor.logic.ItemManager;
import com.pelnonor.logic.WeaponType;

import java.util.ArrayList;

public class ClientShop extends ShopView {

	private Client client;

	public ClientShop(GameContext ctx, WeaponType weapon, UIWindowListener uiWindowListener, Client client,
			ItemManager itemManager, long money, ArrayList<Integer> itemsIdShop,
			ArrayList<Integer> itemsIdBuy, Backpack back, ArrayList<Integer> itemsPriceShop,
			ArrayList<Integer> itemsPriceBuy) {
		super(ctx, weapon, uiWindowListener, itemManager, money, itemsIdShop, itemsIdBuy, back, itemsPriceShop,
				itemsPriceBuy);
		this.client = client;
	}

	@Override
	protected void sellItem(int id) {
		client.sendTCP(new MMONetwork.PacketSellItem(id));
	}

	@Override
	protected boolean buyItem(int id) {
		client.sendTCP(new MMONetwork.PacketBuyItem(id));
		// Reports success as soon as the request is sent, without waiting for any reply from the
		// server.
		return true;
	}

}
