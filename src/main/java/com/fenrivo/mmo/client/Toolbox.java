package com.fenrivo.mmo.client;

import com.fenrivo.mmo.client.ui.CountButton;
import com.fenrivo.mmo.client.view.model.Playable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base of the toolbars holding the items (and skills) the hero can use at a tap. The skill hooks
 * do nothing here, so toolbars with skills override them. show lays the buttons out on the hud.
 */
public abstract class Toolbox extends Playable {

    protected final ClientItemManager itemManager;
    protected final EntityViewListener entityViewListener;
    protected final HashMap<Integer, CountButton> toolboxButtons = new HashMap<>();
    protected final ArrayList<Integer> toolboxItems = new ArrayList<>();
    protected boolean visible = true;

    public Toolbox(GameContext ctx, ClientItemManager itemManager, EntityViewListener entityViewListener) {
        super(ctx);
        this.itemManager = itemManager;
        this.entityViewListener = entityViewListener;
    }

    /**
     * Only forgets the items. Buttons stay on the hud until close() runs.
     */
    public void clear() {
        toolboxItems.clear();
    }

    /**
     * Takes every button off the hud before dropping them.
     */
    public void close() {
        for (CountButton button : toolboxButtons.values()) {
            ctx.getLayerManager().getHudLayer().remove(button);
        }
        toolboxButtons.clear();
    }

    public abstract void show();

    /**
     * A hidden toolbox (while editing the map) keeps its items and shows them again when visible.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
        if (visible) {
            show();
        } else {
            close();
        }
    }

    /**
     * Uses the item in the given slot, as a tap on its button would (keys 1 to 9).
     */
    public void activate(int slot) {
        if (slot >= 0 && slot < toolboxItems.size()) {
            CountButton button = toolboxButtons.get(toolboxItems.get(slot));
            if (button != null) {
                button.click();
            }
        }
    }

    /**
     * The same id may be added more than once.
     */
    public void addItem(int itemId) {
        toolboxItems.add(itemId);
        show();
    }

    /**
     * Drops the first equal id.
     */
    public void removeItem(int itemId) {
        toolboxItems.remove(Integer.valueOf(itemId));
        show();
    }

    public void updateSkills(ArrayList<Integer> skillIds) {
    }

    public void setSkillsReady() {
    }

    public void setUseSkill(int skillId) {
    }

    public void setCooldownSkill(int skillId, int ms) {
    }
}
