package com.fenrivo.mmo.client.ui;

import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.event.UIEvent;
import com.fenrivo.mmo.client.view.model.Playable;
import com.fenrivo.mmo.client.view.model.SpriteModel;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.common.event.Event;
import com.fenrivo.mmo.common.util.Calculator;
import com.fenrivo.mmo.common.util.ConstantV2d;
import com.fenrivo.mmo.common.util.V2d;
import com.fenrivo.mmo.common.util.V2f;

import java.util.ArrayList;

/**
 * A texture with child playables, drawn by GameScreen centred on its position. The position is
 * relative to the parent the icon is added to (a layer's playables have none). A shiftable icon
 * lives in the game world and is touched at the shifted (world) position of a UIEvent; the others
 * sit on the screen. A touch is offered to the children first when they are drawn over the icon.
 */
public class Icon extends Playable {

    public Icon(GameContext ctx, TextureInfo textureInfo) {
        this(ctx, textureInfo, ConstantV2d.V0, false);
    }

    public Icon(GameContext ctx, TextureInfo textureInfo, V2d position) {
        this(ctx, textureInfo, position, false);
    }

    public Icon(GameContext ctx, TextureInfo textureInfo, V2d position, boolean shiftable) {
        this(ctx, new SpriteModel(textureInfo, position, true), shiftable);
    }

    public Icon(GameContext ctx, TextureInfo textureInfo, V2d position, V2d size) {
        this(ctx, textureInfo, position, size, false);
    }

    public Icon(GameContext ctx, TextureInfo textureInfo, V2d position, V2d size, boolean shiftable) {
        this(ctx, textureInfo, position, shiftable);
        spriteModel.setRequestedSize(size);
    }

    protected Icon(GameContext ctx, SpriteModel spriteModel, boolean shiftable) {
        super(ctx);
        this.spriteModel = spriteModel;
        spriteModel.setShiftable(shiftable);
    }

    public void add(Playable playable) {
        playables.add(playable);
    }

    public void remove(Playable playable) {
        playables.remove(playable);
    }

    public void removeAllPlayables() {
        playables.clear();
    }

    public void setPosition(V2d position) {
        spriteModel.setPosition(position);
    }

    public void setTexture(TextureInfo textureInfo) {
        spriteModel.setTextureInfo(textureInfo);
    }

    @Override
    public boolean onEvent(Event event) {
        return event instanceof UIEvent && onTouch((UIEvent) event, V2f.V0);
    }

    /**
     * Hit-tests the way GameScreen.draw places sprites: parentPosition is the sum of the
     * ancestors' positions, added to a relative sprite's own position.
     */
    protected boolean onTouch(UIEvent event, V2f parentPosition) {
        V2f position = spriteModel.isContainsRelativePositioning()
                ? V2f.add(parentPosition, spriteModel.getPosition()) : spriteModel.getPosition();
        if (!drawParentFirst() && onTouched(event, position)) {
            return true;
        }
        V2f childrenPosition = V2f.add(spriteModel.getPosition(), parentPosition);
        ArrayList<Playable> children = new ArrayList<>(playables);
        for (int i = children.size() - 1; i >= 0; i--) {
            Playable child = children.get(i);
            if (child instanceof Icon ? ((Icon) child).onTouch(event, childrenPosition) : child.onEvent(event)) {
                return true;
            }
        }
        return drawParentFirst() && onTouched(event, position);
    }

    /**
     * What the icon itself does with a touch drawn at position; a plain icon takes none.
     */
    protected boolean onTouched(UIEvent event, V2f position) {
        return false;
    }

    protected boolean contains(UIEvent event, V2f position) {
        V2d point = spriteModel.isShiftable() ? event.getShiftedPosition() : event.getPosition();
        return Calculator.contains(getCenter(position), spriteModel.getRequestedSize(), point);
    }

    /**
     * Textures are drawn centred on their position.
     */
    protected V2f getCenter(V2f position) {
        return position;
    }
}
