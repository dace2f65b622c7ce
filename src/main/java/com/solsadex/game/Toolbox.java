/*
 * Base for toolbars on the user layer, holding a list of item ids and a map of count buttons, with
 * empty hooks for skills, mana, resizing and showing that subclasses can fill in. addItem and
 * removeItem change the list and then call show() to redraw. close() takes every button off the
 * user layer and empties the map, while clear() only empties the item list. createAnimation plays
 * an effect icon on the popup layer that removes itself.
 */
package com.solsadex.game;

import com.pelnonor.logic.ItemManager;
import com.solsadex.game.model.Playable;
import com.solsadex.game.model.ui.Icon;
import com.fenrivo.mmo.common.util.V2d;
import com.solsadex.game.view.model.impl.AnimationModifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class Toolbox extends Playable {

	protected GameContext ctx;
	protected ItemManager itemManager;
	protected EntityViewListener entityViewListener;
	/**
	 * close() removes each value from the user layer before clearing the map.
	 */
	protected HashMap<Integer, CountButton> toolboxButtons = new HashMap<Integer, CountButton>();
	protected ArrayList<Integer> toolboxItems = new ArrayList<Integer>();

	public Toolbox(GameContext ctx, ItemManager itemManager, EntityViewListener entityViewListener) {
		super(ctx);
		this.ctx = ctx;
		this.itemManager = itemManager;
		this.entityViewListener = entityViewListener;
	}
	
	public void clear(){
		toolboxItems.clear();
	}
	
	public void close() {

		Iterator<Map.Entry<Integer, CountButton>> it = toolboxButtons.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Integer, CountButton> box = it.next();
			ctx.getLayerManager().getUserLayer().remove(box.getValue());
		}
		
		toolboxButtons.clear();
	}

	public void resize(V2d screenSize, int iconSize){
		
	}
	
	public void updateSkills(ArrayList<Integer> skillIds){
		
	}
	
	public void setSkillsReady(){
	
	}
	
	public void setUseSkill(int skillId){

	}
	
	public void setCooldownSkill(int skillId, int ms){
		
	}
	
	public void addItem(int itemId) {
		// Duplicates are kept, so the same id can appear more than once.
		toolboxItems.add(new Integer(itemId));
		show();
	}

	public void removeItem(int itemId) {
		// The Integer wrapper selects remove(Object), dropping the first equal id; a plain int
		// would select remove(int) and remove by index.
		toolboxItems.remove(new Integer(itemId));
		show();
	}

	public void show() {
	}

	public void setMana(int mana) {
		
	}

	protected void createAnimation(int id, V2d position) {
		// The animation name is built from the id, so id 7 asks for "magic_animation7".
		final Icon magicAnimation = entityViewListener.getAnimationsManager().createAnimation("magic_animation"+String.valueOf(id));
		magicAnimation.getSpriteModel().setShiftable(false);
		magicAnimation.getSpriteModel().setPosition(position);
		ctx.getLayerManager().getPopupLayer().addPlayable(magicAnimation);
					
		AnimationModifier animationModifier = (AnimationModifier) magicAnimation.getSpriteModel().getAnimationModifier();
		// At the frame number equal to the texture's length, the callback removes the icon from
		// the popup layer.
		animationModifier.setFrameAction(magicAnimation.getSpriteModel().getTextureInfo().getLength(), new Runnable() {
					
			@Override
			public void run() {
				ctx.getLayerManager().getPopupLayer().remove(magicAnimation);
			}
		});
	}
}
