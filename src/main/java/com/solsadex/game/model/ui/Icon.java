package com.solsadex.game.model.ui;

import com.fenrivo.mmo.common.util.V2d;
import com.solsadex.game.GameContext;
import com.solsadex.game.event.Event;
import com.solsadex.game.event.UIEvent;
import com.solsadex.game.model.Playable;
import com.solsadex.game.view.model.SpriteModel;
import com.solsadex.game.view.texture.TextureInfo;

/**
 * A picture (the texture may be null) centred on its position, with child playables placed
 * relative to it. A shiftable icon lies on the map and moves with it; the others stay put on the
 * screen. The icon itself takes no taps: it hands them on to its children, moved into their
 * parent-relative coordinates.
 */
public class Icon extends Playable {

	public Icon(GameContext ctx, TextureInfo textureInfo) {
		this(ctx, textureInfo, new V2d());
	}

	public Icon(GameContext ctx, TextureInfo textureInfo, V2d position) {
		this(ctx, textureInfo, position, true);
	}

	/**
	 * The position is copied, so a shared vector such as V2d.V0 can be passed.
	 */
	public Icon(GameContext ctx, TextureInfo textureInfo, V2d position, boolean shiftable) {
		super(ctx);
		spriteModel = new SpriteModel(textureInfo, new V2d(position), true);
		spriteModel.setShiftable(shiftable);
	}

	/**
	 * Draws the texture stretched to size.
	 */
	public Icon(GameContext ctx, TextureInfo textureInfo, V2d position, V2d size, boolean shiftable) {
		this(ctx, textureInfo, position, shiftable);
		spriteModel.setRequestedSize(size);
	}

	/**
	 * Moves the icon, and its children with it, to a copy of position.
	 */
	public void setPosition(V2d position) {
		spriteModel.setPosition(new V2d(position));
	}

	public void setTexture(TextureInfo textureInfo) {
		spriteModel.setTextureInfo(textureInfo);
	}

	public void add(Playable playable) {
		playables.add(playable);
	}

	@Override
	public boolean onEvent(Event event) {
		if (!(event instanceof UIEvent) || playables.isEmpty()) {
			return false;
		}
		UIEvent uiEvent = (UIEvent) event;
		V2d position = spriteModel.getPosition();
		return tellChildren(new UIEvent(event.getEventType(), V2d.sub(uiEvent.getPosition(), position),
				V2d.sub(uiEvent.getShiftedPosition(), position)));
	}
}
