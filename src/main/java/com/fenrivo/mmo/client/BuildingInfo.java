/*
 * Plain mutable holder for a building's name, texture number and description.
 */
package com.fenrivo.mmo.client;

public class BuildingInfo {

    public String name;

    public int textureNumber;

    public String description;

}
