/*
 * Draws a horizontal bar five times as long as it is high. Full-size bars show a bracket
 * background, a fill icon, end caps and a centred text label. Bars under 28 pixels high get only a
 * blank background and a label in a larger font, and setProgress then changes only the text. The
 * fill is re-textured on each update, loading the named texture at a width equal to the
 * percentage.
 */
package com.pelnonor.commons;

import com.pelnonor.logic.LogicGS;
import com.solsadex.game.GameContext;
import com.solsadex.game.TexturePack;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.TextLabel;
import com.fenrivo.mmo.common.util.V2d;
import com.fenrivo.mmo.client.view.texture.TextAlign;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

public class ProgressBar extends Icon {

    private static final int MINIMUM_SIZE = 28;

    private int size;
    private String texture;
    private TextLabel textLabel;
    private Icon progressIcon;
    private int length;

    public ProgressBar(GameContext ctx, int size, V2d pos, String texture) {
        super(ctx, size < MINIMUM_SIZE ? new TextureInfo(RpgPack.NULL, 0) : new TextureInfo(RpgPack.BRACKET, 3), pos, false);
        this.size = size;
        this.texture = texture;

        // A bar 32 pixels high is 160 long.
        length = size * 5;

        getSpriteModel().setRequestedSize(new V2d(length, size));
        if (size >= MINIMUM_SIZE) {
            progressIcon = new Icon(ctx, new TextureInfo(RpgPack.NULL, 0), V2d.V0, false);
            add(progressIcon);

            Icon bracketLeft = new Icon(ctx, new TextureInfo(RpgPack.BRACKET, 0), new V2d(-length / 2, 0), false);
            Icon bracketRight = new Icon(ctx, new TextureInfo(RpgPack.BRACKET, 1), new V2d(length / 2, 0), false);
            // Each end cap is 1.5 times the height wide and is centred on one end of the bar.
            bracketLeft.getSpriteModel().setRequestedSize(new V2d((int) (size * 1.5), size));
            bracketRight.getSpriteModel().setRequestedSize(new V2d((int) (size * 1.5), size));

            add(bracketLeft);
            add(bracketRight);
        }

        // The font is 0.7 of the height for small bars and 0.5 otherwise, so 16 for a 32-pixel
        // bar.
        TextInfo ti = new TextInfo("", (int) ((size < MINIMUM_SIZE ? 0.7 : 0.5) * size), -1, LogicGS.getDefaultFont());
        ti.setAlign(TextAlign.CENTER);
        ti.setVCentered(true);
        textLabel = new TextLabel(ctx, ti, pos);
        add(textLabel);
    }

    public void setProgress(int progress, String label) {
        // Zero is raised to 1 so the fill texture and fill width are never zero.
        if (progress == 0) {
            progress = 1;
        }
        int progressLength = (int) ((progress / 100.0) * length);
        if (size >= MINIMUM_SIZE) {
            progressIcon.setTexture(new TextureInfo(TexturePack.getTexture(texture, new V2d(progress, 16))));
            // Centring the fill at its half-length past the left end keeps it flush left. At 50%
            // of 160, the fill is 80 wide, centred at -40, and spans -80 to 0.
            progressIcon.setPosition(new V2d(-length / 2 + progressLength / 2, 0));
            progressIcon.getSpriteModel().setRequestedSize(new V2d(progressLength, size / 2));
        }
        textLabel.setText(label);
    }

    @Override
    public boolean drawParentFirst() {
        return true;
    }

    public TextLabel getTextLabel() {
        return textLabel;
    }

}
