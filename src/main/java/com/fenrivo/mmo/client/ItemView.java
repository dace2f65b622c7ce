package com.fenrivo.mmo.client;

import com.fenrivo.mmo.client.ui.Button;
import com.fenrivo.mmo.client.ui.FontType;
import com.fenrivo.mmo.client.ui.Icon;
import com.fenrivo.mmo.client.ui.Number;
import com.fenrivo.mmo.client.ui.TextLabel;
import com.fenrivo.mmo.client.view.model.SpriteModel;
import com.fenrivo.mmo.client.view.texture.TextAlign;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.common.GS;
import com.fenrivo.mmo.common.items.CommonItemParam;
import com.fenrivo.mmo.common.items.Item;
import com.fenrivo.mmo.common.util.ConstantV2d;
import com.fenrivo.mmo.common.util.V2d;
import com.fenrivo.mmo.common.util.V2f;

/**
 * One item slot on the screen: with a border, the frame is this view's sprite and the item image a
 * child icon; without one, the item image is the sprite. A stack shows its size (or its version),
 * and a price can be shown under it. A click is handed to the item container.
 */
public class ItemView extends Button {

    private final Item item;
    private Icon icon;
    private Number valueNumber;
    private Number priceNumber;
    private boolean border;

    public ItemView(GameContext ctx, Item item) {
        this(ctx, item, true);
    }

    public ItemView(GameContext ctx, Item item, boolean border) {
        this(ctx, item, border ? new TextureInfo(CommonPack.ITEM_FRAME, 0) : null);
    }

    /**
     * frame is the border's texture, or null for none.
     */
    public ItemView(GameContext ctx, Item item, TextureInfo frame) {
        super(ctx, new SpriteModel(frame != null ? frame : getItemTexture(ctx, item), ConstantV2d.V0, true));
        this.item = item;
        if (frame != null) {
            border = true;
            icon = new Icon(ctx, getItemTexture(ctx, item));
            playables.add(icon);
        }
        updateValue();
    }

    /**
     * Entity items show the entity; an icon starting with a digit is a frame of the "items"
     * texture, any other names its own "items/" texture.
     */
    private static TextureInfo getItemTexture(GameContext ctx, Item item) {
        if (item.isEntity()) {
            return ctx.getEntityViewMaker().getTexture(item.getCoreId());
        }
        if (!item.getIcon().isEmpty() && Character.isDigit(item.getIcon().charAt(0))) {
            return new TextureInfo(TexturePack.getTexture("items"), Integer.parseInt(item.getIcon()));
        }
        return new TextureInfo(TexturePack.getTexture("items/" + item.getIcon()));
    }

    /**
     * A stack id ends with two digits of version and two of size. The size shows unless
     * DISPLAY_VALUE is 2, which shows the version instead.
     */
    private void updateValue() {
        if (item.getId() < 2000000000) {
            return;
        }
        boolean version = item.hasParam(CommonItemParam.DISPLAY_VALUE) && item.getParam(CommonItemParam.DISPLAY_VALUE) == 2;
        int value = version ? item.getId() / 100 % 100 : item.getId() % 100;
        if (value > 0) {
            displayValue(value);
        }
    }

    public Item getItem() {
        return item;
    }

    public void setItemContainer(ItemsContainer container) {
        setOnClickListener(() -> {
            container.itemClicked(this);
            return true;
        });
    }

    public void setPosition(V2f position) {
        spriteModel.setPosition(position);
    }

    /**
     * The value number is rebuilt at the new size.
     */
    public void resize(V2d size) {
        spriteModel.setRequestedSize(size);
        if (icon != null) {
            icon.getSpriteModel().setRequestedSize(size);
        }
        updateValue();
    }

    /**
     * As SpriteModel.scale: a negative scale is the size in pixels of the longer side.
     */
    public void scale(int scale) {
        spriteModel.scale(scale);
        if (icon != null) {
            icon.getSpriteModel().scale(scale);
        }
    }

    public void addBorder(TextureInfo textureInfo) {
        border = true;
        icon = new Icon(ctx, textureInfo);
        // Matches the current sprite size, since a border can be added after resize.
        icon.getSpriteModel().setRequestedSize(spriteModel.getRequestedSize());
        playables.add(icon);
    }

    /**
     * Drops every child: border, labels and the numbers. Only the value number is rebuilt.
     */
    public void removeBorder() {
        playables.clear();
        icon = null;
        priceNumber = null;
        border = false;
        updateValue();
    }

    public void addLabel(TextLabel label) {
        border = false;
        playables.add(label);
    }

    /**
     * The shown price is shortened (12345 shows "12k").
     */
    public void setPrice(int price) {
        playables.remove(priceNumber);
        int size = spriteModel.getRequestedSize().getX();
        priceNumber = createNumber(price, true, -size / (GS.isOmega() ? 2.8 : 3));
        playables.add(priceNumber);
    }

    /**
     * Replaces any earlier value number.
     */
    public void displayValue(int value) {
        playables.remove(valueNumber);
        int size = spriteModel.getRequestedSize().getX();
        valueNumber = createNumber(value, false, size / (GS.isOmega() ? 2.8 : 3));
        playables.add(valueNumber);
    }

    /**
     * At 96 px the number sits at (0, y) with font 32; in Omega it is left-aligned at x -size/2.7
     * with font size/4.2.
     */
    private Number createNumber(int value, boolean shorten, double y) {
        int size = spriteModel.getRequestedSize().getX();
        V2d pos = new V2d(GS.isOmega() ? -size / 2.7 : 0, y);
        return new Number(ctx, pos, value, GS.isOmega() ? FontType.OMEGA_BOLD : FontType.BLACK,
                (int) (size / (GS.isOmega() ? 4.2 : 3)), GS.isOmega() ? TextAlign.LEFT : TextAlign.CENTER, shorten, "");
    }

    @Override
    public boolean drawParentFirst() {
        return !GS.isOmega() || priceNumber != null || !border;
    }
}
