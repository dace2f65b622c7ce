/*
 * Gravepack window that turns taking an item into the backpack and clearing the gravepack into
 * server packets, sent through the listener's client.
 */
package com.solsadex.game;

import com.belteza.mmo.network.MMONetwork;
import com.pelnonor.commons.Backpack;
import com.pelnonor.commons.Gravepack;
import com.pelnonor.logic.ItemManager;

public class ClientGravepack extends Gravepack {

	private EntityViewListener entityViewListener;

	public ClientGravepack(GameContext ctx, ItemManager itemManager, Backpack backpack,
			EntityViewListener entityViewListener) {
		super(ctx, itemManager, backpack);
		this.entityViewListener = entityViewListener;
	}

	@Override
	protected void addItemToBackpack(int id) {
		entityViewListener.getClient().sendTCP(new MMONetwork.PacketAddToBackpack(id));
	}

	@Override
	protected void removeAll() {
		entityViewListener.getClient().sendTCP(new MMONetwork.PacketClearGravepack());
	}
}
