/*
 * Puts a projectile sprite on the foreground layer as soon as it is constructed. The sprite starts
 * just outside the shooter and moves toward the target's position at the given speed. The missile
 * type selects the texture and animation, and for several types so does the direction from shooter
 * to target. On an event of type 11 the missile removes itself from the layer, and fire types also
 * cast a spell on the target.
 */
package com.pelnonor.commons;

import com.pelnonor.logic.LogicGS;
import com.pelnonor.logic.MissileType;
import com.solsadex.game.GameContext;
import com.solsadex.game.TexturePack;
import com.solsadex.game.event.Event;
import com.solsadex.game.model.Playable;
import com.solsadex.game.util.Calculator;
import com.fenrivo.mmo.common.util.V2d;
import com.solsadex.game.view.model.SpriteModel;
import com.solsadex.game.view.model.impl.AnimationModifier;
import com.solsadex.game.view.model.impl.PositionModifier;
import com.solsadex.game.view.texture.Direction;
import com.solsadex.game.view.texture.TextureInfo;

public class Missile extends Playable {

    private EntityView target;
    private Direction direction;
    private MissileType type;

    public Missile(GameContext gameContext, EntityView shooter, EntityView target, int missileSpeed, MissileType type) {
        super(gameContext);
        this.target = target;
        this.type = type;

        // A new vector is built so that adding the center offset leaves the shooter's sprite
        // position untouched.
        V2d from = new V2d(shooter.getSpriteModel().getPosition());
        if (shooter.getCenter() != null) {
            from.add(shooter.getCenter());
        }
        V2d destination = new V2d(target.getSpriteModel().getPosition());

        direction = Direction.getDirection(from, destination);
        // Shooters whose sprite has no texture info fall back to their view size.
        V2d shooterSize;
        if (shooter.getSpriteModel().getTextureInfo() != null) {
            shooterSize = shooter.getSpriteModel().getRequestedSize();
        } else {
            shooterSize = shooter.getViewSize();
        }
        // Shifts the start a quarter of the shooter's size along the direction vector, which was
        // computed from the unshifted start.
        from.add(V2d.mul(direction.getVector(), V2d.div(shooterSize, 4)));//avoid shooting self
        TextureInfo textureInfo;
        if (type == MissileType.ARROW || type == MissileType.FIRE_ARROW) {
            // Arrow textures hold one frame per 22.5-degree step, 16 frames in all. An angle of
            // 100 gives 4.44, which rounds to frame 4.
            int angle = (int) Math.round((Calculator.calcAngel(from, destination)) / 22.5);
            if (angle == 16) {// a full turn wraps around to the first frame
                angle = 0;
            }
            textureInfo = new TextureInfo(type == MissileType.ARROW ? RpgPack.ARROW : RpgPack.FIRE_ARROW, angle);
        } else if (type == MissileType.CANON) {
            textureInfo = new TextureInfo(RpgPack.MISSILES, 0);
        } else if (type == MissileType.FISH || type == MissileType.KNIFE || type == MissileType.AXE) {
            if (type == MissileType.KNIFE) {
                textureInfo = new TextureInfo(RpgPack.KNIFE, 0, 32);
            } else {
                // Fish and axe load a per-direction sheet by name, such as "throw/axe_" followed
                // by the direction name.
                TexturePack texture = TexturePack.getTexture("throw/" + type.toString().toLowerCase() + "_"
                        + direction.getDirectionName(), V2d.V48);
                textureInfo = new TextureInfo(texture, 0, 10);
            }
        } else if (type == MissileType.ICE || type == MissileType.MAGIC) {
            direction = Direction.getDirection(from, destination);
            TexturePack texture = TexturePack.getTexture("throw/ice_" + direction.getDirectionName(), V2d.V64);
            textureInfo = new TextureInfo(texture, 0, 8);
        } else {
            if (LogicGS.isAlphaOrOmega()) {
                textureInfo = new TextureInfo(RpgPack.MISSILES, 0);
            } else {
                direction = Direction.getDirection(from, destination);
                TexturePack texture = TexturePack.getTexture("throw/fireball_" + direction.getDirectionName(), V2d.V64);
                textureInfo = new TextureInfo(texture, 0, 8);
            }
        }
        // The sprite gets its own copy of the start point, so moving the sprite does not change
        // from.
        spriteModel = new SpriteModel(textureInfo, new V2d(from));
        ctx.getLayerManager().getForegroundLayer().addPlayable(this);
        spriteModel.setPositionModifier(new PositionModifier(ctx, destination, missileSpeed, this));
        // Magic, ice and fire animate with an interval of 50, and fish, knife and axe with 100.
        // Arrows and cannon shots get no animation modifier.
        if (type == MissileType.MAGIC || type == MissileType.ICE || type == MissileType.FIRE) {
            spriteModel.setAnimateModifier(new AnimationModifier(ctx, 50, true));
        } else if (type == MissileType.FISH || type == MissileType.KNIFE || type == MissileType.AXE) {
            spriteModel.setAnimateModifier(new AnimationModifier(ctx, 100, true));
        }
    }

    @Override
    public boolean onEvent(Event event) {
        boolean onEvent = false;
        if (event.getEventType() == 11) {
            ctx.getLayerManager().getForegroundLayer().remove(this);
            // On arrival, fire and fire-arrow missiles call castSpell(6, 2) on the target.
            if (type == MissileType.FIRE || type == MissileType.FIRE_ARROW) {
                target.castSpell(6, 2);
            }
            onEvent = true;
        }
        return onEvent;
    }

    public Direction getDirection() {
        return direction;
    }

}
