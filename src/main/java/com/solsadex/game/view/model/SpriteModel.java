/*
 * Describes one drawable sprite: a position plus a text or a texture, an optional requested draw
 * size and two optional modifiers that update it. Texture changes keep the previous texture so
 * callers can compare the old one with the new. Static helpers convert between tile coordinates
 * and pixel positions.
 */
package com.solsadex.game.view.model;

import com.fenrivo.mmo.common.util.V2d;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

public class SpriteModel {
    private V2d position;
    private TextInfo textInfo;
    /**
     * Texture that was current before the last change made through setTextureInfo.
     */
    private TextureInfo prevTextureInfo;
    private TextureInfo textureInfo;
    private int textureNumber = 0;
    private V2d requestedSize;
    private boolean containsRelativePositioning = false;
    private boolean shiftable = true;
    private SpriteModifier animationModifier = null;
    private SpriteModifier positionModifier = null;

    public SpriteModel(V2d position) {
        this.position = position;
    }

    public SpriteModel(TextInfo textInfo, V2d position) {
        this.textInfo = textInfo;
        // No texture is set by this constructor, so textureInfo and prevTextureInfo both start
        // null; getSize and scale expect a texture to be set first.
        this.prevTextureInfo = textureInfo;
        this.position = position;
    }

    public SpriteModel(TextInfo textInfo, V2d position, boolean containsRelativePositioning) {
        this(textInfo, position);
        this.containsRelativePositioning = containsRelativePositioning;
    }

    public SpriteModel(TextureInfo textureInfo, V2d position) {
        this.textureInfo = textureInfo;
        this.prevTextureInfo = textureInfo;
        this.position = position;
    }

    public SpriteModel(TextureInfo textureInfo, V2d position, boolean containsRelativePositioning) {
        this(textureInfo, position);
        this.containsRelativePositioning = containsRelativePositioning;
    }

    public V2d getPosition() {
        return position;
    }

    public void setPosition(V2d position) {
        this.position = position;
    }

    public V2d getSize() {
        // A texture without a pack reports the size V2d.V0.
        return textureInfo.getPack() != null ? textureInfo.getPack().getSize() : V2d.V0;
    }

    public int getTextureNumber() {
        return textureNumber;
    }

    public void setTextureNumber(int textureNumber) {
        this.textureNumber = textureNumber;
    }

    public void setContainsRelativePositioning(boolean containsRelativePositioning) {
        this.containsRelativePositioning = containsRelativePositioning;
    }

    public boolean isContainsRelativePositioning() {
        return containsRelativePositioning;
    }

    /**
     * Compares by reference: only a different instance moves the current texture into
     * prevTextureInfo, and setting the same object again leaves the earlier previous texture in
     * place.
     */
    public void setTextureInfo(TextureInfo newTextureInfo) {
        if (textureInfo != newTextureInfo) {
            prevTextureInfo = textureInfo;
            textureInfo = newTextureInfo;
        }
    }

    public TextureInfo getTextureInfo() {
        return textureInfo;
    }

    public TextInfo getTextInfo() {
        return textInfo;
    }

    public void updatePosition() {
        if (positionModifier != null) {
            positionModifier.update();
        }
    }
    public void updateAnimation() {
        if (animationModifier != null) {
            animationModifier.update();
        }
    }

    /**
     * Links the modifier back to this model so that its update can act on it; passing null
     * detaches it without notifying the old modifier.
     */
    public void setAnimateModifier(SpriteModifier spriteModifier) {
        this.animationModifier = spriteModifier;
        if (spriteModifier != null) {
            spriteModifier.setSpriteModel(this);
        }
    }

    public void setPositionModifier(SpriteModifier spriteModifier) {
        this.positionModifier = spriteModifier;
        if (spriteModifier != null) {
            spriteModifier.setSpriteModel(this);
        }
    }

    public void setRequestedSize (V2d size) {
        requestedSize = size;
    }

    /**
     * Fixes requestedSize from the current pack size with truncation: a 32x20 pack scaled by 1.5
     * gives 48x30, and scaled by 0.1 gives 3x2.
     */
    public void scale(double scale) {
        int width = (int) (textureInfo.getPack().getSize().getX() * scale);
        int height = (int) (textureInfo.getPack().getSize().getY() * scale);
        requestedSize = new V2d(width, height);
    }

    /**
     * Falls back to the texture's own size until setRequestedSize or scale supplies one; setting
     * null restores the fallback.
     */
    public V2d getRequestedSize() {
        return requestedSize != null ? requestedSize : getSize();
    }

    public SpriteModifier getAnimationModifier() {
        return animationModifier;
    }

    public Object getPositionModifier() {
        return positionModifier;
    }

    public void setShiftable(boolean shiftable) {
        this.shiftable = shiftable;
    }

    public boolean isShiftable() {
        return shiftable;
    }

    // tile coordinates to the pixel position of the tile's centre (32 px tiles)
    public static V2d toSpriteModelPosition(V2d position) {
        // For example, tile (2,3) becomes pixel (80,112).
        V2d pos = V2d.mul(position, 32);
        pos.add(16);
        return pos;
    }

    /**
     * Reverses toSpriteModelPosition on a new V2d, so the argument is left unchanged; pixel
     * (80,112) maps back to tile (2,3).
     */
    public static V2d fromSpriteModelPosition(V2d position) {
        V2d pos = new V2d(position.getX(), position.getY());
        pos.sub(16);
        pos.div(32);
        return pos;
    }

    public void setTextInfo(TextInfo textInfo) {
        this.textInfo = textInfo;
    }

    public TextureInfo getPrevTextureInfo() {
        return prevTextureInfo;
    }
}
