/*
 * Draws a bar that fills along its height inside a background icon, with a centred "progress/max"
 * label. resize stores the size and re-runs setProgress, so progress set before any resize, while
 * the size is still zero, gets laid out once a size exists.
 */
package com.fenrivo.mmo.client.ui;

import com.fenrivo.mmo.client.ClientGS;
import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.mmorts.MMORTSPack;
import com.fenrivo.mmo.client.view.texture.TextAlign;
import com.fenrivo.mmo.client.view.texture.TextInfo;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.common.util.ConstantV2d;
import com.fenrivo.mmo.common.util.V2d;

/**
 * VerticalProgressBar class.
 * Vertical progress bar with a progress text label.
 */
public class VerticalProgressBar extends Icon {
    private final int maxProgress;
    private final Icon bar;
    private final TextLabel textLabel;

    private V2d size = ConstantV2d.V0;

    /**
     * Kept so resize can re-apply it; it stays 100 until setProgress is called.
     */
    private int progress = 100;

    public VerticalProgressBar(GameContext ctx, int maxProg, int grade) {
        super(ctx, new TextureInfo(MMORTSPack.VERTICAL_BACK, grade));
        this.maxProgress = maxProg;
        this.bar = new Icon(ctx, new TextureInfo(MMORTSPack.VERTICAL_BAR, grade));
        this.add(this.bar);

        TextInfo textInfo = new TextInfo("", 10, -1, ClientGS.settings.DEFAULT_FONT);
        textInfo.setAlign(TextAlign.CENTER);
        textInfo.setVCentered(true);
        this.textLabel = new TextLabel(ctx, textInfo);
        this.add(this.textLabel);

    }

    /**
     * Sets size and position for vertical progress bar
     *
     * @param size Size
     * @param pos  Position
     */
    public void resize(V2d size, V2d pos) {
        this.size = size;
        this.getSpriteModel().setRequestedSize(size);
        this.setPosition(pos);
        this.bar.getSpriteModel().setRequestedSize(size);
        // The label is sized at 0.2 of the width and placed 0.55 of the height from the centre,
        // just past the bar's half-height.
        this.textLabel.setTextSize((int) (size.getX() * 0.2));
        this.textLabel.getSpriteModel().setPosition(new V2d(0, size.getY() * 0.55));
        setProgress(this.progress);
    }

    /**
     * Sets progress for progress bar
     *
     * @param prog Progress
     */
    public void setProgress(int prog) {
        // Zero is raised to 1, so the bar keeps a sliver and the label reads "1/max".
        if (prog == 0) prog = 1;
        this.progress = prog;
        this.textLabel.setText(prog + "/" + maxProgress);
        V2d barSize = new V2d(size.getX() * 0.9, size.getY() * 0.95);
        // For size 40x100, the bar area is 36x95, and progress 30 of 60 gives 30 * 95 / 60 = 47. A
        // maximum of 0 gives height 0 instead of dividing by zero.
        int progHeight = this.maxProgress > 0 ? prog * barSize.getY() / this.maxProgress : 0;
        this.bar.getSpriteModel().setRequestedSize(new V2d(barSize.getX(), progHeight));
        // The centre at -95 / 2 + 47 / 2 = -24 keeps the bar's edge fixed at -barSize.y / 2, so it
        // grows from that edge.
        this.bar.getSpriteModel().setPosition(new V2d(0, -barSize.getY() / 2 + progHeight / 2));
    }
}
