package com.solsadex.game.view.model.impl;

import com.solsadex.game.GameContext;
import com.solsadex.game.effects.Sound;
import com.solsadex.game.util.RandomGenerator;
import com.solsadex.game.view.model.SpriteModel;
import com.solsadex.game.view.model.SpriteModifier;

import java.util.HashMap;

/**
 * Steps the sprite through the frames of its texture (TextureInfo length), one every
 * frameDuration ms scaled by the task executor's speed, looping or once. A frame action runs when
 * its frame number is reached; the number equal to the length is reached at the end of each
 * round.
 */
public class AnimationModifier implements SpriteModifier {
    private final GameContext ctx;
    private int frameNumber;
    private int length;
    private long lastFrameTime;
    private int frameDuration;
    private SpriteModel spriteModel;
    private boolean stop = false;
    // Weights out of 10 (RandomGenerator.getRandomSound); null plays nothing.
    private HashMap<Sound, Integer> sound = null;
    private int frameSound = -1;
    private Runnable frameRunnable;
    private int frameAction = -1;
    private int pauseTime = -1;
    private int loopCount;

    public AnimationModifier(GameContext ctx, int frameDuration) {
        this(ctx, frameDuration, true);
    }

    public AnimationModifier(GameContext ctx, int frameDuration, boolean loop) {
        this.ctx = ctx;
        this.frameDuration = frameDuration;
        // -1 never counts down to 0, so it loops for ever; 1 plays once.
        loopCount = (loop ? -1 : 1);
    }

    /**
     * Loops, playing the sound each time frameSound is reached.
     */
    public AnimationModifier(GameContext ctx, int frameDuration, Sound sound, int frameSound) {
        this(ctx, frameDuration, true);
        setSound(sound);
        this.frameSound = frameSound;
    }

    @Override
    public void update() {
        // Read once a texture is known, and again after reset() sets it back to 0.
        if (length <= 0 && spriteModel != null && spriteModel.getTextureInfo() != null) {
            length = spriteModel.getTextureInfo().getLength();
        }

        long currentTime = System.currentTimeMillis();
        if (!stop && length > 0 && currentTime - lastFrameTime >= frameDuration * ctx.getTaskExecutor().getSpeed()) {
            lastFrameTime = currentTime;
            frameNumber++;

            if (frameSound == frameNumber) {
                playSound();
            }
            // Run after the new frame is set, so the action sees it.
            boolean runFrameAction = frameAction == frameNumber && frameRunnable != null;

            if (frameNumber >= length) {
                loopCount--;
                if (loopCount == 0) {
                    // A finite animation holds its last frame.
                    frameNumber = length - 1;
                    stop = true;
                } else {
                    // Without a frame of its own, the sound plays at each new round.
                    if (frameSound == -1) {
                        playSound();
                    }
                    frameNumber = 0;
                    if (pauseTime > 0) {
                        lastFrameTime = currentTime + pauseTime;
                    }
                }
            }
            spriteModel.setTextureNumber(frameNumber);

            if (runFrameAction) {
                frameRunnable.run();
            }
        }
    }

    private void playSound() {
        if (sound != null) {
            Sound chosen = RandomGenerator.getRandomSound(sound);
            if (chosen != null) {
                ctx.getEffectsManager().playSound(chosen);
            }
        }
    }

    public void setSound(Sound sound) {
        this.sound = new HashMap<Sound, Integer>();
        this.sound.put(sound, 10);
    }

    public void setSound(HashMap<Sound, Integer> sound) {
        this.sound = sound;
        if (sound == null) {
            frameSound = -1;
        }
    }

    public void setNullSound() {
        this.sound = null;
        frameSound = -1;
    }

    /**
     * Starts the animation over; the sprite model must be attached.
     */
    public void setFrameDuration(int frameDuration) {
        reset();
        this.frameDuration = frameDuration;
    }

    /**
     * -1 (or a frame never reached) runs nothing.
     */
    public void setFrameAction(int frameNumber, Runnable r) {
        frameAction = frameNumber;
        frameRunnable = r;
    }

    @Override
    public void setSpriteModel(SpriteModel spriteModel) {
        this.spriteModel = spriteModel;
    }

    /**
     * Starts the animation over; the sprite model must be attached.
     */
    public void setLoop(boolean loop) {
        reset();
        loopCount = (loop ? -1 : 1);
    }

    private void reset() {
        length = 0;
        stop = false;
        frameNumber = 0;
        lastFrameTime = System.currentTimeMillis();
        spriteModel.setTextureNumber(0);
    }

    /**
     * The wait after each round before the first frame shows again.
     */
    public void setPauseTime(int pauseTime) {
        this.pauseTime = pauseTime;
    }
}
