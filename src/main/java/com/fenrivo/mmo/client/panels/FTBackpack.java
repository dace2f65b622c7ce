/*
 * Client-side backpack and character tab. The constructor asks the server for backpack and
 * character data, and onReceivePacket caches each reply: backpack item ids, gold, attributes,
 * equipped item ids and stats. show lays out slot frames, equipped items, attribute icons, bars,
 * login text, gold and a page button, all scaled to the screen. Backpack items are paged one page
 * of slots at a time, and the static page survives across instances. Item actions go to the server
 * as packets, and only drop also changes local lists. Listeners are registered in show and removed
 * in hide, so replies reach this tab only between those calls.
 */
package com.fenrivo.mmo.client.panels;

import com.fenrivo.mmo.client.ClientGS;
import com.fenrivo.mmo.client.ClientHelper;
import com.fenrivo.mmo.client.ClientItemManager;
import com.fenrivo.mmo.client.CommonPack;
import com.fenrivo.mmo.client.EntityViewListener;
import com.fenrivo.mmo.client.FactorIcon;
import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.GoldCounter;
import com.fenrivo.mmo.client.Gravepack;
import com.fenrivo.mmo.client.ItemView;
import com.fenrivo.mmo.client.ItemsContainer;
import com.fenrivo.mmo.client.LevelPoints;
import com.fenrivo.mmo.client.PacketListener;
import com.fenrivo.mmo.client.TexturePack;
import com.fenrivo.mmo.client.UIWindowListener;
import com.fenrivo.mmo.client.ui.Button;
import com.fenrivo.mmo.client.ui.FontType;
import com.fenrivo.mmo.client.ui.Icon;
import com.fenrivo.mmo.client.ui.ProgressBar;
import com.fenrivo.mmo.client.ui.TextButton;
import com.fenrivo.mmo.client.view.model.Playable;
import com.fenrivo.mmo.client.view.texture.TextAlign;
import com.fenrivo.mmo.client.view.texture.TextInfo;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.client.windows.ItemDescription;
import com.fenrivo.mmo.common.items.CommonItemParam;
import com.fenrivo.mmo.common.items.Item;
import com.fenrivo.mmo.common.network.ItemAction;
import com.fenrivo.mmo.common.network.MMONetwork;
import com.fenrivo.mmo.common.network.RequestType;
import com.fenrivo.mmo.common.util.L;
import com.fenrivo.mmo.common.util.V2d;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class FTBackpack extends TabContent implements ItemsContainer, LevelPoints, PacketListener {

    private final ArrayList<FactorIcon> factorIcons = new ArrayList<>();
    /**
     * Views for the current page only, indexed by slot within the page; the array length is one
     * page, not the total capacity.
     */
    private final ItemView[] items = new ItemView[ClientGS.settings.BACKPACK_CAPACITY];
    /**
     * Frame icons filled by show; their sprite positions are where addItem places item views, so
     * show must run before any addItem.
     */
    private final Playable[] slots = new Playable[ClientGS.settings.BACKPACK_CAPACITY];

    private final GameContext ctx;
    private final ClientItemManager itemManager;
    private final UIWindowListener uiWindowListener;
    private final EntityViewListener entityViewListener;
    private final Gravepack gravepack;
    private final String login;

    private TextButton pageButton;
    /**
     * Static, so it is shared by every instance and kept between hide and show; show resets it to
     * 0 when it no longer fits the capacity.
     */
    private static int page;

    // backpack
    private ArrayList<Integer> backpackItems = new ArrayList<>();

    /**
     * Equipped item ids indexed by layout position 0 to 8, where -1 marks an empty position; the
     * whole list is replaced by each PacketPlayerItems.
     */
    private ArrayList<Integer> unitItems = new ArrayList<>();
    /**
     * Attribute values by index; a negative value hides that icon, and only four screen positions
     * exist for them.
     */
    private ArrayList<Integer> attributes = new ArrayList<>();
    /**
     * Filled from PacketPlayerStats entries 0 to 5 in this order.
     */
    private int level, life, maxLife, xp, xpLevel, levelPoints;
    /**
     * Total backpack slots, read once at construction; together with BACKPACK_CAPACITY it sets the
     * page count.
     */
    private final int capacity;
    private long gold;
    private ItemView currentItemView;
    /**
     * Set while a PacketCheckItem is pending; itemClicked ignores clicks until PacketItemValid
     * clears it.
     */
    private boolean waitingForItemPacket;

    public FTBackpack(GameContext ctx, ClientItemManager itemManager, UIWindowListener uiWindowListener, EntityViewListener entityViewListener, Gravepack gravepack, String login) {
        super(ctx);
        this.ctx = ctx;
        this.itemManager = itemManager;
        this.uiWindowListener = uiWindowListener;
        this.entityViewListener = entityViewListener;
        this.gravepack = gravepack;
        this.login = login;
        this.capacity = entityViewListener.getCapacity();
        // The request is sent at construction, while the packet listeners are registered only in
        // show.
        entityViewListener.sendPacket(new MMONetwork.PacketRequestInfo(RequestType.GET_BACKPACK_AND_CHARACTER.ordinal()));
    }

    @Override
    public void onReceivePacket(Object object) {
        if (object instanceof MMONetwork.PacketItemValid) {
            // Cleared before any check, so clicks resume even when the packet is too short or no
            // item is pending.
            waitingForItemPacket = false;
            MMONetwork.PacketItemValid packet = (MMONetwork.PacketItemValid) object;
            if (currentItemView == null) return;
            // Expects at least three flags, in the order use, drop, equip.
            if (packet.valid.size() < 3) return;
            boolean canUse = packet.valid.get(0);
            boolean canDrop = packet.valid.get(1);
            boolean canEquip = packet.valid.get(2);
            openItem(currentItemView, canUse, canDrop, canEquip);
        } else if (object instanceof MMONetwork.PacketRefreshBackpackItemsV2) {
            MMONetwork.PacketRefreshBackpackItemsV2 packetRefreshBackpackItems = (MMONetwork.PacketRefreshBackpackItemsV2) object;
            // The packet's list replaces the whole backpack; when the tab is hidden, the next show
            // builds from it instead.
            backpackItems = packetRefreshBackpackItems.items;
            gold = packetRefreshBackpackItems.gold;
            if (isVisible()) refresh();
        } else if (object instanceof MMONetwork.PacketPlayerAttributes) {
            attributes = ((MMONetwork.PacketPlayerAttributes) object).attributes;
            if (isVisible()) refresh();
        } else if (object instanceof MMONetwork.PacketPlayerItems) {
            unitItems = ((MMONetwork.PacketPlayerItems) object).items;
            if (isVisible()) refresh();
        } else if (object instanceof MMONetwork.PacketPlayerStats) {
            MMONetwork.PacketPlayerStats packetPlayerStats = (MMONetwork.PacketPlayerStats) object;
            // A stats list shorter than six leaves the old values, but refresh still runs.
            if (packetPlayerStats.stats.size() >= 6) {
                level = packetPlayerStats.stats.get(0);
                life = packetPlayerStats.stats.get(1);
                maxLife = packetPlayerStats.stats.get(2);
                xp = packetPlayerStats.stats.get(3);
                xpLevel = packetPlayerStats.stats.get(4);
                levelPoints = packetPlayerStats.stats.get(5);
            }
            if (isVisible()) refresh();
        }
    }

    /**
     * Offset from the character figure's centre for equipped layout index 0 to 8, with a null
     * return for any other index, which show skips. With slotSize 100, index 2 gives (0, 150) and
     * index 5 gives (0, -150).
     */
    public static V2d setUnitItemPosition(int layoutIdx, int slotSize) {
        switch (layoutIdx) {
            case 0:
                return new V2d(-slotSize, (int) (slotSize * 0.5));
            case 1:
                return new V2d(slotSize, (int) (slotSize * 0.5));
            case 2:
                return new V2d(0, (int) (slotSize * 1.5));
            case 3:
                return new V2d(0, (int) (slotSize * 0.5));
            case 4:
                return new V2d(slotSize, (int) (slotSize * 1.5));
            case 5:
                return new V2d(0, (int) (slotSize * (-1.5)));
            case 6:
                return new V2d(slotSize, (int) (slotSize * (-0.5)));
            case 7:
                return new V2d(-slotSize, (int) (slotSize * (-0.5)));
            case 8:
                return new V2d(0, (int) (slotSize * (-0.5)));
        }
        return null;
    }

    /**
     * Static and set by show; addItem also uses it when paging, so item views take the size from
     * the last layout.
     */
    private static int slotSize;

    @Override
    public void show(int x, int y) {
        super.show(x, y);
        entityViewListener.registerPacketListener(MMONetwork.PacketRefreshBackpackItemsV2.class, this);
        entityViewListener.registerPacketListener(MMONetwork.PacketPlayerAttributes.class, this);
        entityViewListener.registerPacketListener(MMONetwork.PacketPlayerItems.class, this);
        entityViewListener.registerPacketListener(MMONetwork.PacketPlayerStats.class, this);
        entityViewListener.registerPacketListener(MMONetwork.PacketItemValid.class, this);
        // Rounded up, e.g. capacity 50 with 20 per page gives 3 pages, so a stored page of 3
        // or more falls back to 0.
        int pageCount = (int) Math.ceil(((float) capacity) / ClientGS.settings.BACKPACK_CAPACITY);
        if (page >= pageCount) page = 0;
        final int left, top;
        ArrayList<V2d> positions = new ArrayList<>();

        // The height is reduced by y so the layout fits the area below the tab's top offset.
        final V2d windowSize = new V2d(ctx.getLayerManager().getScreenSize());
        windowSize.setY(windowSize.getY()-y);
        uiWindowListener.onWindowOpened();

        final V2d windowCenter = V2d.div(windowSize, 2);

        add(new Icon(ctx, new TextureInfo(CommonPack.BACKPACK, 0), windowCenter, windowSize, false));

        // compute coord and size
        V2d position;
        // A screen taller than wide uses the vertical layout.
        boolean vertical = windowSize.getX() < windowSize.getY();
        if (vertical) {
            // vertical
            slotSize = windowSize.getX() / 5;

            // The vertical grid needs 5 columns and 8.1 rows, so slotSize is the smaller fit. For
            // 500x1000, 500/5 = 100 and 1000/8.1 ≈ 123, so slotSize is 100, left is 0 and top is
            // (1000 - 810)/2 = 95.
            if (windowSize.getY() / 8.1 < slotSize) {
                slotSize = (int) (windowSize.getY() / 8.1);
            }

            left = (windowSize.getX() - slotSize * 5) / 2;
            top = (int) ((windowSize.getY() - slotSize * 8.1) / 2);

            // In the vertical layout the figure centre sits 3.5 columns right and 6.1 rows down,
            // below the slot grid.
            position = new V2d(left + slotSize / 2 + slotSize * 3, (int) (top + slotSize * 0.1 + slotSize * 6));
        } else {
            // horizontal
            slotSize = (int) (windowSize.getY() / 5.1);

            // The horizontal layout needs 8.2 columns and 5.1 rows. For 1000x500, 500/5.1 gives
            // 98, which is below 1000/8.2 ≈ 121, so left is (1000 - 784)/2 = 108 and top truncates
            // 0.2 to 0.
            if (windowSize.getX() / 8.2 < slotSize) {
                slotSize = (int) (windowSize.getX() / 8.2);
            }

            left = (windowSize.getX() - slotSize * 8) / 2;
            top = (int) (windowSize.getY() - (slotSize * 5.1)) / 2;

            // Here the figure centre is 1.5 columns right and 3 rows down, on the left of the
            // grid.
            position = new V2d(left + (int) (slotSize * 1.5), top + slotSize * 3);
        }
        // The figure spans 3 by 4 slots in both layouts.
        V2d size = new V2d(slotSize * 3, slotSize * 4);

        // The female texture is used only when a hero exists and isWoman is true.
        CommonPack p = entityViewListener.getHero()!= null && entityViewListener.getHero().isWoman()?CommonPack.WOMAN_CHARACTER_ITEMS:CommonPack.MAN_CHARACTER_ITEMS;
        Icon ic = new Icon(ctx, new TextureInfo(p, 0), position, false);
        ic.getSpriteModel().setRequestedSize(size);
        add(ic);

        // slots
        int idx = 0;
        // Builds 4 rows of 5 columns, so show fills 20 slots; slot 0 to 4 lie in the row with j =
        // 3.
        for (int j = 3; j >= 0; j--) {
            for (int i = 0; i < 5; i++) {
                final V2d pos;
                if (vertical) {
                    // The vertical grid starts at the top of the area above the figure, while the
                    // horizontal grid starts 3 columns right and 1.5 rows down, beside the figure.
                    pos = new V2d(left + slotSize / 2 + slotSize * i, top + slotSize / 2 + slotSize * j);
                } else {
                    pos = new V2d(left + slotSize * 3 + slotSize / 2 + slotSize * i, (int) (top + slotSize * 1.5 + slotSize * j));
                }
                Icon icon = new Icon(ctx, new TextureInfo(CommonPack.ITEM_FRAME, 0), pos, false);
                icon.getSpriteModel().setRequestedSize(new V2d(slotSize));
                add(icon);
                slots[idx++] = icon;
            }
        }

        // page button
        V2d pos = V2d.add(position, new V2d(slotSize, (int) (slotSize * -1.5)));
        // This local page shadows the static field, so the click handler below refers to
        // FTBackpack.page.
        TextButton page = new TextButton(ctx, new TextureInfo(CommonPack.PAGE_BUTTONS, 0), new TextInfo("", slotSize / 4, -1));
        page.setPosition(pos);
        page.setSize(new V2d((int) (slotSize * 0.85)));

        // Kept so refreshItems can add, remove and relabel it on later page changes.
        pageButton = page;

        // Must run after the slot loop, since addItem takes each item's position from slots.
        refreshItems();

        // attribute positions
        final int facX, facY;
        if (vertical) {
            // Vertical positions form one column left of the figure, each half a slot higher than
            // the last; horizontal positions form a 2 by 2 block.
            facX = (int) (position.getX() - 3.2 * slotSize);
            facY = (int) (position.getY() + 1.15 * slotSize);
            positions.add(new V2d(facX, facY));
            positions.add(new V2d(facX, facY - slotSize / 2));
            positions.add(new V2d(facX, facY - slotSize));
            positions.add(new V2d(facX, (int) (facY - 1.5 * slotSize)));
        } else {
            facX = left + 3 * slotSize + slotSize / 2 - (slotSize / 7);
            facY = (int) (top + 0.7 * slotSize);
            positions.add(new V2d(facX, facY));
            positions.add(new V2d(facX, facY - slotSize / 2));
            positions.add(new V2d((int) (facX + 1.9 * slotSize), facY));
            positions.add(new V2d((int) (facX + 1.9 * slotSize), facY - slotSize / 2));
        }

        // attributes
        factorIcons.clear();
        final String names[] = {"armor", "damage", "dexterity", "mana"};
        // Both positions and names have four entries, so index i must stay below four.
        for (int i = 0; i < attributes.size(); i++) {
            V2d pos2 = positions.get(i);
            int factorValue = attributes.get(i);
            final int idx2 = i;
            FactorIcon icon = new FactorIcon(ctx, i, factorValue, slotSize, pos2, this);
            factorIcons.add(icon);
            // Hidden icons still go into factorIcons, so spendLevelPoint refreshes them too.
            if (factorValue >= 0) {
                add(icon);
            } else {
                icon.hide();
            }
            icon.setOnClickListener(() -> {
                ctx.getNotificationsManager().showNotification(names[idx2], ClientGS.NOTIFICATION_SHORT_TIME);
                return true;
            });
        }

        // progress bar
        V2d pos1, pos2;
        if (vertical) {
            pos1 = new V2d((int) (position.getX() - slotSize * 2.1), (int) (position.getY() - slotSize * 1.3));
            pos2 = new V2d((int) (position.getX() - slotSize * 2.1), (int) (position.getY() - slotSize * 1.8));
        } else {
            pos1 = new V2d(position.getX(), (int) (position.getY() - slotSize * 2.5));
            pos2 = new V2d(position.getX(), (int) (position.getY() - slotSize * 2.8));
        }
        ProgressBar hpBar = new ProgressBar(ctx, (int) (slotSize / 2.3), pos1, "bar");
        ProgressBar xpBar = new ProgressBar(ctx, (int) (slotSize / 2.3), pos2, "bar2");
        add(hpBar);
        add(xpBar);

        // motto
        final V2d infoPos;
        if (vertical) {
            infoPos = new V2d((int) (position.getX() - slotSize * 3.35), (int) (position.getY() + slotSize * 1.7));
        } else {
            infoPos = new V2d(position.getX(), (int) (position.getY() - slotSize * 2.17));
        }
        final TextButton motto;

        Button gearButton = new Button(ctx, new TextureInfo(TexturePack.getTexture("items"), 768 - 192));
        gearButton.setSize(new V2d(slotSize));
        // Placed one slot left of the figure and 1.5 slots below it in vertical, or above it in
        // horizontal.
        gearButton.setPosition(V2d.add(position, new V2d(-slotSize, (int) (slotSize * (vertical ? 1.5 : -1.5)))));
        add(gearButton);
        // Sends the "open purchases" text command to the server.
        gearButton.setOnClickListener(() -> {
            entityViewListener.sendPacket(new MMONetwork.PacketCommand("open purchases"));
            return true;
        });

        // In the vertical layout a line break goes before "(", splitting the login over two lines.
        String loginTxt = vertical ? login.replace("(", "\n(") : login;

        TextInfo textInfo = new TextInfo(loginTxt, (int) (slotSize * 0.21), -1);
        textInfo.setBorderColor(-16777216);
        if (vertical) {
            textInfo.setFont(FontType.BLACK.font);
        }

        // A text-only button over the NULL texture, used so the login text can take clicks.
        motto = new TextButton(ctx, new TextureInfo(CommonPack.NULL), textInfo);
        motto.setPosition(infoPos);
        if (vertical) {
            motto.getSpriteModel().setRequestedSize(new V2d((int) (slotSize * 1.5), (int) (slotSize / 1.6)));
        } else {
            motto.getSpriteModel().setRequestedSize(new V2d((int) (slotSize * 2.5), (int) (slotSize / 3.3)));
        }
        if (vertical) {
            textInfo.setAlign(TextAlign.LEFT);
        } else {
            textInfo.setAlign(TextAlign.CENTER);
            textInfo.setVCentered(true);
        }
        add(motto);
        // Clicking opens message input prefilled with "/motto ".
        motto.setOnClickListener(() -> {
            entityViewListener.openMessageInput("/motto ");
            return true;
        });

        // gold
        GoldCounter goldCounterField = new GoldCounter(ctx, gold, (int) (slotSize * (!vertical ? 0.8 : 0.6)), !vertical, FontType.BLACK);
        // Vertical puts gold left of the figure; horizontal puts it 3.9 slots right of the first
        // attribute column, on the same row.
        if (vertical)
            goldCounterField.setPosition(new V2d((int) (position.getX() - slotSize * 3.1), (int) (position.getY() - slotSize * 0.8)));
        else
            goldCounterField.setPosition(new V2d((int) (facX + slotSize * 3.9), facY));
        add(goldCounterField);

        // page
        if (capacity > ClientGS.settings.BACKPACK_CAPACITY) add(page);
        // tpc is the last page index, and the handler wraps past it. With capacity 50 and 20 per
        // page, tpc is 2, so clicks go 0, 1, 2, 0.
        page.setOnClickListener(() -> {
            int tpc = (int) Math.ceil(((float) capacity) / ClientGS.settings.BACKPACK_CAPACITY) - 1;
            if (FTBackpack.page >= tpc) {
                FTBackpack.page = 0;
            } else {
                FTBackpack.page++;
            }
            refreshItems();
            return true;
        });

        // drawing items
        for (int i2 = 0; i2 < unitItems.size(); i2++) {
            // Entries of -1 are empty equipment positions, and indexes above 8 get null and are
            // skipped.
            if (unitItems.get(i2) != -1) {
                V2d p2 = setUnitItemPosition(i2, slotSize);
                if (p2 == null) continue;
                Item item = itemManager.createItemById(unitItems.get(i2));
                ItemView itemView = new ItemView(ctx, item, false);
                itemView.resize(new V2d(slotSize));
                itemView.setPosition(V2d.add(p2, position));
                itemView.setItemContainer(FTBackpack.this);
                add(itemView);
            }
        }

        // The percentage uses double division, e.g. life 50 of 200 gives 25. When maxLife is 0,
        // the int cast turns the infinity or NaN into Integer.MAX_VALUE or 0.
        hpBar.setProgress((int) (life*100.0/maxLife), ClientHelper.roundValue(life)+"/"+ClientHelper.roundValue(maxLife));
        xpBar.setProgress((int) (xp*100.0/xpLevel), ClientHelper.roundValue(xp)+"/"+ClientHelper.roundValue(xpLevel));

        DecimalFormat df = new DecimalFormat("#,###");

        // The lambdas read the xp and life fields at click time, while the bars keep the values
        // set at show.
        xpBar.setOnClickListener(() -> {
            ctx.getNotificationsManager().showNotification(ctx.getNotificationsManager().getString("xp") + ": " + df.format(xp) + " / " + df.format(xpLevel), ClientGS.NOTIFICATION_SHORT_TIME);
            return true;
        });
        hpBar.setOnClickListener(() -> {
            ctx.getNotificationsManager().showNotification(ctx.getNotificationsManager().getString("hp") + ": " + df.format(life) + " / " + df.format(maxLife), ClientGS.NOTIFICATION_SHORT_TIME);
            return true;
        });

        // The counter is set again after being built with the same gold value.
        goldCounterField.setNumber(gold);
    }

    /**
     * Clears every view of the page, then rebuilds from backpackItems for the current page range.
     * With 20 per page and page 1, ids 20 to 39 are added, or fewer if the list is shorter.
     */
    private void refreshItems() {
        for (int i = 0; i < ClientGS.settings.BACKPACK_CAPACITY; i++) {
            // Empty slots pass null to the window layer's remove.
            remove(items[i]);
            items[i] = null;
        }

        for (int i = page * ClientGS.settings.BACKPACK_CAPACITY; (i < backpackItems.size()) && (i < (page + 1) * ClientGS.settings.BACKPACK_CAPACITY); i++) {
            Item item = itemManager.createItemById(backpackItems.get(i));
            addItem(item, i);
        }
        // The page button appears only when the total capacity is larger than one page.
        if (capacity > ClientGS.settings.BACKPACK_CAPACITY) {
            updatePageButton();
            add(pageButton);
        } else { 
            remove(pageButton);
        }
    }

    private void updatePageButton() {
        if (pageButton != null) {
            // The label is 1-based, e.g. page 1 of 3 pages reads "2/3".
            int tpc = (int) Math.ceil(((float) capacity) / ClientGS.settings.BACKPACK_CAPACITY);
            String btnTxt = (page + 1) + "/" + tpc;
            pageButton.setText(btnTxt);
        }
    }

    /**
     * Removes straight from the window layer instead of using the superclass remove.
     */
    @Override
    public void remove(Playable playable) {
        ctx.getLayerManager().getWindowLayer().remove(playable);
    }

    @Override
    public void hide() {
        super.hide();
        entityViewListener.unregisterPacketListener(this);
        // After hide, no backpack view is tracked, so isUnitItem treats every view as equipped
        // until items are rebuilt.
        Arrays.fill(items, null);
    }

    /**
     * Items with PLAYER_SLOT are first checked by the server; onReceivePacket then opens
     * currentItemView with the three returned flags. Other items open at once with every flag
     * true.
     */
    @Override
    public void itemClicked(ItemView itemView) {
        if (waitingForItemPacket) return;
        currentItemView = itemView;
        if (itemView.getItem().hasParam(CommonItemParam.PLAYER_SLOT)) {
            waitingForItemPacket = true;
            entityViewListener.sendPacket(new MMONetwork.PacketCheckItem(itemView.getItem().getId()));
        } else {
            openItem(itemView, true, true, true);
        }
    }

    /**
     * idx is the global backpack index, turned into a slot within the page; with 20 per page, page
     * 1 and idx 23 give slot 3.
     */
    private void addItem(Item item, int idx) {
        int idx2 = idx - page * ClientGS.settings.BACKPACK_CAPACITY;
        if (idx2 < ClientGS.settings.BACKPACK_CAPACITY) {
            ItemView itemView = new ItemView(ctx, item, false);
            items[idx2] = itemView;
            itemView.setItemContainer(FTBackpack.this);
            itemView.resize(new V2d(slotSize));
            itemView.setPosition(slots[idx2].getSpriteModel().getPosition());
            add(itemView);
        }
    }

    /**
     * Usable items send USE with the global index and count 1; otherwise a backpack item is worn
     * and an equipped one is taken off.
     */
    private void use(ItemView itemView) {
        int id = itemView.getItem().getId();

        if (itemView.getItem().hasParam(CommonItemParam.CAN_USE)) {
            entityViewListener.sendPacket(new MMONetwork.PacketItemAction(ItemAction.USE.ordinal(), id, getItemIdx(itemView), 1));
        } else
        if (!isUnitItem(itemView)) {
            putOnItem(itemView);
        } else {
            takeOffItem(id);
        }
    }

    /**
     * Items with SUBTYPE also report the weapon change to the listener.
     */
    private void putOnItem(ItemView itemView) {
        entityViewListener.sendPacket(new MMONetwork.PacketItemAction(ItemAction.WEAR.ordinal(), itemView.getItem().getId(), getItemIdx(itemView), 1));
        if (itemView.getItem().hasParam(CommonItemParam.SUBTYPE)) {
            entityViewListener.onChangeWeapon(itemView.getItem().getId(), 0);
        }
    }

    /**
     * Taking off sends WEAR with index and count -1, and SUBTYPE items report weapon -1.
     */
    private void takeOffItem(int id) {
        Item item = itemManager.createItemById(id);
        entityViewListener.sendPacket(new MMONetwork.PacketItemAction(ItemAction.WEAR.ordinal(), id, -1, -1));
        if (item.hasParam(CommonItemParam.SUBTYPE)) {
            entityViewListener.onChangeWeapon(-1, 0);
        }
    }

    /**
     * Points are taken locally before the packet is sent, so every icon shows the new count at
     * once.
     */
    @Override
    public void spendLevelPoint(int param, int value) {
        levelPoints -= value;
        for (FactorIcon icon : factorIcons) {
            icon.updateLevelPoints();
        }
        entityViewListener.sendPacket(new MMONetwork.PacketAddLevelPoints(param, value));
    }

    @Override
    public int getLevelPoints() {
        return levelPoints;
    }

    /**
     * The index is read before removeFromBackpack clears the slot, since getItemIdx searches the
     * array and would return -1 afterwards. Equipped items are not in the array, so nothing
     * happens for them.
     */
    private void drop(ItemView itemView) {
        int itemId = itemView.getItem().getId();
        int idx = getItemIdx(itemView);
        if (removeFromBackpack(itemView)) {
            // The Integer cast removes the first entry equal to the id, not the entry at that
            // position.
            backpackItems.remove((Integer) itemId);
            remove(itemView);
            gravepack.addItem(itemId);
            entityViewListener.sendPacket(new MMONetwork.PacketItemAction(ItemAction.TAKE.ordinal(), itemId, idx, -1));
        }
    }

    /**
     * Compares by identity over the current page; any view not in the array, including one from
     * another page, counts as equipped.
     */
    private boolean isUnitItem(ItemView itemView) {
        for (ItemView item : items) {
            if (item == itemView) {
                return false;
            }
        }
        return true;
    }

    private boolean removeFromBackpack(ItemView itemView) {
        for (int i = 0; i < items.length; i++) {
            if (items[i] == itemView) {
                items[i] = null;
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the global index, page times page size plus slot, or -1 when the view is not on this
     * page.
     */
    private int getItemIdx(ItemView itemView) {
        for (int i = 0; i < items.length; i++) {
            if (items[i] == itemView) {
                return page * ClientGS.settings.BACKPACK_CAPACITY + i;
            }
        }
        return -1;
    }

    /**
     * Chooses the buttons for the description window. The red button drops the item and the normal
     * one uses, wears or takes it off; 0, 1 and 2 are the button positions.
     */
    private void openItem(final ItemView itemView, boolean canUse, boolean canDrop, boolean canEquip) {
        Item item = itemView.getItem();
        final ItemDescription itemDescription = new ItemDescription(ctx, itemManager, itemView, canUse, canDrop, canEquip);

        Button dropNormalButton = new Button(ctx, new TextureInfo(CommonPack.ACTION_BUTTONS, 4));
        Button dropRedButton = new Button(ctx, new TextureInfo(CommonPack.ACTION_BUTTONS, 3));
        if (item.hasParam(CommonItemParam.CAN_USE)) {
            // The texture index moves with the CAN_USE value, e.g. a value of 2 gives index 5.
            dropNormalButton.setTextureInfo(new TextureInfo(CommonPack.ACTION_BUTTONS, 4 + item.getParam(CommonItemParam.CAN_USE) - 1));
            itemDescription.addButton(dropRedButton, 0);
            itemDescription.addButton(dropNormalButton, 2);
        } else if (canUse && canDrop && canEquip && item.hasParam(CommonItemParam.PLAYER_SLOT)) {
            boolean isUnitItem = isUnitItem(itemView);
            if (!isUnitItem) {
                dropNormalButton.setTextureInfo(new TextureInfo(CommonPack.ACTION_BUTTONS, 4));
                itemDescription.addButton(dropRedButton, 0);
                itemDescription.addButton(dropNormalButton, 2);
            } else {
                dropNormalButton.setTextureInfo(new TextureInfo(CommonPack.ACTION_BUTTONS, 5));
                itemDescription.addButton(dropNormalButton, 1);
            }
        } else {
            // Any other item gets only the drop button, in the middle.
            itemDescription.addButton(dropRedButton, 1);
        }
        // Both listeners are set even when a button was not added, so only added buttons can fire.
        dropNormalButton.setOnClickListener(() -> {
            use(itemView);
            itemDescription.close();
            return true;
        });
        dropRedButton.setOnClickListener(() -> {
            drop(itemView);
            itemDescription.close();
            return true;
        });
    }

    /**
     * A horizontal fling faster than 80 moves one page, with positive X going back, and wraps at
     * both ends. With 3 pages, page 0 and positive X go to page 2. Nothing changes with a single
     * page.
     */
    @Override
    public void fling(V2d condition, V2d direction) {
        L.d("direc=" + condition);
        if (Math.abs(condition.getX()) > 80) {
            int tpc = (int) Math.ceil(((float) capacity) / ClientGS.settings.BACKPACK_CAPACITY);
            if (tpc - 1 > 0) {
                if (condition.getX() > 0) page--;
                else page++;
                if (page > tpc - 1) {
                    page = 0;
                } else if (page < 0) {
                    page = tpc - 1;
                }
                refreshItems();
            }
        }
    }
}
