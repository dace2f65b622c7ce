/*
 * Extends ClientGravepack by overriding how an item is added by id. It builds an ItemView from the
 * item manager's item, gives it a border from frame 7 of RpgPack.FRAMES, and then hands the view
 * to the inherited addItem(ItemView).
 */
package com.solsadex.game.omega;

import com.pelnonor.commons.Backpack;
import com.pelnonor.commons.ItemView;
import com.pelnonor.commons.RpgPack;
import com.pelnonor.logic.ItemManager;
import com.solsadex.game.ClientGravepack;
import com.solsadex.game.EntityViewListener;
import com.solsadex.game.GameContext;
import com.solsadex.game.view.texture.TextureInfo;

public class OmegaGravepack extends ClientGravepack {
	
	public OmegaGravepack(GameContext ctx, ItemManager itemManager, Backpack backpack, EntityViewListener entityViewListener) {
		super(ctx, itemManager, backpack, entityViewListener);
	}
	
	@Override
	public void addItem(int id) {
		ItemView itemView = new ItemView(ctx, itemManager.createItemById(id), false);
		itemView.addBorder(new TextureInfo(RpgPack.FRAMES, 7));
		// The argument's static type is ItemView, so this calls the other overload, not this
		// method again.
		addItem(itemView);
	}

}
