package com.fenrivo.mmo.client;

import com.fenrivo.mmo.client.ui.CountButton;
import com.fenrivo.mmo.client.ui.Icon;
import com.fenrivo.mmo.client.view.model.Playable;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.common.items.Item;
import com.fenrivo.mmo.common.network.ItemAction;
import com.fenrivo.mmo.common.network.MMONetwork;
import com.fenrivo.mmo.common.util.ConstantV2d;
import com.fenrivo.mmo.common.util.V2d;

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
        ArrayList<Integer> ids = new ArrayList<>();
        for (int itemId : toolboxItems) {
            if (!ids.contains(itemId)) {
                ids.add(itemId);
            }
        }
        if (slot >= 0 && slot < ids.size()) {
            CountButton button = toolboxButtons.get(ids.get(slot));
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

    /**
     * Gives each item a button at the next position from slotPos on (a repeated id counts on its
     * button instead) and returns the next free position; items past the last get none.
     */
    protected int addItemButtons(ArrayList<V2d> positions, int slotPos) {
        for (int itemId : toolboxItems) {
            CountButton existing = toolboxButtons.get(itemId);
            if (existing != null) {
                existing.setCount(existing.getCount() + 1);
            } else if (slotPos < positions.size()) {
                final Item item = itemManager.createItemById(itemId);
                final CountButton button = new CountButton(ctx, new TextureInfo(CommonPack.CONTEXT_BUTTONS, 0), positions.get(slotPos++));
                button.add(new Icon(ctx, new ItemView(ctx, item, false).getSpriteModel().getTextureInfo(), ConstantV2d.V0,
                        UIHelper.getScaledIconSize(0.8), false));
                button.setSize(UIHelper.getIconSize());
                button.setOnClickListener(() -> {
                    useItem(item, button);
                    return true;
                });
                addButton(itemId, button);
            }
        }
        return slotPos;
    }

    /**
     * Skill buttons are keyed by 100000 plus the skill id, apart from the item ids.
     */
    protected void addButton(int key, CountButton button) {
        toolboxButtons.put(key, button);
        ctx.getLayerManager().getHudLayer().addPlayable(button);
    }

    /**
     * The server finds the item in the backpack by its id.
     */
    protected void useItem(Item item, CountButton button) {
        entityViewListener.sendPacket(new MMONetwork.PacketItemAction(ItemAction.USE.ordinal(), item.getId(), -1, 1));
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
