/*
 * Lists the texture sheets, each as an enum constant that carries a resource name and a size
 * vector, and implements Pack on top of them. Besides those fixed values, each constant holds
 * state that changes at runtime: width, height, private data, last use time and load state.
 * Callers set this state through the Pack setters and read it back through the getters. Each
 * constant is a single instance, so any value one caller sets is seen by every other caller of
 * that sheet.
 */
package com.solsadex.game.omega;

import com.fenrivo.mmo.common.util.V2d;
import com.solsadex.game.view.model.TextureState;
import com.solsadex.game.view.texture.Pack;

public enum OmegaPack implements Pack {
	
	MAP_BORDER("map_border", new V2d(110, 110)),
	SLOTS_H("slots_h", new V2d(256, 60)),
	SLOTS_H2("slots_h2", new V2d(92, 100)),
	SLOTS_V("slots_v", new V2d(212, 100)),
	FILL("fill", new V2d(128, 64)),
	TOP("top", new V2d(256, 32)),
	BACKPACK_GRID("backpack_grid", new V2d(322, 259)),
	BACKGROUND("background", new V2d(512)),

	FRAME("frame", new V2d(159, 108)),
	TAB_BUTTONS("tab_buttons", new V2d(42, 29)),
	TAB_ICONS("tab_icons", V2d.V16),
	BLACK("black", V2d.V32),
//	**** OMEGA STYLE ****
	CHARACTER_H("character_h", new V2d(503, 247)),
	BIG_FRAME_H("big_frame_h", new V2d(503, 247)),
	CHARACTER_V("character_v", new V2d(317, 416)),
	BIG_FRAME_V("big_frame_v", new V2d(317, 416)),
	BUTTONS("buttons", V2d.V32),

	ITEMS_BACKGROUND("items_background", V2d.V64),
	RANKS("ranks", V2d.V32),
	CRAFT_CATEGORIES("craft_categories", V2d.V16),
	PERK_CATEGORIES("perk_categories", new V2d(32, 16)),
	SKILLS_STRENGTH("skills_strength", new V2d(292, 340)),
	SKILLS_STRENGTH_H("skills_strength_h", new V2d(340, 292)),
	SKILLS_AGILITY("skills_agility", new V2d(292, 340)),
	SKILLS_AGILITY_H("skills_agility_h", new V2d(340, 292)),
	SKILLS_ENDURANCE("skills_endurance", new V2d(292, 340)),
	SKILLS_ENDURANCE_H("skills_endurance_h", new V2d(340, 292)),
	SKILLS_PERCEPTION("skills_perception", new V2d(292, 340)),
	SKILLS_PERCEPTION_H("skills_perception_h", new V2d(340, 292)),
	SKILLS_INTELLIGENCE("skills_intelligence", new V2d(292, 340)),
	SKILLS_INTELLIGENCE_H("skills_intelligence_h", new V2d(340, 292)),
	COOLDOWN("cooldown", V2d.V32),
	
	WORLDMAP("worldmap", new V2d(896, 896)),
	WORLDMAP_GRID("worldmap_grid", new V2d(896, 896));

	/**
	 * These start at 0 and are kept apart from size: they change only through setWidth, setHeight
	 * and setPrivateData.
	 */
	private int width, height, privateData = 0;
	/**
	 * The value -1 stands until setLastUseTime is first called.
	 */
	private long lastUseTime = -1;
	/**
	 * Starts as UNLOADED. setLoaded() sets it straight to LOADED, while setLoaded(TextureState)
	 * takes any state, including a move back to UNLOADED.
	 */
	private TextureState loaded = TextureState.UNLOADED;
	private Object bitmap;
	private boolean nearestRendering = false;
	private String name;
	private V2d size;

	/**
	 * Every constant above uses this two-argument form, so isNearestRendering returns false for
	 * each of them.
	 */
	private OmegaPack(String name, V2d size) {
		this.name = name;
		this.size = size;
	}
	private OmegaPack(String name, V2d size, boolean nearestRendering) {
		this.name = name;
		this.size = size;
		this.nearestRendering = nearestRendering;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public V2d getSize() {
		return size;
	}

	@Override
	public void setPrivateData(int i) {
		privateData = i;
	}

	@Override
	public int getPrivateData() {
		return privateData;
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public void setWidth(int w) {
		width = w;
	}

	public void setLastUseTime(long lastUseTime) {
		this.lastUseTime = lastUseTime;
	}

	public long getLastUseTime() {
		return this.lastUseTime;
	}

	@Override
	public String toString() {
		// Height and load state are left out of this string.
		return "Pack("+name+", "+size+", "+privateData+", "+width+", "+lastUseTime+")";
	}
	@Override
	public TextureState isLoaded() {
		return loaded;
	}
	public void setLoaded() {
		loaded = TextureState.LOADED;
	}
	@Override
	public void setLoaded(TextureState ts){
		loaded = ts;
	}

	@Override
	public int getHeight() {
		return height;
	}

	@Override
	public void setHeight(int h) {
		height = h;
	}

	@Override
	public float[] getColorMatrix() {
		// Gives no colour matrix for any sheet.
		return null;
	}

	@Override
	public boolean isNearestRendering() {
		return nearestRendering;
	}

}
