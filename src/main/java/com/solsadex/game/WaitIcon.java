package com.solsadex.game;

import com.fenrivo.mmo.common.util.V2d;
import com.solsadex.game.model.Playable;
import com.solsadex.game.view.model.SpriteModel;
import com.solsadex.game.view.model.impl.AnimationModifier;
import com.solsadex.game.view.texture.TextureInfo;

/**
 * A spinner on the screen while the game waits for something: the eight 64-pixel frames of
 * textures/wait.png in a loop, drawn at icon size.
 */
public class WaitIcon extends Playable {

	public WaitIcon(GameContext ctx, V2d position) {
		super(ctx);
		spriteModel = new SpriteModel(new TextureInfo(TexturePack.getTexture("wait", V2d.V64), 0, 8), new V2d(position), true);
		spriteModel.setShiftable(false);
		spriteModel.setRequestedSize(UIHelper.getIconSize());
		spriteModel.setAnimateModifier(new AnimationModifier(ctx, 100, true));
	}
}
