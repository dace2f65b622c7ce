/*
 * Draws a horizontal bar from three icons: a bracket background, a right bracket and a fill whose
 * width tracks progress out of maxProgress. size and pos start at V0, so setProgress has no
 * visible width until resize supplies them. resize then reapplies the stored progress.
 */
package com.pelnonor.commons;

import com.solsadex.game.GameContext;
import com.solsadex.game.model.Playable;
import com.solsadex.game.model.ui.Icon;
import com.fenrivo.mmo.common.util.V2d;
import com.solsadex.game.view.texture.TextureInfo;

public class SimpleProgressBar  extends Playable {
	
	private Icon bar, background, bracketRight;
	private V2d size = V2d.V0;
	private V2d pos = V2d.V0;
	private int progress = 100;
	private int maxProgress = 100;
	
	
	public SimpleProgressBar(GameContext ctx){
		super(ctx);
		
		init(100, 0);
	}
	
	public SimpleProgressBar(GameContext ctx, int maxProgress){
		super(ctx);
		
		init(maxProgress, 0);
	}
	
	public SimpleProgressBar(GameContext ctx, int maxProgress, int theme){
		super(ctx);
		
		init(maxProgress, theme);
	}
	
	private void init(int maxProgress, int theme){
		this.maxProgress = maxProgress;
		
		bar = new Icon(ctx, new TextureInfo(RpgPack.BAR, theme), V2d.V0, false);
		// Bracket frames come in groups of five per theme. Theme 1, for example, uses frame 8 for
		// the background and frame 6 for the right bracket.
		background = new Icon(ctx, new TextureInfo(RpgPack.BRACKET, theme*5+3), V2d.V0, false);
		bracketRight = new Icon(ctx, new TextureInfo(RpgPack.BRACKET, theme*5+1), V2d.V0, false);
		
		playables.add(background);
		playables.add(bracketRight);
		playables.add(bar);
	}
	
	public void resize(V2d size, V2d pos){
		this.size = size;
		this.pos = pos;
		
		background.getSpriteModel().setRequestedSize(size);
		background.setPosition(pos);
		
		// The right bracket is a square as tall as the bar, placed at the bar's right end.
		bracketRight.getSpriteModel().setRequestedSize(new V2d(size.getY()));
		bracketRight.setPosition(new V2d(pos.getX()+size.getX()/2, pos.getY()));
		
		setProgress(progress);
	}
	
	public void setProgress(int progress){
		if(progress==0){
			progress = 1;// keep a minimal bar visible
		}
		
		this.progress = progress;
		
		// Integer math: a width of 200 at progress 30 of 100 gives len 60. Placing the fill at
		// pos.x-100+30 keeps its left end at pos.x-100, level with the background's left edge when
		// positions are centres.
		int len = size.getX()*progress/maxProgress;
		
		bar.getSpriteModel().setRequestedSize(new V2d(len, size.getY()));
		bar.getSpriteModel().setPosition(new V2d(pos.getX()-size.getX()/2+len/2, pos.getY()));
	}
	
	public int getProgress(){
		return progress;
	}
	
	
	
}
