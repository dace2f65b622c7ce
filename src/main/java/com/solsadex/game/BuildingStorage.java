/*
 * A two-section window for moving items between a clan building and the player's backpack. Section
 * 0 lists the building's items, and a second section from addSpace lists the backpack's. Each
 * section is drawn with its count of free slots. Clicking an item opens its description with a
 * take or store button. storeItem sends the matching packet, edits both id lists locally and
 * redraws both sections. update swaps in new lists and capacity and redraws.
 */
package com.solsadex.game;

import com.belteza.mmo.network.MMONetwork;
import com.esotericsoftware.kryonet.Client;
import com.pelnonor.commons.Backpack;
import com.pelnonor.commons.GameWindow;
import com.pelnonor.commons.ItemDescription;
import com.pelnonor.commons.ItemView;
import com.pelnonor.commons.RpgPack;
import com.pelnonor.commons.UIWindowListener;
import com.pelnonor.logic.Item;
import com.pelnonor.logic.ItemHelper;
import com.pelnonor.logic.ItemManager;
import com.pelnonor.logic.ItemType;
import com.pelnonor.logic.LogicGS;
import com.pelnonor.logic.WeaponType;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.OnClickListener;
import com.solsadex.game.model.ui.TextButton;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;

public class BuildingStorage extends GameWindow {

	private WeaponType weaponType;
	private Client client;
	/**
	 * These lists are kept by reference and edited in place, so the caller's lists change as items
	 * move.
	 */
	private ArrayList<Integer> buildingItemsIds;
	private ArrayList<Integer> backpackItemsIds;
	private int buildingMaxStorage;
	private int backpackStorageId;

	public BuildingStorage(GameContext ctx, ItemManager itemManager, UIWindowListener uiWindowListener, Backpack backpack, WeaponType weaponType, ArrayList<Integer> buildingItemsIds, ArrayList<Integer> backpackItemsIds, Client client, int buildingMaxStorage) {
		super(ctx, uiWindowListener, itemManager, backpack);
		this.weaponType = weaponType;
		this.client = client;
		this.buildingItemsIds = buildingItemsIds;
		this.backpackItemsIds = backpackItemsIds;
		this.buildingMaxStorage = buildingMaxStorage;

		addBackground();
		// Free building slots are capacity minus stored items; 10 slots holding 7 items leaves 3.
		setStorageItems(buildingItemsIds, null, 0, buildingMaxStorage - buildingItemsIds.size(), false);

		backpackStorageId = addSpace(null, 0);
		setStorageItems(backpackItemsIds, null, backpackStorageId, backpack.getFreeSpace(), true);
	}

	public void update(ArrayList<Integer> buildingItemsIds, ArrayList<Integer> backpackItemsIds, int buildingMaxStorage) {
		this.buildingItemsIds = buildingItemsIds;
		this.backpackItemsIds = backpackItemsIds;
		this.buildingMaxStorage = buildingMaxStorage;

		setStorageItems(buildingItemsIds, null, 0, buildingMaxStorage - buildingItemsIds.size(), false);

		// The backpack section id comes from a fresh addSpace call, and later storeItem redraws
		// use it.
		backpackStorageId = addSpace(null, 0);
		setStorageItems(backpackItemsIds, null, backpackStorageId, backpack.getFreeSpace(), true);
	}

	protected void storeItem(final ItemView view, int storageId) {
		Item item = view.getItem();
		if (storageId == 0) {
			// Taking from the building needs a free backpack slot, except for beast items, which
			// pass even when the backpack is full. Their free count is still decreased.
			if (!backpack.hasFreeSpace() && item.getType() != ItemType.BEAST) {
				ctx.getNotificationsManager().showNotification("BACKPACK_IS_FULL", 0);
			} else {
				// Local lists change right after sending, without waiting for a server reply.
				backpack.decreaseFreeSpace();
				client.sendTCP(new MMONetwork.PacketRemoveClanBuildingItem(item.getId()));
				backpackItemsIds.add(item.getId());
				// A boxed Integer is passed so that remove matches by value and does not treat the
				// id as a list index.
				buildingItemsIds.remove(new Integer(item.getId()));

				setStorageItems(buildingItemsIds, null, 0, buildingMaxStorage - buildingItemsIds.size(), false);
				setStorageItems(backpackItemsIds, null, backpackStorageId, backpack.getFreeSpace(), true);
			}
		} else {
			// Storing is refused once the building holds buildingMaxStorage items.
			if (buildingItemsIds.size() < buildingMaxStorage) {
				backpack.increaseFreeSpace();
				client.sendTCP(new MMONetwork.PacketAddClanBuildingItem(item.getId()));
				backpackItemsIds.remove(new Integer(item.getId()));
				buildingItemsIds.add(item.getId());

				setStorageItems(buildingItemsIds, null, 0, buildingMaxStorage - buildingItemsIds.size(), false);
				setStorageItems(backpackItemsIds, null, backpackStorageId, backpack.getFreeSpace(), true);
			} else {
				ctx.getNotificationsManager().showNotification("STORAGE_IS_FULL", 0);
			}
		}
	}

	@Override
	public void itemClicked(final ItemView view, final int storageId) {
		final Item item = view.getItem();
		final ItemDescription dialog = new ItemDescription(ctx, itemManager, view, ItemHelper.isForCharacterClass(weaponType, item), true, true);
		Button store;
		if (LogicGS.isAlphaOrOmega()) {
			// Alpha or Omega builds use a text button labelled take or store. Other builds use
			// action-button texture 7 for take and 6 for store.
			store = new TextButton(ctx, new TextureInfo(RpgPack.TEXT_BUTTONS, 0), new TextInfo(ctx.getNotificationsManager().getString(storageId == 0 ? "take" : "store"), UIHelper.getIconSize().getX() / 3, -16777216, LogicGS.getDefaultBoldFont()));
		} else {
			store = new Button(ctx, new TextureInfo(RpgPack.ACTION_BUTTONS, storageId == 0 ? 7 : 6));
		}

		store.setOnClickListener(new OnClickListener() {

			@Override
			public boolean onClick() {
				// Moves the item first, then closes the description dialog.
				storeItem(view, storageId);
				dialog.close();
				return true;
			}

		});
		dialog.addButton(store, 1);
	}

}
