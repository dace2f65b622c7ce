/*
 * Builds a clickable tile for one item. The constructor picks the item's texture, either a frame
 * on a numbered item sheet or an entity texture for ids in the entity range. It then either wraps
 * that texture in a frame drawn as a child icon or uses it as the tile sprite itself, and adds a
 * badge icon for ids above 10000 below the entity range. Value and price numbers are child
 * playables that are removed and recreated as the tile is resized or repriced. A click inside the
 * tile's bounds plays a sound, vibrates and passes the tile to its container if one was set.
 */
package com.pelnonor.commons;

import com.pelnonor.logic.Item;
import com.pelnonor.logic.ItemParam;
import com.pelnonor.logic.ItemType;
import com.pelnonor.logic.LogicGS;
import com.solsadex.game.GameContext;
import com.solsadex.game.TexturePack;
import com.solsadex.game.effects.StandardSoundDefinitions;
import com.solsadex.game.event.Event;
import com.solsadex.game.event.UIEvent;
import com.solsadex.game.model.Playable;
import com.solsadex.game.model.ui.FontType;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.TextLabel;
import com.solsadex.game.util.Calculator;
import com.fenrivo.mmo.common.util.V2d;
import com.solsadex.game.view.model.SpriteModel;
import com.fenrivo.mmo.client.view.texture.TextAlign;
import com.solsadex.game.view.texture.TextureInfo;

public class ItemView extends Playable implements Comparable<ItemView> {

    private Item item;

    private ItemsContainer container;

    private com.solsadex.game.model.ui.Number number, valueNumber;

    private int fullPrice;

    private Icon icon, superIcon;

    private boolean border;

    public ItemView(GameContext gameContext, Item item) {
        this(gameContext, item, true);
    }

    public ItemView(GameContext gameContext, Item item, boolean border) {
        super(gameContext);
        this.item = item;

        this.border = border;

        V2d itemSize;
        if (LogicGS.isAlphaOrOmega()) {
            itemSize = V2d.V64;
        } else {
            itemSize = V2d.V96;
        }
        // Sheets are treated as 1024 pixels wide. So 64-pixel items give 16 per row and 256 per
        // sheet, and 96-pixel items give 10 per row and 100 per sheet.
        int itemsInRow = (int) Math.floor(1024 / itemSize.getX());
        int itemsInSet = itemsInRow * itemsInRow;
        // Sheets are numbered from 1. With 100 items per sheet, texture position 250 gives set 3
        // and position 50 within that sheet.
        int set = (int) Math.floor(item.getTexturePosition() / itemsInSet) + 1;
        int pos = item.getTexturePosition() - (set - 1) * itemsInSet;
        TextureInfo textureInfo;
        // Items in the entity id range reuse the texture of the entity given by their core id
        // instead of an item sheet.
        if (item.getId() >= LogicGS.ENTITY_ITEMS_START && item.getId() < LogicGS.ENTITY_ITEMS_END) {
            int entityId = item.getCoreId();
            textureInfo = gameContext.getEntityViewMaker().getTexture(entityId);
        } else {
            TexturePack texture = TexturePack.getTexture("items/" + set, itemSize,
                    item.getColorMatrix());
            textureInfo = new TextureInfo(texture, pos);
        }
        // With a border, the sprite model becomes the frame and the item texture becomes a child
        // icon. Without one, the item texture is the sprite itself and icon stays null.
        if (border) {
            if (item.getType() == ItemType.EMPTY && LogicGS.isAlphaOrOmega()) {
                spriteModel = new SpriteModel(new TextureInfo(RpgPack.FRAMES, 5), V2d.V0, true);
            } else {
                spriteModel = new SpriteModel(new TextureInfo(RpgPack.ITEM_FRAME, 0), V2d.V0, true);
            }
            spriteModel.setShiftable(false);
            icon = new Icon(ctx, textureInfo, V2d.V0, false);
            playables.add(icon);
        } else {
            spriteModel = new SpriteModel(textureInfo, V2d.V0, true);
            spriteModel.setShiftable(false);
        }
        // Ids from 10001 up to the entity range get an overlay: frame 0 for ids below 20000, frame
        // 1 from 20000 on.
        if (item.getId() > 10000 && item.getId() < LogicGS.ENTITY_ITEMS_START) {//super
            superIcon = new Icon(ctx,
                    new TextureInfo(RpgPack.SUPER_ITEMS, item.getId() < 20000 ? 0 : 1), V2d.V0, false);
            playables.add(superIcon);
        }
        // Runs last because displayValue reads the sprite model's requested size.
        updateValue();
    }

    /**
     * Value1 shows for ids at or above ENTITY_ITEMS_END when it is positive and DISPLAY_VALUE is
     * absent or 1. Value2 shows only when that param is 2 and value2 is positive, so the two
     * branches never both run.
     */
    private void updateValue() {
        if ((item.getId() >= LogicGS.ENTITY_ITEMS_END && item.getValue1() > 0) && (!item.hasParam(ItemParam.DISPLAY_VALUE) || item.getParam(ItemParam.DISPLAY_VALUE) == 1)) {
            displayValue(item.getValue1());
        }
        if (item.getValue2() > 0 && item.hasParam(ItemParam.DISPLAY_VALUE) && item.getParam(ItemParam.DISPLAY_VALUE) == 2) {
            displayValue(item.getValue2());
        }
    }

    /**
     * The new icon copies the tile's current requested size, so it matches a tile that was already
     * resized. updateValue then rebuilds the value number.
     */
    public void addBorder(TextureInfo textureInfo) {
        border = true;
        icon = new Icon(ctx, textureInfo, V2d.V0, false);
        icon.getSpriteModel().setRequestedSize(spriteModel.getRequestedSize());
        playables.add(icon);
        updateValue();
    }

    /**
     * Clearing the border flag makes drawParentFirst return true for this tile.
     */
    public void addLabel(TextLabel label) {
        border = false;
        playables.add(label);
    }

    /**
     * Clearing playables drops the item icon, badge, value number and price number; updateValue
     * re-adds only the value number. The icon, superIcon and number fields keep their references.
     */
    public void removeBorder() {
        playables.clear();
        border = false;
        updateValue();
    }

    /**
     * Only the value number is rebuilt to the new size; the price number keeps the size it was
     * created with.
     */
    public void resize(V2d size) {
        getSpriteModel().setRequestedSize(size);
        if (icon != null) {
            icon.getSpriteModel().setRequestedSize(size);
        }
        if (superIcon != null) {
            superIcon.getSpriteModel().setRequestedSize(size);
        }
        updateValue();
    }

    public void setItemContainer(ItemsContainer container) {
        this.container = container;
    }

    public void setPosition(V2d position) {
        spriteModel.setPosition(position);
    }

    @Override
    public boolean onEvent(Event event) {
        boolean accept = false;
        // Accepts event type 0 whose position lies inside the rectangle given by the sprite's
        // position and requested size. The cast assumes events of that type are UIEvents.
        if (event.getEventType() == 0
                && Calculator.contains(spriteModel.getPosition(),
                        getSpriteModel().getRequestedSize(), ((UIEvent) event).getPosition())) {
            if (container != null) {
                ctx.getEffectsManager().playSound(StandardSoundDefinitions.CLICK);
                ctx.getEffectsManager().vibrate(20);
                container.itemClicked(this);
            }
            // A tile with no container still returns true, but plays no sound and makes no
            // callback.
            accept = true;
        }
        return accept;
    }

    @Override
    public boolean drawParentFirst() {
        // Returns false only in alpha/omega mode, for a bordered tile on which no price number has
        // been created.
        return !LogicGS.isAlphaOrOmega() || number != null || !border;
    }

    public void displayValue(int value) {
        if (valueNumber != null) {
            playables.remove(valueNumber);
        }
        // The offset and font scale with the tile width. For a 96-pixel tile outside alpha/omega
        // mode, the value sits at (0, 32) in a size-32 centred font.
        int size = spriteModel.getRequestedSize().getX();
        V2d pos;
        if (LogicGS.isAlphaOrOmega()) {
            pos = new V2d((int) (-size / 2.7), size / 2.8);
        } else {
            pos = new V2d(0, size / 3);
        }
        valueNumber = new com.solsadex.game.model.ui.Number(ctx, pos, value,
                LogicGS.isAlphaOrOmega()?FontType.OMEGA_YELLOW_BOLD:FontType.BLACK,
                (int) (size / (LogicGS.isAlphaOrOmega() ? 4.2 : 3)),
                LogicGS.isAlphaOrOmega()?TextAlign.LEFT:TextAlign.CENTER);
        playables.add(valueNumber);
    }

    /**
     * fullPrice keeps the exact amount for getPrice, while the displayed number is shortened:
     * 15000 shows as 15 with 'k', 2500000 as 2 with 'm', and 9999 or less as is.
     */
    public void setPrice(int price) {
        fullPrice = price;
        Character specialCharacter = null;
        if (price > 9999) {
            price = price / 1000;
            if (price > 999) {
                price = price / 1000;
                specialCharacter = 'm';
            } else {
                specialCharacter = 'k';
            }
        }
        if (number != null) {
            playables.remove(number);
        }
        int size = spriteModel.getRequestedSize().getX();
        V2d pos;
        // Uses the same offsets as displayValue but with negated y, so the price sits opposite the
        // value.
        if (LogicGS.isAlphaOrOmega()) {
            pos = new V2d((int) (-size / 2.7), -size / 2.8);
        } else {
            pos = new V2d(0, -size / 3);
        }
        number = new com.solsadex.game.model.ui.Number(ctx, pos, price,
                LogicGS.isAlphaOrOmega()?FontType.OMEGA_BOLD:FontType.BLACK,
                (int) (size / (LogicGS.isAlphaOrOmega() ? 4.2 : 3)),
                LogicGS.isAlphaOrOmega()?TextAlign.LEFT:TextAlign.CENTER, 
                specialCharacter);
        playables.add(number);
    }

    public void removePrice() {
        // The number field is left set, so drawParentFirst still counts the tile as priced.
        playables.remove(number);
    }

    @Override
    public int compareTo(ItemView o) {
        // Orders tiles by ascending item id.
        return item.getId() - o.getItem().getId();
    }

    public Item getItem() {
        return item;
    }

    public int getPrice() {
        return fullPrice;
    }

}
