package com.fenrivo.mmo.client.view.layer;

import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.event.UIEvent;
import com.fenrivo.mmo.client.view.model.Playable;
import com.fenrivo.mmo.common.event.Event;
import com.fenrivo.mmo.common.util.V2d;

/**
 * The layers of the game screen, bottom up: graves and units and foreground in the game world,
 * then always, hud, window and popup on the screen. GameScreen draws the world and the hud only
 * while the window layer is empty, so touches go, top down, to popup, window and always while a
 * window is open, else to popup, hud, always, foreground and units. Graves take no touches.
 */
public class LayerManager extends Playable {
    private final Layer gravesLayer;
    private final IsometricLayer unitsLayer;
    private final Layer foregroundLayer;
    private final Layer alwaysLayer;
    private final Layer hudLayer;
    private final Layer windowLayer;
    private final Layer popupLayer;
    private V2d screenSize = new V2d();

    /**
     * Registers itself in the context before any layer is built.
     */
    public LayerManager(GameContext ctx) {
        super(ctx);
        ctx.setLayerManager(this);
        gravesLayer = new Layer(ctx);
        unitsLayer = new IsometricLayer(ctx);
        foregroundLayer = new Layer(ctx);
        alwaysLayer = new Layer(ctx);
        hudLayer = new Layer(ctx);
        windowLayer = new Layer(ctx);
        popupLayer = new Layer(ctx);
        playables.add(gravesLayer);
        playables.add(unitsLayer);
        playables.add(foregroundLayer);
        playables.add(alwaysLayer);
        playables.add(hudLayer);
        playables.add(windowLayer);
        playables.add(popupLayer);
    }

    /**
     * Only touches (UIEvents) are routed; the first layer that takes one stops the walk.
     */
    @Override
    public boolean onEvent(Event event) {
        if (!(event instanceof UIEvent)) {
            return false;
        }
        Layer[] order = windowLayer.isVisible()
                ? new Layer[]{popupLayer, windowLayer, alwaysLayer}
                : new Layer[]{popupLayer, hudLayer, alwaysLayer, foregroundLayer, unitsLayer};
        for (Layer layer : order) {
            if (layer.onEvent(event)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Empties every layer; the getters still return the layers.
     */
    public void release() {
        for (Playable layer : playables) {
            ((Layer) layer).clear();
        }
    }

    public Layer getGravesLayer() {
        return gravesLayer;
    }

    public Layer getUnitsLayer() {
        return unitsLayer;
    }

    public Layer getForegroundLayer() {
        return foregroundLayer;
    }

    public Layer getAlwaysLayer() {
        return alwaysLayer;
    }

    public Layer getHudLayer() {
        return hudLayer;
    }

    public Layer getWindowLayer() {
        return windowLayer;
    }

    public Layer getPopupLayer() {
        return popupLayer;
    }

    public V2d getScreenSize() {
        return screenSize;
    }

    public void setScreenSize(V2d screenSize) {
        this.screenSize = screenSize;
    }

    public boolean isVertical() {
        return screenSize.getX() < screenSize.getY();
    }
}
