/*
 * Draws a "current / max" counter as a centred slash label with two number labels placed 0.7 ×
 * size to its left and right. It serves both the page indicator and the have/need counts on
 * ingredient slots.
 */
package com.fenrivo.mmo.client.panels;

import com.fenrivo.mmo.client.ClientGS;
import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.ui.TextLabel;
import com.fenrivo.mmo.client.view.texture.TextAlign;
import com.fenrivo.mmo.client.view.texture.TextInfo;
import com.fenrivo.mmo.common.util.V2d;

class PageLabel extends TextLabel {
    public PageLabel(GameContext ctx, int size, int page, int pagesCount, V2d pos) {
        super(ctx, new TextInfo("/", size, ClientGS.settings.DEFAULT_FONT_COLOR, ClientGS.settings.DEFAULT_BOLD_FONT, TextAlign.CENTER, 0, true), pos);
        // Lets the child labels' offsets be taken relative to this label's position.
        getSpriteModel().setContainsRelativePositioning(true);
        TextInfo num = new TextInfo("" + page, size, ClientGS.settings.DEFAULT_FONT_COLOR, ClientGS.settings.DEFAULT_BOLD_FONT, TextAlign.CENTER, 0, true);
        // With size 10, the current number sits 7 units left of the slash.
        TextLabel curLabel = new TextLabel(ctx, num, new V2d(-size * 0.7, 0));

        TextInfo numMax = new TextInfo("" + pagesCount, size, ClientGS.settings.DEFAULT_FONT_COLOR, ClientGS.settings.DEFAULT_BOLD_FONT, TextAlign.CENTER, 0, true);
        TextLabel maxLabel = new TextLabel(ctx, numMax, new V2d(size * 0.7, 0));

        curLabel.getSpriteModel().setContainsRelativePositioning(true);
        maxLabel.getSpriteModel().setContainsRelativePositioning(true);

        // The number labels are attached through the inherited playables list rather than added as
        // separate widgets.
        playables.add(curLabel);
        playables.add(maxLabel);
    }
}
