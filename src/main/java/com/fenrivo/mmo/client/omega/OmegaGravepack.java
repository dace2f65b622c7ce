/*
 * Turns a dropped item id into an ItemView built from the item manager, puts a border of
 * CommonPack.FRAMES frame 7 around it, and passes it to Gravepack.
 */
package com.fenrivo.mmo.client.omega;

import com.fenrivo.mmo.client.ClientItemManager;
import com.fenrivo.mmo.client.CommonPack;
import com.fenrivo.mmo.client.EntityViewListener;
import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.Gravepack;
import com.fenrivo.mmo.client.ItemView;
import com.fenrivo.mmo.client.view.texture.TextureInfo;

/**
 * The Omega gravepack: each dropped item is shown in a frame.
 */
public class OmegaGravepack extends Gravepack {

    public OmegaGravepack(GameContext ctx, ClientItemManager itemManager, EntityViewListener entityViewListener) {
        // Gravepack takes the listener before the item manager, the reverse of this constructor's
        // order.
        super(ctx, entityViewListener, itemManager);
    }

    @Override
    public void addItem(int id) {
        ItemView itemView = new ItemView(ctx, itemManager.createItemById(id), false);
        itemView.addBorder(new TextureInfo(CommonPack.FRAMES, 7));
        // This calls the overload that takes an ItemView, not this method, so there is no
        // recursion.
        addItem(itemView);
    }
}
