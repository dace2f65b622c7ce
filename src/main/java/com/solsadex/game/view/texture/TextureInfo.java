/*
 * Names the frames of a pack that a sprite shows: a start position and a frame count. The shorter
 * constructors default to position 0 and one frame, and setTexture replaces all three values
 * together.
 */
package com.solsadex.game.view.texture;

/**
 * A pack and which of its frames to show: length frames from position on.
 */
public class TextureInfo {
    private Pack pack;
    private int position;
    private int length;

    public TextureInfo(Pack pack) {
        this(pack, 0, 1);
    }

    public TextureInfo(Pack pack, int position) {
        this(pack, position, 1);
    }

    public TextureInfo(Pack pack, int position, int length) {
        setTexture(pack, position, length);
    }

    public void setTexture(Pack pack, int position, int length) {
        this.pack = pack;
        this.position = position;
        this.length = length;
    }

    public Pack getPack() {
        return pack;
    }

    public int getPosition() {
        return position;
    }

    /**
     * AnimationModifier reads this as its frame count, so a length of 1 keeps showing one still
     * frame.
     */
    public int getLength() {
        return length;
    }
}
