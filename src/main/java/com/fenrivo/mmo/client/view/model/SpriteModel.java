/*
 * Holds the on-screen state of one sprite: a position, a frame index, a texture or text source,
 * size scaling and a vertical offset. Two modifiers can drive it, one for position and one for
 * animation. Each is bound back to this model when set and advanced only when the owner calls
 * updatePosition or updateAnimation. Scaling waits until the texture pack reports a width: scale
 * stores the factor, and getRequestedSize applies it later. Static helpers convert between tile
 * coordinates and pixel centre coordinates.
 */
package com.fenrivo.mmo.client.view.model;

import com.fenrivo.mmo.client.ClientGS;
import com.fenrivo.mmo.client.view.model.modifiers.AnimationModifier;
import com.fenrivo.mmo.client.view.model.modifiers.SpriteModifier;
import com.fenrivo.mmo.client.view.texture.TextInfo;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.common.util.ConstantV2d;
import com.fenrivo.mmo.common.util.V2d;
import com.fenrivo.mmo.common.util.V2f;

public class SpriteModel {
    /**
     * Final and changed in place; getPosition hands out this same instance, so modifiers that
     * change it move the sprite directly.
     */
    private final V2f position = new V2f();
    private int textureNumber = 0;
    private boolean containsRelativePositioning = false;
    private boolean shiftable = true;

    private TextureInfo textureInfo;
    private TextInfo textInfo;
    private SpriteModifier animationModifier = null;
    private SpriteModifier positionModifier = null;

    private V2d requestedSize;
    private double scale = 1;
    private float offsetY;

    public SpriteModel(TextureInfo textureInfo, V2d pos) {
        this.textureInfo = textureInfo;
        this.position.setXY(pos);
    }

    public SpriteModel(TextInfo textInfo, V2d pos) {
        this.textInfo = textInfo;
        this.position.setXY(pos);
    }

    public SpriteModel(V2d pos) {
        this.position.setXY(pos);
    }

    public SpriteModel(TextInfo textInfo, V2d pos, boolean containsRelativePositioning) {
        this.textInfo = textInfo;
        this.position.setXY(pos);
        this.containsRelativePositioning = containsRelativePositioning;
    }

    public SpriteModel(TextureInfo textureInfo, V2d pos, boolean containsRelativePositioning) {
        this(textureInfo, pos);
        this.containsRelativePositioning = containsRelativePositioning;
    }

    /**
     * Maps a tile coordinate to the pixel centre of that tile as tile × TILE_SIZE + TILE_SIZE/2.
     * With TILE_SIZE 32, tile (3,1) gives (96+16, 32+16) = (112,48).
     */
    public static V2d toSpriteModelPosition(V2d tilePosition) {
        V2d result = V2d.mul(tilePosition, ClientGS.settings.TILE_SIZE);
        result.add(ClientGS.settings.TILE_SIZE / 2);
        return result;
    }

    /**
     * Reverses toSpriteModelPosition on a fresh V2d, so the argument is left unchanged: (112,48)
     * minus 16 and divided by 32 gives (3,1).
     */
    public static V2d fromSpriteModelPosition(V2d tilePosition) {
        V2d result = new V2d(tilePosition.getX(), tilePosition.getY());
        result.sub(ClientGS.settings.TILE_SIZE / 2);
        result.div(ClientGS.settings.TILE_SIZE);
        return result;
    }

    public V2f getPosition() {
        return position;
    }

    public void setPosition(V2f pos) {
        this.position.setXY(pos);
    }

    public void setPosition(V2d pos) {
        this.position.setXY(pos);
    }

    public int getTextureNumber() {
        return textureNumber;
    }

    public void setTextureNumber(int textureNumber) {
        this.textureNumber = textureNumber;
    }

    public boolean isContainsRelativePositioning() {
        return containsRelativePositioning;
    }

    public void setContainsRelativePositioning(boolean containsRelativePositioning) {
        this.containsRelativePositioning = containsRelativePositioning;
    }

    public TextureInfo getTextureInfo() {
        return textureInfo;
    }

    public void setTextureInfo(TextureInfo textureInfo) {
        if (this.textureInfo != textureInfo) {
            this.textureInfo = textureInfo;
        }
    }

    public TextInfo getTextInfo() {
        return textInfo;
    }

    public void setTextInfo(TextInfo textInfo) {
        this.textInfo = textInfo;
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

    public void setAnimateModifier(SpriteModifier modifier) {
        // The previous modifier is cast to AnimationModifier so that end() can run its end action
        // before the new modifier takes over.
        if (this.animationModifier != null) {
            ((AnimationModifier) this.animationModifier).end();
        }
        this.animationModifier = modifier;
        if (modifier != null) {
            modifier.setSpriteModel(this);
        }
    }

    /**
     * A negative scale is the target size in pixels of the longer side, keeping the aspect ratio.
     * If the texture is not loaded yet, the scale is stored and applied later.
     */
    public void scale(double scale) {
        // Size is known only once the pack width is above zero. With a 64×32 pack, scale -48 makes
        // the width the longer side, so x=48 and y=48×32/64=24. Scale 1.5 gives 96×48. Without a
        // texture or width, the factor is kept for getRequestedSize.
        if (textureInfo != null && textureInfo.getPack().getSize().getX() > 0) {
            int x;
            int y;
            if (scale < 0) {
                if (textureInfo.getPack().getSize().getX() > textureInfo.getPack().getSize().getY()) {
                    x = (int) -scale;
                    y = (int) (x * ((double) textureInfo.getPack().getSize().getY() / textureInfo.getPack().getSize().getX()));
                } else {
                    y = (int) -scale;
                    x = (int) (y * ((double) textureInfo.getPack().getSize().getX() / textureInfo.getPack().getSize().getY()));
                }
            } else {
                x = (int) (textureInfo.getPack().getSize().getX() * scale);
                y = (int) (textureInfo.getPack().getSize().getY() * scale);
            }
            requestedSize = new V2d(x, y);
        } else {
            this.scale = scale;
        }
    }

    public V2d getRequestedSize() {
        // Applies a deferred scale once the pack has a width, then resets scale to 1 so it is
        // applied only once. A factor of exactly 1 is never deferred, because that value means no
        // scaling.
        if (scale != 1 && textureInfo != null && textureInfo.getPack() != null && textureInfo.getPack().getSize().getX() > 0) {
            scale(scale);
            scale = 1;
        }
        if (requestedSize != null) {
            return requestedSize;
        } else {
            // Without an explicit or scaled size, falls back to the pack's own size, or
            // ConstantV2d.V0 when there is no texture or pack.
            return getSize();
        }
    }

    public V2d getSize() {
        if (this.textureInfo != null && this.textureInfo.getPack() != null) {
            return this.textureInfo.getPack().getSize();
        } else {
            return ConstantV2d.V0;
        }
    }

    public void setRequestedSize(V2d requestedSize) {
        this.requestedSize = requestedSize;
    }

    public SpriteModifier getAnimationModifier() {
        return animationModifier;
    }

    public Object getPositionModifier() {
        return positionModifier;
    }

    public void setPositionModifier(SpriteModifier modifier) {
        // Unlike setAnimateModifier, the old position modifier is not notified. Passing null
        // detaches it, which the position modifiers do themselves on arrival.
        this.positionModifier = modifier;
        if (modifier != null) {
            modifier.setSpriteModel(this);
        }
    }

    public boolean isShiftable() {
        return shiftable;
    }

    public void setShiftable(boolean shiftable) {
        this.shiftable = shiftable;
    }

    public void setOffset(float offset) {
        offsetY = offset;
    }

    public float getOffsetY() {
        return offsetY;
    }

}
