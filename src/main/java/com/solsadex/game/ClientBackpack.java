/*
 * Backpack window that forwards each put-on, take-off, drop, use and level-point spend to the
 * server as a TCP packet, sent through the listener's client.
 */
package com.solsadex.game;

import com.belteza.mmo.network.MMONetwork;
import com.pelnonor.commons.FTBackpack;
import com.pelnonor.commons.UIWindowListener;
import com.pelnonor.logic.Item;
import com.pelnonor.logic.ItemManager;
import com.pelnonor.logic.ItemType;

public class ClientBackpack extends FTBackpack {

	private EntityViewListener entityViewListener;

	public ClientBackpack(GameContext ctx, ItemManager itemManager, UIWindowListener uiWindowListener, EntityViewListener entityViewListener) {
		super(ctx, itemManager, uiWindowListener);
		this.entityViewListener = entityViewListener;
	}

	@Override
	protected void putOnItem(int itemId) {
		entityViewListener.getClient().sendTCP(new MMONetwork.PacketPutOnItem(itemId));
		final Item i = itemManager.createItemById(itemId);
		// Only weapons also notify the listener, so the shown weapon changes with the item id.
		if (i.getType() == ItemType.WEAPON) {
			entityViewListener.onChangeWeapon(itemId);
		}
	}

	@Override
	protected void takeOffItem(int itemId) {
		entityViewListener.getClient().sendTCP(new MMONetwork.PacketTakeOffItem(itemId));
		final Item i = itemManager.createItemById(itemId);
		if (i.getType() == ItemType.WEAPON) {
			// -1 is reported after removing a weapon, meaning none is held.
			entityViewListener.onChangeWeapon(-1);
		}
	}

	@Override
	protected void dropItem(int itemId) {
		entityViewListener.getClient().sendTCP(new MMONetwork.PacketDropItem(itemId));
	}

	@Override
	public void spendLevelPoint(int type, int count) {
		// The local spend runs before the packet is sent.
		super.spendLevelPoint(type, count);
		entityViewListener.getClient().sendTCP(new MMONetwork.PacketAddLevelPoints(type, count));
	}

	@Override
	protected void useItem(int itemId) {
		entityViewListener.getClient().sendTCP(new MMONetwork.PacketUseItem(itemId));

	}

}
