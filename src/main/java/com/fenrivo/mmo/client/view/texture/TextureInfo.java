/*
 * Points at a range inside one or more Packs through a position, a length and a flip flag. Most
 * setters and constructors replace the pack list with a single pack; setTexture(pack, position)
 * also resets the length to 1. initTexture empties the list so that packs can then be appended
 * with addTexture, while insertTexture only overwrites an existing slot. getPack and toString read
 * the first pack and throw IndexOutOfBoundsException when the list is empty, for example after the
 * no-argument constructor or initTexture.
 */
package com.fenrivo.mmo.client.view.texture;

import java.util.ArrayList;

public class TextureInfo {
    /**
     * Initial capacity of 1 matches the common single-pack case; the list grows through
     * addTexture.
     */
    private final ArrayList<Pack> packs=new ArrayList<>(1);
    private boolean flip;
    private int position, length;

    public TextureInfo(){

    }

    public TextureInfo(Pack pack, int position, int length) {
        packs.clear();
        packs.add(pack);
        this.position = position;
        this.length = length;
    }
    public TextureInfo(Pack pack, int position) {
        this(pack, position, 1);
    }

    public TextureInfo(Pack pack) {
        this(pack, 0, 1);
    }

    public void setTexture(Pack pack, int position, int length){
        packs.clear();
        packs.add(pack);
        this.position = position;
        this.length = length;
    }
    /**
     * Only clears packs and moves the position; the length keeps its previous value.
     */
    public void initTexture(int position){
        packs.clear();
        this.position = position;
    }
    public void addTexture(Pack pack){
        packs.add(pack);
    }
    public void insertTexture(int position, Pack pack){
        // ArrayList.set replaces an existing entry, so position must be below the current pack
        // count or it throws; it never grows the list.
        packs.set(position, pack);
    }
    public void setTexture(Pack pack, int position){
        packs.clear();
        packs.add(pack);
        this.position = position;
        this.length = 1;
    }

    public Pack getPack() {
        return packs.get(0);
    }

    /**
     * Returns the live list, so caller edits change this TextureInfo.
     */
    public ArrayList<Pack> getPacks() {
        return packs;
    }

    public int getPosition() {
        return position;
    }

    public int getLength() {
        return length;
    }

    public void setFlip(boolean flip) {
        this.flip = flip;
    }

    public boolean isFlip() {
        return flip;
    }

    @Override
    public String toString() {
        return packs.get(0).toString()+ " position= "+position+", length= "+length;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setLength(int length) {
        this.length = length;
    }
}
