/*
 * Draws a percentage bar as a frame, a fill and a text label: the constructor builds these
 * children once, and setProgress resizes the fill and sets the label text. The size given to the
 * constructor fixes every dimension, since the bar is five times as long as it is tall. Below
 * MINIMUM_SIZE the constructor builds neither fill nor brackets, so progressIcon stays null and
 * setProgress must keep its size check before touching it.
 */
package com.fenrivo.mmo.client.ui;

import com.fenrivo.mmo.client.ClientGS;
import com.fenrivo.mmo.client.CommonPack;
import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.TexturePack;
import com.fenrivo.mmo.client.view.texture.TextAlign;
import com.fenrivo.mmo.client.view.texture.TextInfo;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.common.util.V2d;

/**
 * Bar five times as long as it is tall, filled with the named texture, with a centred text label.
 * Below MINIMUM_SIZE only the text is drawn.
 */
public class ProgressBar extends Button {

    /**
     * Bars smaller than this get a blank background, no fill or brackets, and a larger label font
     * (0.7 of size rather than 0.5).
     */
    private static final int MINIMUM_SIZE = 28;

    private final int size;
    private final String texture;
    private final TextLabel textLabel;
    private Icon progressIcon;
    private final int length;

    public ProgressBar(GameContext ctx, int size, V2d pos, String texture) {
        super(ctx, size < MINIMUM_SIZE ? new TextureInfo(CommonPack.NULL, 0) : new TextureInfo(CommonPack.BRACKET, 3), pos, false);
        this.size = size;
        this.texture = texture;

        // Size 40 gives a bar 200 long.
        length = size * 5;

        getSpriteModel().setRequestedSize(new V2d(length, size));
        if (size >= MINIMUM_SIZE) {
            progressIcon = new Icon(ctx, new TextureInfo(CommonPack.NULL, 0));
            add(progressIcon);

            // The brackets are centred on the bar's two ends, each 1.5 times as wide as the bar is
            // tall: size 40 puts them at -100 and 100, 60 wide.
            Icon bracketLeft = new Icon(ctx, new TextureInfo(CommonPack.BRACKET, 0), new V2d(-length / 2, 0));
            Icon bracketRight = new Icon(ctx, new TextureInfo(CommonPack.BRACKET, 1), new V2d(length / 2, 0));
            bracketLeft.getSpriteModel().setRequestedSize(new V2d((int) (size * 1.5), size));
            bracketRight.getSpriteModel().setRequestedSize(new V2d((int) (size * 1.5), size));

            add(bracketLeft);
            add(bracketRight);
        }

        // Size 40 gives a 20 font, and size 20 gives 14.
        TextInfo ti = new TextInfo("", (int) ((size < MINIMUM_SIZE ? 0.7 : 0.5) * size), -1, ClientGS.settings.DEFAULT_FONT);
        ti.setAlign(TextAlign.CENTER);
        ti.setVCentered(true);
        textLabel = new TextLabel(ctx, ti);
        add(textLabel);
    }

    public void setProgress(int progress, String label) {
        // Progress is a percentage of length; 0 is raised to 1 so a sliver of fill still shows,
        // which is 2 wide on a 200 bar.
        if (progress == 0) {
            progress = 1;
        }
        // With length 200 and progress 50, the fill is 100 wide and centred at -50, flush with
        // the bar's left end.
        int progressLength = (int) ((progress / 100.0) * length);
        if (size >= MINIMUM_SIZE) {
            // The fill texture is looked up by its name on each call.
            progressIcon.setTexture(new TextureInfo(TexturePack.getTexture(texture)));
            progressIcon.setPosition(new V2d(-length / 2 + progressLength / 2, 0));
            // The fill is half as tall as the bar.
            progressIcon.getSpriteModel().setRequestedSize(new V2d(progressLength, size / 2));
        }
        textLabel.setText(label);
    }
}
