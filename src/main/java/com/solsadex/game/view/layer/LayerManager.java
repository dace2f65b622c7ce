/*
 * Owns a fixed stack of seven layers, from graves at the bottom to popups at the top, and acts as
 * one Playable over all of them. The constructor registers this manager with the context, then
 * builds the layers and the lists that the getters hand out, so callers receive these shared lists
 * rather than copies. The showOnlyUserLayer flag switches both what is exposed for drawing and
 * where events are routed, narrowing both to the user and popup layers.
 */
package com.solsadex.game.view.layer;

import com.solsadex.game.GameContext;
import com.solsadex.game.event.Event;
import com.solsadex.game.model.Playable;
import com.fenrivo.mmo.common.util.V2d;
import com.solsadex.game.view.model.SpriteModel;

import java.util.ArrayList;

/**
 * Manages multiple Layers
 */
public class LayerManager extends Playable {

    /**
     * When true, only the user and popup layers are exposed and receive events; the default false
     * exposes every layer.
     */
    private boolean showOnlyUserLayer;
    /**
     * Shared empty list returned for the lower group while only the user layer is shown.
     */
    private final ArrayList<Playable> empty = new ArrayList<>();
    private final ArrayList<Layer> layers = new ArrayList<>();
    private ArrayList<Playable> all = new ArrayList<>();
    private ArrayList<Playable> userAndPopupLayer = new ArrayList<>();
    private ArrayList<Playable> firstLayer = new ArrayList<>();
    private ArrayList<Playable> secondLayer = new ArrayList<>();
    private V2d screenSize = new V2d();
    private Layer gravesLayer, unitsLayer, foregroundLayer, contextLayer, userLayer, chatLayer, popupLayer;

    public LayerManager(GameContext ctx) {
        super(ctx);
        ctx.setLayerManager(this);

        gravesLayer = new Layer(ctx);
        unitsLayer = new IsometricLayer(ctx);
        foregroundLayer = new Layer(ctx);
        contextLayer = new Layer(ctx);
        userLayer = new Layer(ctx);
        chatLayer = new Layer(ctx);
        popupLayer = new Layer(ctx);

        // Insertion order is the stacking order; onEvent walks it backwards, so the layer added
        // last sees events first.
        layers.add(gravesLayer);
        layers.add(unitsLayer);
        layers.add(foregroundLayer);
        layers.add(contextLayer);
        layers.add(userLayer);
        layers.add(chatLayer);
        layers.add(popupLayer);

        for(Layer layer: layers) {
            all.add(layer);
        }
        userAndPopupLayer.add(userLayer);
        userAndPopupLayer.add(popupLayer);
        // The lower group holds graves and units, and the upper group holds the other five layers.
        firstLayer.add(gravesLayer);
        firstLayer.add(unitsLayer);
        secondLayer.add(foregroundLayer);
        secondLayer.add(contextLayer);
        secondLayer.add(userLayer);
        secondLayer.add(chatLayer);
        secondLayer.add(popupLayer);
    }

    @Override
    public SpriteModel getSpriteModel() {
        return null;
    }

    @Override
    public ArrayList<Playable> getContainedPlayables() {
        return showOnlyUserLayer ? userAndPopupLayer : all;
    }

    public ArrayList<Layer> getLayers() {
        return layers;
    }

    public Layer getUnitsLayer() {
        return unitsLayer;
    }

    public Layer getForegroundLayer() {
        return foregroundLayer;
    }

    public Layer getUserLayer() {
        return userLayer;
    }

    public Layer getContextLayer() {
        return contextLayer;
    }

    public Layer getPopupLayer() {
        return popupLayer;
    }

    public Layer getChatLayer() {
        return chatLayer;
    }

    @Override
    public boolean onEvent(Event event) {
        if (!showOnlyUserLayer) {
            // Searches from the popup layer downward; the first layer whose onEvent returns true
            // stops the search and claims the event.
            for (int i = layers.size() - 1; i >= 0; i--) {
                Layer layer = layers.get(i);
                // The graves layer is skipped, so it never receives events here.
                if (layer != gravesLayer) {
                    if (layer.onEvent(event)) {
                        return true;
                    }
                }
            }
            return false;
        } else {
            // While the popup layer holds anything, it alone gets the event; otherwise the user
            // layer handles it.
            return popupLayer.getContainedPlayables().size()>0 ? popupLayer.onEvent(event) : userLayer.onEvent(event);
        }
    }

    public void release() {
        for(Layer layer: layers) {
            layer.release();
        }

        // Only the layers list is emptied, so getLayers returns nothing afterwards, while the
        // layer fields and the all, firstLayer and secondLayer lists still point at the released
        // layers.
        layers.clear();
    }

    public Layer getGravesLayer() {
        return gravesLayer;
    }

    public void setShowOnlyUserLayer(boolean show) {
        showOnlyUserLayer = show;
    }

    public V2d getScreenSize() {
        return screenSize;
    }

    public void setScreenSize(V2d screenSize) {
        this.screenSize = screenSize;
    }

    public boolean isShowOnlyUserLayer() {
        return showOnlyUserLayer;
    }

    /**
     * In user-only mode the lower group is the empty list and the upper group shrinks to the user
     * and popup layers, so drawing code sees the same narrowing as event routing.
     */
    public ArrayList<Playable> getFirstLayer() {
        return showOnlyUserLayer ? empty : firstLayer;
    }

    public ArrayList<Playable> getSecondLayer() {
        return showOnlyUserLayer ? userAndPopupLayer : secondLayer;
    }
}
