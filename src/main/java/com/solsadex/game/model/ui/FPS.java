package com.solsadex.game.model.ui;

import com.fenrivo.mmo.common.util.V2d;
import com.solsadex.game.GameContext;
import com.solsadex.game.model.Playable;
import com.solsadex.game.view.model.SpriteModel;
import com.solsadex.game.view.texture.TextInfo;

/**
 * Shows the frames drawn per second, counted by countFPS() once a frame and written once a
 * second.
 */
public class FPS extends Playable {

	private int frames;
	private long since;

	public FPS(GameContext ctx, V2d position) {
		super(ctx);
		spriteModel = new SpriteModel(new TextInfo("", 20, 0xffffffff), new V2d(position), true);
		spriteModel.setShiftable(false);
	}

	public void countFPS() {
		long now = System.currentTimeMillis();
		if (since == 0) {
			since = now;
		}
		frames++;
		if (now - since >= 1000) {
			spriteModel.setTextInfo(new TextInfo(frames * 1000 / (now - since) + " fps", 20, 0xffffffff));
			frames = 0;
			since = now;
		}
	}
}
