/*
 * Animated building that picks one of four texture variants at init, starts an animation modifier
 * with a randomized value, and keeps a repeating moo event queued on the task executor. Each moo
 * event plays the cow sound only when the hero is near, then queues the next one.
 */
package com.fenrivo.mmo.client.entities;

import com.fenrivo.mmo.client.CommonPack;
import com.fenrivo.mmo.client.EffectsManager;
import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.SoundDefinitions;
import com.fenrivo.mmo.client.UnitState;
import com.fenrivo.mmo.client.view.model.modifiers.AnimationModifier;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.common.event.Event;
import com.fenrivo.mmo.common.util.RandomGenerator;

public class Cow extends Building {

    private int variant;

    public Cow(GameContext ctx) {
        super(ctx);
    }

    @Override
    public TextureInfo getTextureInfo(UnitState state) {
        // Variants 0, 1 and 2 start at offsets 0, 11 and 22 in the cow pack with length 11; any
        // other value falls to the default arm, offset 33.
        switch (variant) {
            case 0:
                return new TextureInfo(CommonPack.COW, 0, 11);
            case 1:
                return new TextureInfo(CommonPack.COW, 11, 11);
            case 2:
                return new TextureInfo(CommonPack.COW, 22, 11);
            default:
                return new TextureInfo(CommonPack.COW, 33, 11);
        }
    }

    @Override
    public void init(EffectsManager effectsManager) {
        variant = RandomGenerator.nextInt(4);
        super.init(effectsManager);
        // The modifier value is 100 plus a random draw, so it differs between cows.
        spriteModel.setAnimateModifier(new AnimationModifier(ctx, RandomGenerator.nextInt(100) + 100));
        nextMoo();
    }

    // Schedules the next moo event (type 13) after a random delay
    private void nextMoo() {
        // The delay is a random count times 1000, e.g. a draw of 42 gives 42000.
        ctx.getTaskExecutor().addTask(this, new Event(13), RandomGenerator.nextInt(100) * 1000);
    }

    @Override
    public boolean onEvent(Event event) {
        // Other event types return false to report them as not handled here.
        if (event.getEventType() == 13) {
            if (isNearHero(position)) {
                ctx.getEffectsManager().playSound(SoundDefinitions.COW.getName());
            }
            // Rescheduled whether or not the sound played, so the chain keeps running.
            nextMoo();
            return true;
        }
        return false;
    }
}
