/*
 * Mutable holder for a building's texture number and its displayed name and description.
 */
package com.solsadex.game;

public class BuildingInfo {

	public int textureNumber;
	public String name; 
	public String description;
	
}
