/*
 * Base class for tab panels. It keeps the context, the slot size and margin, and a list of every
 * playable it placed on the user layer, so hide can remove them all. Subclasses call addFrame,
 * then addCaption (which reads the frame position), then show. refresh calls hide and then show
 * with the last sizes.
 */
package com.solsadex.game.model.ui.impl;

import com.pelnonor.logic.LogicGS;
import com.solsadex.game.GameContext;
import com.solsadex.game.model.Playable;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.TextLabel;
import com.solsadex.game.omega.OmegaPack;
import com.fenrivo.mmo.common.util.V2d;
import com.fenrivo.mmo.client.view.texture.TextAlign;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;

public abstract class TabContent {

	protected GameContext ctx;
	/**
	 * Filled only through add and emptied by hide.
	 */
	protected ArrayList<Playable> icons = new ArrayList<Playable>();
	protected int margin;
	protected int slotSize;
	protected Icon frame;
	protected TextLabel caption;

	public TabContent(GameContext ctx) {
		super();
		this.ctx = ctx;
	}

	public void show(int slotSize, int margin) {
		 
		this.slotSize = slotSize;
		this.margin = margin;
	}

	protected void add(Playable playable) {
		ctx.getLayerManager().getUserLayer().addPlayable(playable);
		icons.add(playable);
	}

	public void hide() {

		for (int i = 0; i < icons.size(); i++)
			ctx.getLayerManager().getUserLayer().remove(icons.get(i));

		icons.clear();
	}

	/**
	 * A square screen counts as horizontal.
	 */
	public boolean isVertical() {
		return getScreenSize().getX() < getScreenSize().getY();
	}

	public V2d getScreenSize() {
		return ctx.getLayerManager().getScreenSize();
	}

	public void refresh() {
		hide();
		show(slotSize, margin);
	}

	protected void addFrame() {
		V2d screenSize = getScreenSize();

		// The frame textures are scaled as if drawn for 64-pixel slots, so a slotSize of 96 gives
		// 1.5.
		double scale = slotSize / 64.0;

		frame = new Icon(ctx, new TextureInfo(
				isVertical() ? OmegaPack.BIG_FRAME_V : OmegaPack.BIG_FRAME_H),
				V2d.V0, false);

		frame.getSpriteModel().scale(scale);

		// The frame is centered horizontally. Its upper edge lies margin + slotSize / 10 below the
		// screen height.
		frame.setPosition(new V2d(screenSize.getX() / 2, screenSize.getY()
				- margin - slotSize / 10 - frame.getSpriteModel().getRequestedSize().getY() / 2));

		add(frame);
	}

	protected void addCaption(String label) {
		V2d framePos = frame.getSpriteModel().getPosition();
		TextInfo ti = new TextInfo(label, (int) (slotSize * 0.3),
				LogicGS.getDefaultFontColor(), LogicGS.getDefaultBoldFont());
		ti.setAlign(TextAlign.CENTER);

		// The caption sits 3.15 slots above the frame center on vertical screens and 1.85 on
		// horizontal ones.
		int yy = (int) (isVertical() ? (framePos.getY() + slotSize * 2.3) : (framePos.getY() + slotSize * 1));
		caption = new TextLabel(ctx, ti, new V2d(getScreenSize().getX() / 2, yy + slotSize * 0.85));
		add(caption);
	}
}
