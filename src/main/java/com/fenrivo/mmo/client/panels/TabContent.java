/*
 * Base for tab panels that draw into the window layer. Subclasses place playables through add,
 * which puts each on the layer and tracks it so hide can remove them all at once. show stores the
 * slot size and margin and marks the tab visible, and refresh runs hide then show again with those
 * stored values. addFrame and addCaption build the shared backdrop and title, sized and placed
 * from the slot size, screen size and orientation.
 */
package com.fenrivo.mmo.client.panels;

import com.fenrivo.mmo.client.ClientGS;
import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.mmorts.MMORTSPack;
import com.fenrivo.mmo.client.omega.OmegaPack;
import com.fenrivo.mmo.client.ui.Icon;
import com.fenrivo.mmo.client.ui.TextLabel;
import com.fenrivo.mmo.client.view.model.Playable;
import com.fenrivo.mmo.client.view.texture.TextAlign;
import com.fenrivo.mmo.client.view.texture.TextInfo;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.common.GS;
import com.fenrivo.mmo.common.util.ConstantV2d;
import com.fenrivo.mmo.common.util.V2d;

import java.util.ArrayList;

public abstract class TabContent
{
	protected int		slotSize;
	protected int		margin;
	protected Icon		frame;
	TextLabel	caption;
	private boolean		visible;
	final GameContext	ctx;
	/**
	 * Every playable this tab currently has on the window layer; add skips duplicates, so each one
	 * is placed once.
	 */
	final ArrayList<Playable>	icons = new ArrayList<>();
	
	TabContent(GameContext ctx)
	{
		this.ctx = ctx;
	}
	
	public void show(final int ss, final int padding)
	{
		this.slotSize = ss;
		this.margin = padding;
		visible = true;
	}
	
	public void add(final Playable c)
	{
		if(!icons.contains(c)){
			ctx.getLayerManager().getWindowLayer().addPlayable(c);
			icons.add(c);
		}
	}
	
	public void remove(final Playable c)
	{
		// Only playables this tab added are taken off the layer.
		if (icons.remove(c)){
			ctx.getLayerManager().getWindowLayer().remove(c);
		}
	}
	
	public void hide()
	{
		for(Playable p : icons){
			ctx.getLayerManager().getWindowLayer().remove(p);
		}
		icons.clear();
		this.visible = false;
	}
	
	boolean isVertical()
	{
		// The screen counts as portrait when it is narrower than it is tall.
		return getScreenSize().getX() < getScreenSize().getY();
	}
	
	V2d getScreenSize()
	{
		return ctx.getLayerManager().getScreenSize();
	}
	
	public void refresh()
	{
		hide();
		show(slotSize, margin);
	}
	
	void addFrame()
	{
		V2d size = getScreenSize();
		if(GS.isMMORTS()){
			this.frame = new Icon(ctx,isVertical() ? new TextureInfo(MMORTSPack.BACK)
					: new TextureInfo(OmegaPack.BIG_FRAME_H), ConstantV2d.V0, false);
			// MMORTS scales its frame texture by slotSize/34, other builds by slotSize/64.
			this.frame.getSpriteModel().scale(slotSize / 34.0);
			// Centred horizontally, with y = screen height - margin - slotSize/10 - slotSize*3.25
			// in portrait (1.95 in landscape); for example, height 1000, margin 10 and slotSize
			// 100 in portrait give 655.
			this.frame.setPosition(new V2d(size.getX() / 2, size.getY() - margin - slotSize / 10.0 - slotSize
			                                                                                         *   (isVertical() ? 3.25 : 1.95)));
		}
		else{
			this.frame = new Icon(ctx,isVertical() ? new TextureInfo(OmegaPack.BIG_FRAME_V)
					: new TextureInfo(OmegaPack.BIG_FRAME_H), ConstantV2d.V0, false);
			this.frame.getSpriteModel().scale(slotSize / 64.0);
			this.frame.setPosition(new V2d(size.getX() / 2, size.getY() - margin - slotSize / 10.0 - slotSize
			                                                                                         *   (isVertical() ? 3.25 : 1.95)));
		}
		add(frame);
	}
	
	void addCaption(String txt)
	{
		// Reads the frame's position, so addFrame must run first.
		V2d framePos = this.frame.getSpriteModel().getPosition().toV2d();
		double y;
		TextInfo info = new TextInfo(txt, (int) (slotSize * 0.3), ClientGS.settings.DEFAULT_FONT_COLOR,
				ClientGS.settings.DEFAULT_BOLD_FONT);
		info.setAlign(TextAlign.CENTER);
		if (GS.isMMORTS()) {
			// MMORTS places the caption from the screen height rather than from the frame.
			y = (getScreenSize().getY() - margin) + slotSize * 2.3;
		} else {
			// For example, a portrait frame at y 655 with slotSize 100 gives 655 + 230 + 70 = 955.
			y = isVertical() ? framePos.getY() + slotSize * 2.3 : framePos.getY() + slotSize;
			y += slotSize * 0.7;
		}
		caption = new TextLabel(ctx, info,
				new V2d((getScreenSize().getX() / 2), (int) y));
		add(caption);
	}
	
	public boolean isVisible(){ return visible; }
	
	/**
	 * Does nothing by default.
	 */
	public void fling(V2d v, V2d v2)
	{
		
	}
}
