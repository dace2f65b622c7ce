/*
 * Views a static entity: getTextureInfo ignores the requested state and returns the inherited
 * textureInfo field, the context menu starts at row zero, and drawParentFirst reports true.
 */
package com.fenrivo.mmo.client.entities;

import com.fenrivo.mmo.client.EntityView;
import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.UnitState;
import com.fenrivo.mmo.client.view.texture.TextureInfo;

public class Building extends EntityView {

    public Building(GameContext ctx) {
        super(ctx);
        contextMenuStartRow = 0;
    }

    @Override
    public TextureInfo getTextureInfo(UnitState state) {
        return textureInfo;
    }

    @Override
    public boolean drawParentFirst() {
        return true;
    }
}
