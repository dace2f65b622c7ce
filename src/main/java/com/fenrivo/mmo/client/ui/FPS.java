/*
 * Counts calls to countFPS. Once at least a second has passed since the last reading, it shows the
 * rate in the label and starts a new second, so the text changes only on frames that cross that
 * mark.
 */
package com.fenrivo.mmo.client.ui;

import com.fenrivo.mmo.client.ClientGS;
import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.UIHelper;
import com.fenrivo.mmo.client.view.texture.TextInfo;
import com.fenrivo.mmo.common.util.V2d;

/**
 * Shows the frames drawn in the last second; countFPS is called once a frame.
 */
public class FPS extends TextLabel {
    private long secondStart = System.currentTimeMillis();
    private int frames;

    public FPS(GameContext ctx, V2d position) {
        super(ctx, new TextInfo("", UIHelper.getIconSize().getX() / 4, ClientGS.settings.DEFAULT_FONT_COLOR, ClientGS.settings.DEFAULT_FONT), position);
    }

    public void countFPS() {
        frames++;
        long now = System.currentTimeMillis();
        if (now - secondStart >= 1000) {
            // Multiplying before dividing keeps the whole-number rate close: 61 frames over 1016
            // ms gives 61000 / 1016 = 60.
            setText("FPS: " + frames * 1000 / (now - secondStart));
            frames = 0;
            secondStart = now;
        }
    }
}
