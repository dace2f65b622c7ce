/*
 * Placeholder view that always draws the NULL texture from the common pack. getTextureInfo creates
 * that TextureInfo once and caches it, and init builds the sprite model straight from the position
 * without calling the superclass init.
 */
package com.fenrivo.mmo.client.entities;

import com.fenrivo.mmo.client.CommonPack;
import com.fenrivo.mmo.client.EffectsManager;
import com.fenrivo.mmo.client.EntityView;
import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.UnitState;
import com.fenrivo.mmo.client.view.model.SpriteModel;
import com.fenrivo.mmo.client.view.texture.TextureInfo;

public class NotImplementedEntityView extends EntityView {

    public NotImplementedEntityView(GameContext ctx) {
        super(ctx);
    }

    @Override
    public TextureInfo getTextureInfo(UnitState state) {
        // Created on first request and reused on later calls.
        if (textureInfo == null) {
            textureInfo = new TextureInfo(CommonPack.NULL);
        }
        return textureInfo;
    }

    @Override
    public void init(EffectsManager effectsManager) {
        viewPosition = SpriteModel.toSpriteModelPosition(position);
        spriteModel = new SpriteModel(new TextureInfo(CommonPack.NULL), viewPosition);
    }
}
