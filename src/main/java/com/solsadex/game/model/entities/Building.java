/*
 * Building entity that fires a missile at each non-null target and plays a randomly chosen attack
 * sound with the shot. Its texture does not depend on unit state, it draws its parent first, and
 * its name label is moved to y 14.
 */
package com.solsadex.game.model.entities;

import com.pelnonor.commons.EntityView;
import com.pelnonor.commons.Missile;
import com.pelnonor.logic.LogicGS;
import com.pelnonor.logic.MissileType;
import com.pelnonor.logic.SoundDefinitions;
import com.solsadex.game.GameContext;
import com.solsadex.game.effects.Sound;
import com.solsadex.game.model.UnitState;
import com.solsadex.game.util.RandomGenerator;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.HashMap;

public class Building extends EntityView {

    public Building(GameContext gameContext) {
        super(gameContext);
        deathSound = SoundDefinitions.DESTROY;
        contextMenuStartRow = 0;
    }

    @Override
    public TextureInfo getTextureInfo(UnitState unitState) {
        return textureInfo;
    }

    @Override
    public boolean drawParentFirst() {
        return true;
    }

    @Override
    public void setTarget(EntityView target, MissileType currentMissileType) {
        // DEFAULT keeps the missileType set earlier, so only a specific type replaces it.
        if (currentMissileType != MissileType.DEFAULT) {
            missileType = currentMissileType;
	    }
        // A null target fires nothing. Each call with a non-null target launches one missile.
        if (target != null) {
            HashMap<Sound, Integer> attackSound = new HashMap<Sound, Integer>();
            // Arrows use the bow sound, and any other type picks between two shot sounds weighted
            // 10 each.
            if (missileType == MissileType.ARROW)
                attackSound.put(SoundDefinitions.BOW, 10);
            else {
                attackSound.put(SoundDefinitions.SHOT1, 10);
                attackSound.put(SoundDefinitions.SHOT2, 10);
            }                
            new Missile(ctx, this, target, LogicGS.MISSILE_SPEED, missileType);
            ctx.getEffectsManager().playSound(RandomGenerator.getRandomSound(attackSound));
        }
    }

    @Override
    protected void updateLabel() {
        super.updateLabel();
        nameLabel.getSpriteModel().getPosition().setY(14);
    }

}
