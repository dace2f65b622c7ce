package com.solsadex.game.model.ui;

import com.fenrivo.mmo.common.util.ConstantV2d;
import com.fenrivo.mmo.common.util.V2d;
import com.pelnonor.commons.RpgPack;
import com.solsadex.game.GameContext;
import com.solsadex.game.model.Playable;
import com.solsadex.game.view.model.SpriteModel;
import com.solsadex.game.view.texture.TextureInfo;

/**
 * The life of a map unit, drawn as a bar over it: a dark back and a fill that shrinks from the
 * right as life goes from maxLife to 0. The position is relative to the unit.
 */
public class LifeBar extends Playable {

	private static final V2d SIZE = new ConstantV2d(32, 4);

	private final Icon fill;
	private int maxLife;
	private int life;

	public LifeBar(GameContext ctx, int maxLife) {
		super(ctx);
		this.maxLife = maxLife;
		spriteModel = new SpriteModel((TextureInfo) null, new V2d(), true);
		playables.add(new Icon(ctx, new TextureInfo(RpgPack.BRACKET, 3), V2d.V0, SIZE, true));
		fill = new Icon(ctx, new TextureInfo(RpgPack.BAR, 0));
		playables.add(fill);
		setLife(maxLife);
	}

	public int getLife() {
		return life;
	}

	/**
	 * Life outside 0..maxLife is drawn as empty or full.
	 */
	public void setLife(int life) {
		this.life = life;
		int shown = Math.max(0, Math.min(life, maxLife));
		int width = maxLife > 0 ? SIZE.getX() * shown / maxLife : 0;
		fill.getSpriteModel().setRequestedSize(new V2d(width, SIZE.getY()));
		fill.setPosition(new V2d((width - SIZE.getX()) / 2, 0));
	}

	public void setMaxLife(int maxLife) {
		this.maxLife = maxLife;
		setLife(life);
	}

	public void setPosition(V2d position) {
		spriteModel.setPosition(new V2d(position));
	}
}
