/*
 * Immutable-id perk record filled entirely by its constructor. Only name and description can
 * change afterwards.
 */
package com.pelnonor.logic;

import java.util.ArrayList;

public class Perk {

	private int id;
	/**
	 * Holds the caller's list as given, so later changes to that list show through getParentId.
	 */
	private ArrayList<Integer> parentId;

	private int viewId;
	private int category;
	private int level;

	private int cooldownTime;
	private int activeTime;

	private boolean implemented;

	private PerkType type;
	
	private String name;
	private String description;

	/**
	 * Every field, including cooldownTime, activeTime and implemented, ends up set from the
	 * arguments in the order shown.
	 */
	public Perk(int id, ArrayList<Integer> parentId, int viewId, int category, int level, PerkType type, String name, 
			String description, int cooldownTime, int activeTime, boolean implemented){
		this.cooldownTime = -1;
		this.activeTime = -1;
		this.implemented = true;
		this.id=id;
		this.parentId=parentId;
		this.viewId=viewId;
		this.category=category;
		this.level=level;
		this.type = type;
		this.name=name;
		this.description=description;
		this.cooldownTime = cooldownTime;
		this.activeTime = activeTime;
		this.implemented = implemented;
	}
	
	public int getCooldownTime() {
		return cooldownTime;
	}
	
	public int getActiveTime() {
		return activeTime;
	}

	public PerkType getType() {
		return type;
	}

	/**
	 * Returns the int id boxed as an Integer.
	 */
	public Integer getId(){
		return id;
	}

	public int getCategory() {
		return category;
	}

	public int getViewId() {
		return viewId;
	}

	public ArrayList<Integer> getParentId() {
		return parentId;
	}

	public int getLevel() {
		return level;
	}

	public String getName() {
		return name;
	}
	
	public String getDescription() {
		return description;
	}

	/**
	 * Replaces the description in place, so every holder of this Perk sees the new text.
	 */
	public void setDescription(String desc) {
		description = desc;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public boolean isImplemented() {
		return implemented;
	}
}
