package com.fenrivo.mmo.client.ui;

import com.fenrivo.mmo.client.CommonPack;
import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.common.util.V2d;

/**
 * A bar made of a background, a right bracket and a fill, in one of the bracket themes.
 */
public class SimpleProgressBar extends SimplestProgressBar {
    private final Icon bracketRight;

    public SimpleProgressBar(GameContext ctx) {
        this(ctx, 100, 0);
    }

    public SimpleProgressBar(GameContext ctx, int maxProgress, int theme) {
        // Each theme uses five bracket frames. With theme 1 the background is frame 8 and the
        // bracket is frame 6.
        super(ctx, maxProgress, new TextureInfo(CommonPack.BRACKET, theme * 5 + 3), new TextureInfo(CommonPack.BAR, theme));
        bracketRight = new Icon(ctx, new TextureInfo(CommonPack.BRACKET, theme * 5 + 1));
        playables.add(1, bracketRight);
    }

    @Override
    public void resize(V2d size, V2d pos) {
        // The bracket is a square as tall as the bar, centred on the right edge.
        bracketRight.getSpriteModel().setRequestedSize(new V2d(size.getY()));
        bracketRight.setPosition(new V2d(pos.getX() + size.getX() / 2, pos.getY()));
        super.resize(size, pos);
    }
}
