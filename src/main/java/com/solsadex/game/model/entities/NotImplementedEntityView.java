/*
 * Entity view that draws with the RpgPack.NULL texture whatever the unit state.
 */
package com.solsadex.game.model.entities;

import com.pelnonor.commons.EntityView;
import com.pelnonor.commons.RpgPack;
import com.solsadex.game.GameContext;
import com.solsadex.game.model.UnitState;
import com.solsadex.game.view.model.SpriteModel;
import com.solsadex.game.view.texture.TextureInfo;

public class NotImplementedEntityView extends EntityView {

    public NotImplementedEntityView(GameContext gameContext) {
        super(gameContext);
    }

    @Override
    public TextureInfo getTextureInfo(UnitState unitState) {
        // Created on the first call and reused afterwards.
        if (textureInfo == null)
            textureInfo = new TextureInfo(RpgPack.NULL);
        return textureInfo;
    }

    @Override
    public void init() {
        // init builds a fresh sprite at the converted position with its own NULL TextureInfo,
        // separate from the one getTextureInfo keeps.
        viewPosition = SpriteModel.toSpriteModelPosition(position);
        spriteModel = new SpriteModel(new TextureInfo(RpgPack.NULL), viewPosition);
    }
}
