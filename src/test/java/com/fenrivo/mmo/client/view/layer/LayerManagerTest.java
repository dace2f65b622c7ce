/*
 * Checks that LayerManager hands a touch to its popup layer before its window layer, and to that
 * before the HUD. Three buttons of the same size sit at one spot, one per layer. Each touch is
 * followed by taking the top button away, so the clicks must come in the order popup, window, hud.
 */
package com.fenrivo.mmo.client.view.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.fenrivo.mmo.client.CommonPack;
import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.TestContexts;
import com.fenrivo.mmo.client.event.GameEvent;
import com.fenrivo.mmo.client.event.UIEvent;
import com.fenrivo.mmo.client.ui.Button;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.common.util.V2d;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class LayerManagerTest {

    private final GameContext ctx = TestContexts.create();
    private final LayerManager layers = new LayerManager(ctx);
    private final ArrayList<String> clicks = new ArrayList<>();

    private Button button(String name, V2d position) {
        Button button = new Button(ctx, new TextureInfo(CommonPack.UI_CONTROLLS, 0), position, false);
        button.setSize(new V2d(64));
        // Each click appends the button's name, so the list records which layer took each touch.
        button.setOnClickListener(() -> clicks.add(name));
        return button;
    }

    private boolean touch(int type, int x, int y) {
        // The world is shifted 1000 to the right of the screen.
        return layers.onEvent(new UIEvent(type, new V2d(x, y), new V2d(x + 1000, y)));
    }

    @Test
    public void touchesGoToPopupThenWindowThenHud() {
        // Building the LayerManager registers it with the context it was given.
        assertSame(layers, ctx.getLayerManager());
        V2d middle = new V2d(200, 200);
        Button hud = button("hud", middle);
        Button window = button("window", middle);
        Button popup = button("popup", middle);
        layers.getHudLayer().addPlayable(hud);
        layers.getWindowLayer().addPlayable(window);
        layers.getPopupLayer().addPlayable(popup);

        // This is a type 0 touch at the buttons' spot. With all three buttons present, only the
        // popup one must react.
        touch(0, 200, 200);
        layers.getPopupLayer().remove(popup);
        touch(0, 200, 200);
        layers.getWindowLayer().clear();
        touch(0, 200, 200);
        // A game tick is not a touch, so no layer claims it and onEvent returns false.
        assertFalse(layers.onEvent(GameEvent.TickEvent));
        assertEquals(Arrays.asList("popup", "window", "hud"), clicks);
        // Clearing the window layer also leaves it hidden.
        assertFalse(layers.getWindowLayer().isVisible());
    }
}
