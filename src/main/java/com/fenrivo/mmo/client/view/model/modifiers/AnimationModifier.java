/*
 * Steps a sprite model's frame index over time. Each update call learns the frame count from the
 * texture if needed. It then advances one frame once frameDuration, scaled by the executor speed,
 * has passed, and writes that frame into the bound model. The loop count decides whether play
 * wraps or stops on the last frame. Optional sounds, a one-frame action and an end action fire at
 * set points. setSpriteModel must be called before update or any method that calls reset.
 */
package com.fenrivo.mmo.client.view.model.modifiers;

import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.view.model.SpriteModel;
import com.fenrivo.mmo.common.util.RandomGenerator;

import java.util.HashMap;

public class AnimationModifier implements SpriteModifier {
    private final GameContext ctx;
    private int frameNumber;
    private int length;
    private long lastFrameTime;
    private int frameDuration;
    private SpriteModel spriteModel;
    private boolean stop = false;
    private Runnable endRunnable;
    private HashMap<String, Integer> sound = null;
    private int frameSound = -1;
    private Runnable frameRunnable;
    private int frameAction = -1;
    private int pauseTime = -1;
    /**
     * -1 loops forever, since decrementing never reaches 0. A positive n plays n passes and then
     * holds the last frame. Zero is decremented past 0, so it also keeps looping.
     */
    private int loopCount;
    /**
     * A total cycle time, applied to frameDuration once the frame count is known; -1 means unset.
     */
    private int frequency = -1;

    public AnimationModifier(GameContext ctx, int frameDuration, boolean loop) {
        this.ctx = ctx;
        this.frameDuration = frameDuration;
        loopCount = (loop ? -1 : 1);
    }

    public AnimationModifier(GameContext ctx, int frameDuration, String sound, int frameSound) {
        this.ctx = ctx;
        this.frameDuration = frameDuration;
        loopCount = (-1);
        this.sound = new HashMap<>();
        this.sound.put(sound, 10);
        this.frameSound = frameSound;
    }

    public AnimationModifier(GameContext ctx, int frameDuration) {
        this(ctx, frameDuration, true);
    }

    public void update() {
        // The frame count is learned while it is zero or less. It uses the texture's own length if
        // above 1, else the pack's length. reset zeroes it so it is learned again.
        if (length <= 0 && spriteModel != null && spriteModel.getTextureInfo() != null) {
            if (spriteModel.getTextureInfo().getLength() > 1) {
                length = spriteModel.getTextureInfo().getLength();
            } else {
                length = spriteModel.getTextureInfo().getPack().getLength();
            }
            if (length > 0) {
                // -2 stands for the middle frame, Integer.MAX_VALUE for the last frame
                if (frameAction == -2) {
                    // With 8 frames, -2 becomes 4 and Integer.MAX_VALUE becomes 7.
                    frameAction = (length / 2);
                } else if (frameAction == Integer.MAX_VALUE) {
                    frameAction = length - 1;
                }
            }
        }

        if (frequency != -1 && length > 0) {
            // One-shot: frequency 1000 over 8 frames gives frameDuration 125 ms by integer
            // division. frequency is then cleared.
            frameDuration = frequency / length;
            frequency = -1;
        }

        long currentTime = System.currentTimeMillis();
        if (!stop) {
            // lastFrameTime starts at 0 unless reset ran, so the first update advances at once.
            // Because the index is incremented before it is written, the first frame shown is 1,
            // not 0.
            if (currentTime - lastFrameTime >= frameDuration * ctx.getTaskExecutor().getSpeed()) {
                lastFrameTime = currentTime;
                frameNumber++;

                if (frameSound == frameNumber) {
                    ctx.getEffectsManager().playSound(RandomGenerator.getRandomString(sound));
                }

                boolean runFrameAction = false;
                // Decided before a wrap can reset frameNumber, but run only after the new frame is
                // written, so the runnable sees the updated model.
                if (frameAction == frameNumber && frameRunnable != null) {
                    runFrameAction = true;
                }

                // With loopCount 1, the first pass ends here: the count drops to 0, the last frame
                // is held, updates stop and the end action runs.
                if (frameNumber >= length) {
                    loopCount--;
                    if (loopCount == 0) {
                        frameNumber = length - 1;
                        stop = true;
                        if (endRunnable != null) {
                            endRunnable.run();
                        }
                    } else {
                        // When no specific frame is set for the sound, it plays once per wrap
                        // instead.
                        if (sound != null && frameSound == -1) {
                            ctx.getEffectsManager().playSound(RandomGenerator.getRandomString(sound));
                        }
                        frameNumber = 0;
                        if (pauseTime > 0) {
                            // Sets the timer into the future, so the next advance waits pauseTime
                            // plus one frame duration.
                            lastFrameTime = currentTime + pauseTime;
                        }
                    }
                }
                // Requires a bound sprite model; this is the only place update writes the frame.
                spriteModel.setTextureNumber(frameNumber);

                if (runFrameAction) {
                    frameRunnable.run();
                }
            }
        }
    }

    public void setSound(String sound) {
        this.sound = new HashMap<>();
        this.sound.put(sound, 10);
        // A null name clears the map just built and the frame sound. Otherwise frameSound is kept,
        // so -1 still means playing on each wrap.
        if (sound == null) {
            this.sound = null;
            frameSound = -1;
        }
    }

    public void setSound(HashMap<String, Integer> sound) {
        this.sound = sound;
        if (sound == null) {
            frameSound = -1;
        }
    }

    public void setNullSound() {
        this.sound = null;
        frameSound = -1;
    }

    public void setFrameDuration(int frameDuration) {
        // reset runs first, so the animation restarts from frame 0 and the bound model is set to
        // frame 0.
        reset();
        this.frameDuration = frameDuration;
    }

    public void setFrameAction(int frameNumber, Runnable r) {
        frameAction = frameNumber;
        frameRunnable = r;
    }

    public void setEndAction(Runnable runnable) {
        this.endRunnable = runnable;
    }

    public void setSpriteModel(SpriteModel spriteModel) {
        this.spriteModel = spriteModel;
    }

    public void setLoop(boolean loop) {
        reset();
        loopCount = (loop ? -1 : 1);
    }

    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    private void reset() {
        length = 0;
        stop = false;
        frameNumber = 0;
        // Starting the timer now makes the next frame wait a full duration instead of advancing
        // immediately.
        lastFrameTime = System.currentTimeMillis();
        spriteModel.setTextureNumber(0);
    }

    public void stop() {
        // Only freezes frames and does not run the end action. end() runs the action without
        // stopping.
        this.stop = true;
    }

    public void setPauseTime(int pauseTime) {
        this.pauseTime = pauseTime;
    }

    public void end() {
        if (endRunnable != null) {
            endRunnable.run();
        }
    }

    public void setFrameNumber(int frameNumber) {
        // The model is not updated here, and the next advance increments this value before showing
        // it.
        this.frameNumber = frameNumber;
    }

    public void updateFrequency(int frequency) {
        this.frequency = frequency;
    }

}
