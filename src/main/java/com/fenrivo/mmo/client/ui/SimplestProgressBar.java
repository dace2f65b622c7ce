/*
 * Draws a bar that fills from its left edge over a background, as two child icons: resize places
 * and sizes the background, and setProgress sizes and places the fill. The bar is drawn full from
 * the start, but size stays zero until resize is called, so the fill has no width before then.
 * Because resize reapplies the stored progress, the fill follows each new size.
 */
package com.fenrivo.mmo.client.ui;

import com.fenrivo.mmo.client.CommonPack;
import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.view.model.Playable;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.common.util.ConstantV2d;
import com.fenrivo.mmo.common.util.V2d;

/**
 * A background with a bar over it that fills from the left edge; grade selects the colour.
 */
public class SimplestProgressBar extends Playable {
    private final Icon background;
    private final Icon bar;
    private final int maxProgress;
    /**
     * These hold the values of the last resize, which setProgress reads.
     */
    protected V2d size = ConstantV2d.V0;
    protected V2d pos = ConstantV2d.V0;
    private int progress;

    public SimplestProgressBar(GameContext ctx, int maxProgress, int grade) {
        this(ctx, maxProgress, new TextureInfo(CommonPack.SIMPLEST_BACK, grade), new TextureInfo(CommonPack.SIMPLEST_BAR, grade));
    }

    protected SimplestProgressBar(GameContext ctx, int maxProgress, TextureInfo background, TextureInfo bar) {
        super(ctx);
        this.maxProgress = maxProgress;
        this.progress = maxProgress;
        this.background = new Icon(ctx, background);
        this.bar = new Icon(ctx, bar);
        // The background goes in before the bar, and SimpleProgressBar inserts its bracket at
        // index 1, between the two.
        playables.add(this.background);
        playables.add(this.bar);
    }

    public void resize(V2d size, V2d pos) {
        this.size = size;
        this.pos = pos;
        background.getSpriteModel().setRequestedSize(size);
        background.setPosition(pos);
        setProgress(progress);
    }

    public void setProgress(int progress) {
        if (progress == 0) {
            progress = 1;// keep a minimal bar visible
        }
        this.progress = progress;
        // Width 200, progress 37 of 100 gives 74, centred at pos.x - 100 + 37, so the fill grows
        // from the left edge.
        int len = size.getX() * progress / maxProgress;
        bar.getSpriteModel().setRequestedSize(new V2d(len, size.getY()));
        // Adding half of len moves the fill's centre so that its left edge meets the background's
        // left edge.
        bar.getSpriteModel().setPosition(new V2d(pos.getX() - size.getX() / 2 + len / 2, pos.getY()));
    }

    public int getProgress() {
        return progress;
    }
}
