package com.fenrivo.mmo.client.ui;

import com.fenrivo.mmo.client.CommonPack;
import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.event.GameEvent;
import com.fenrivo.mmo.client.view.model.Playable;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.common.event.Event;
import com.fenrivo.mmo.common.util.ConstantV2d;
import com.fenrivo.mmo.common.util.V2d;

/**
 * MultiColorsProgressBar class.
 * Progress bar which can blink and change color depending on percentage.
 */
public class MultiColorsProgressBar extends Playable {
    /**
     * The bar is drawn as a child alongside this background; grade selects both textures.
     */
    private Icon background;

    private Icon bar;

    private V2d size = ConstantV2d.V0;
    private V2d pos = ConstantV2d.V0;

    private int progress = 100;
    private int maxProgress = 100;

    /**
     * Creates progress bar
     *
     * @param ctx     Game context
     * @param maxProg Maximum progress
     * @param grade   Color of bar
     */
    public MultiColorsProgressBar(GameContext ctx, int maxProg, int grade) {
        super(ctx);
        this.init(maxProg, grade);
    }

    private void init(int maxProg, int grade) {
        this.maxProgress = maxProg;
        this.bar = new Icon(ctx, new TextureInfo(CommonPack.SIMPLEST_BAR, grade));
        this.background = new Icon(ctx, new TextureInfo(CommonPack.SIMPLEST_BACK, grade));
        playables.add(this.background);
        playables.add(this.bar);
    }

    /**
     * Sets size and position for progress bar
     *
     * @param size Size
     * @param pos  Position
     */
    public void resize(V2d size, V2d pos) {
        this.size = size;
        this.pos = pos;
        this.background.getSpriteModel().setRequestedSize(size);
        this.background.setPosition(pos);
        setProgress(this.progress);
    }

    /**
     * Sets progress for progress bar
     *
     * @param prog Progress
     */
    public void setProgress(int prog) {
        // Zero is stored as 1, so getProgress never returns 0 after a set.
        if (prog == 0) prog = 1;
        this.progress = prog;
        // Integer math: prog 30, width 200, max 100 gives 60. A maxProgress of 0 throws
        // ArithmeticException.
        int progWidth = prog * size.getX() / this.maxProgress;
        int grade = getColor();
        bar.getSpriteModel().getTextureInfo().setPosition(grade);
        this.bar.getSpriteModel().setRequestedSize(new V2d(progWidth, size.getY()));
        // The bar's left edge stays fixed: centre = left edge + half the filled width.
        this.bar.getSpriteModel().setPosition(new V2d(pos.getX() - size.getX() / 2 + progWidth / 2, pos.getY()));
        // Grades 0 and 1 (below about 21% of max) blink. The old task is removed first so repeated
        // calls do not stack timers.
        if (grade < 2) {
            ctx.getTaskExecutor().removeTask(this);
            ctx.getTaskExecutor().addTask(this, GameEvent.blinkEvent, 1000);
        } else {
            ctx.getTaskExecutor().removeTask(this);
            // Restores the bar if a blink left it hidden when progress rose.
            if (!playables.contains(bar))
                playables.add(bar);
        }
    }

    /**
     * @return Current progress for bar
     */
    public int getProgress() {
        return progress;
    }

    @Override
    public boolean onEvent(Event event) {
        // toggles bar visibility while progress is low
        if (event.getEventType() == GameEvent.BLINK) {
            if (!playables.remove(bar))
                playables.add(bar);
            // Rescheduling stops once the grade reaches 2; setProgress then makes the bar visible
            // again.
            if (getColor() < 2)
                ctx.getTaskExecutor().addTask(this, GameEvent.blinkEvent, 1000);
            return true;
        }
        return false;
    }

    private int getColor() {
        // Grade is the progress ratio scaled to 0..7 and clamped; e.g. 50/100 rounds 3.5 to 4.
        return Math.min(Math.max(Math.round(progress * 7f / maxProgress), 0), 7);
    }
}
