/*
 * Lays out dropped items as a grid of icons on the HUD layer, with a clear button shown while any
 * items exist. addItem puts each new item in the first free grid slot and schedules one
 * GRAVE_PACK_CLEAR event for it, and each such event removes the oldest item. Items taken by a
 * click or by clear raise manualRemoved, so the same number of pending events are swallowed
 * instead. Taking an item or pressing clear also sends a packet to the server. Slots come from
 * screenSize, the position offset and the icon size, and setScreenSize re-lays every item starting
 * from the first slot.
 */
package com.fenrivo.mmo.client;

import com.fenrivo.mmo.client.event.GameEvent;
import com.fenrivo.mmo.client.ui.Button;
import com.fenrivo.mmo.client.view.model.Playable;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.common.GS;
import com.fenrivo.mmo.common.event.Event;
import com.fenrivo.mmo.common.network.ItemAction;
import com.fenrivo.mmo.common.network.MMONetwork;
import com.fenrivo.mmo.common.util.ConstantV2d;
import com.fenrivo.mmo.common.util.V2d;

import java.util.ArrayList;

public class Gravepack extends Playable implements ItemsContainer {
    protected final GameContext ctx;
    protected final ClientItemManager itemManager;
    /**
     * Bounds both the free-slot scan in addItem and the relayout in setScreenSize.
     */
    private final int gravepackCapacity = 30;
    private final ArrayList<ItemView> items = new ArrayList<>();
    private final EntityViewListener entityViewListener;
    private final Button clearButton;
    private V2d position = ConstantV2d.V0;
    /**
     * Grid cursor that getItemPosition advances; callers reset it to 0 before walking the slots.
     */
    private int row;
    private int col;
    private boolean visible = true;
    /**
     * Counts items removed by click or clear whose scheduled clear events are still pending; each
     * such event decrements this count instead of removing an item.
     */
    private int manualRemoved = 0;

    private V2d screenSize = ConstantV2d.V0;

    public Gravepack(GameContext ctx, EntityViewListener entityViewListener, ClientItemManager itemManager) {
        super(ctx);
        this.ctx = ctx;
        row = col = 0;
        this.entityViewListener = entityViewListener;

        this.itemManager = itemManager;
        clearButton = new Button(this.ctx,
                GS.isOmega() ? new TextureInfo(CommonPack.FRAMES, 8)
                        : new TextureInfo(CommonPack.UI_CONTROLLS, 14));
        // clear empties the grid locally and removeAll asks the server to clear;
        // updateClearButtonPos then takes the button off the HUD, if visible, because the list is
        // now empty.
        clearButton.setOnClickListener(() -> {
            clear();
            removeAll();
            updateClearButtonPos();
            return true;
        });
    }

    public void setScreenSize(V2d screenSize) {
        this.screenSize = screenSize;
        row = col = 0;

        clearButton.setSize(GS.isOmega() ? getIconSize() : UIHelper.getScaledIconSize(0.7));

        for (int i = 0; i < items.size() && i < gravepackCapacity; i++) {
            ItemView itemView = items.get(i);
            itemView.resize(getIconSize());
            itemView.setPosition(getItemPosition());
        }
        updateClearButtonPos();

    }

    private void updateClearButtonPos() {
        if (!visible) {
            return;
        }
        boolean portrait = screenSize.getX() < screenSize.getY();
        // Shown only while items exist; the MMORTS variant positions the button but never adds it,
        // and the contains check stops repeated calls from adding it twice.
        if (items.size() > 0) {
            int scaledIconSize = getIconSize().getX();
            if (GS.isOmega()) {
                clearButton.setPosition(new V2d(screenSize.getX() - (portrait ? 2.5 : 3.5) * scaledIconSize
                        - UIHelper.getRightMargin(), screenSize.getY() - 0.5 * scaledIconSize - position.getY()));
            } else {
                clearButton.setPosition(new V2d((int) (scaledIconSize * 1.16),
                        screenSize.getY() - 2.21 * scaledIconSize - UIHelper.getTopMargin()));
            }
            if (!GS.isMMORTS() && !ctx.getLayerManager().getHudLayer().getContainedPlayables()
                    .contains(clearButton)) {
                ctx.getLayerManager().getHudLayer().addPlayable(clearButton);
            }
        } else {
            ctx.getLayerManager().getHudLayer().remove(clearButton);
        }
    }

    public void addItem(int itemId) {
        addItem(new ItemView(ctx, itemManager.createItemById(itemId)));
    }

    private V2d getIconSize() {
        return UIHelper.getIconSize();
    }

    protected void addItem(ItemView itemView) {
        if (visible) {
            ctx.getLayerManager().getHudLayer().addPlayable(itemView);
        }

        itemView.resize(getIconSize());
        row = col = 0;
        // Walks the slots in order and takes the first whose integer position no existing item
        // has, so gaps left by removals get refilled; if all 30 slots are occupied, the new item
        // keeps whatever position it already had.
        for (int i = 0; i < gravepackCapacity; i++) {
            V2d p0 = getItemPosition();
            boolean p0ok = true;
            for (ItemView itemView1 : items) {
                if (itemView1.getSpriteModel().getPosition().toV2d().equals(p0)) {
                    p0ok = false;
                    break;
                }
            }
            if (p0ok) {
                itemView.setPosition(p0);
                break;
            }
        }

        itemView.setItemContainer(this);
        this.items.add(itemView);
        // Schedules one clear event per item, each firing after DROP_ITEM_TIME.
        ctx.getTaskExecutor().addTask(this, GameEvent.gravePackClearEvent, ClientGS.settings.DROP_ITEM_TIME);
        updateClearButtonPos();
    }

    /**
     * Returns the slot at the cursor and then advances the cursor. Omega fills from the right
     * edge, 2 columns in portrait or 3 in landscape. Otherwise a row wraps once x passes the width
     * minus about 3.44 icons: with icon 50 on width 400, slots run from x 25 to 275, six per row.
     * Each row's y is one icon smaller than the row before.
     */
    private V2d getItemPosition() {
        int scaledIconSize = getIconSize().getX();
        if (GS.isMMORTS()) {
            // Integer truncation: 50 becomes 55 and 45 becomes 49.
            scaledIconSize *= 1.1;
        }
        boolean portrait = screenSize.getX() < screenSize.getY();
        V2d p0;
        if (GS.isOmega()) {
            p0 = new V2d((int) (screenSize.getX() - (portrait ? 1.5 : 2.5) * scaledIconSize)
                    + col * scaledIconSize - UIHelper.getRightMargin(),
                    screenSize.getY() - scaledIconSize / 2 - row * scaledIconSize - position.getY());
        } else {
            p0 = new V2d(position.getX() + scaledIconSize / 2 + col * scaledIconSize,
                    screenSize.getY() - scaledIconSize / 2 - row * scaledIconSize - position.getY());

        }
        col++;
        if (GS.isOmega()) {
            if (col == (portrait ? 2 : 3)) {
                col = 0;
                row++;
            }
        } else {
            if (p0.getX() > screenSize.getX() - scaledIconSize * 3 - scaledIconSize / 2.25) {
                col = 0;
                row++;
            }
        }
        return p0;
    }

    @Override
    public boolean onEvent(Event event) {
        if (event.getEventType() == GameEvent.GRAVE_PACK_CLEAR) {
            // This event belongs to an item already removed by hand, so it is used up without
            // removing another item.
            if (manualRemoved > 0) {
                manualRemoved--;
                return true;
            }
            if (!items.isEmpty()) {
                ctx.getLayerManager().getHudLayer().remove(items.remove(0));
                refresh();
                updateClearButtonPos();
            }
            return true;
        }
        return false;
    }

    @Override
    public void itemClicked(ItemView view) {
        // The index is taken before removal because the TAKE packet reports the item's former
        // place in the list, with count 1.
        int index = items.indexOf(view);
        items.remove(view);
        ctx.getLayerManager().getHudLayer().remove(view);
        manualRemoved++;
        refresh();
        updateClearButtonPos();
        entityViewListener.sendPacket(
                new MMONetwork.PacketItemAction(ItemAction.TAKE.ordinal(), view.getItem().getId(), index, 1));
    }

    private void removeAll() {
        entityViewListener.sendPacket(new MMONetwork.PacketClearGravepack());
    }

    public void show() {
        for (ItemView itemView : items) {
            ctx.getLayerManager().getHudLayer().addPlayable(itemView);
        }
        visible = true;
        updateClearButtonPos();
    }

    public void close() {
        for (ItemView itemView : items) {
            ctx.getLayerManager().getHudLayer().remove(itemView);
        }
        ctx.getLayerManager().getHudLayer().remove(clearButton);
        visible = false;
    }

    /**
     * Only local; each removed item raises manualRemoved so that its pending clear event is
     * swallowed.
     */
    public void clear() {
        for (ItemView itemView : items) {
            ctx.getLayerManager().getHudLayer().remove(itemView);
            manualRemoved++;
        }
        items.clear();
    }

    public void setPosition(V2d newPosition) {
        this.position = newPosition;
        setScreenSize(ctx.getLayerManager().getScreenSize());
    }

    /**
     * Re-lays all items only when the newest item's sprite y is exactly 0; otherwise the remaining
     * items keep their slots.
     */
    private void refresh() {
        if (items.size() > 0) {
            if (items.get(items.size() - 1).getSpriteModel().getPosition().getY() == 0) {
                setScreenSize(ctx.getLayerManager().getScreenSize());
            }
        }
    }
}
