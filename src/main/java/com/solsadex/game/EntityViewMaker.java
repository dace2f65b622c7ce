package com.solsadex.game;

import com.solsadex.game.view.texture.TextureInfo;

/**
 * Hands out the texture of an entity type, for what shows an entity as an item.
 */
public interface EntityViewMaker {
	/**
	 * Texture info for an entity id.
	 */
	TextureInfo getTexture(int number);
}
