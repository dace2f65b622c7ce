/*
 * Shows a paged crafting panel for the current category, with a selected recipe's inputs, success
 * chance, create button and output preview. The constructor and each category click send
 * PacketOpenCraftV2 with the category negated. The PacketCraftList reply is stored by
 * onReceivePacket, which refreshes the panel if it is visible. show lays out category buttons, a
 * 5x4 grid of 20 recipes per page and the paging controls, then selects a recipe through
 * itemClicked, which rebuilds the detail widgets in openCraftItem. Static fields keep the page,
 * category and selected recipe across panel instances, and the packet listener is registered in
 * show and released in hide.
 */
package com.fenrivo.mmo.client.panels;

import com.fenrivo.mmo.client.ClientGS;
import com.fenrivo.mmo.client.ClientHelper;
import com.fenrivo.mmo.client.ClientItemManager;
import com.fenrivo.mmo.client.CommonPack;
import com.fenrivo.mmo.client.EntityViewListener;
import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.ItemView;
import com.fenrivo.mmo.client.ItemsContainer;
import com.fenrivo.mmo.client.PacketListener;
import com.fenrivo.mmo.client.mmorts.MMORTSPack;
import com.fenrivo.mmo.client.omega.OmegaPack;
import com.fenrivo.mmo.client.ui.Button;
import com.fenrivo.mmo.client.ui.Icon;
import com.fenrivo.mmo.client.ui.TextLabel;
import com.fenrivo.mmo.client.view.model.Playable;
import com.fenrivo.mmo.client.view.texture.TextAlign;
import com.fenrivo.mmo.client.view.texture.TextInfo;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.client.windows.ItemDescription;
import com.fenrivo.mmo.common.CraftedItem;
import com.fenrivo.mmo.common.GS;
import com.fenrivo.mmo.common.items.Item;
import com.fenrivo.mmo.common.network.ItemAction;
import com.fenrivo.mmo.common.network.MMONetwork;
import com.fenrivo.mmo.common.util.V2d;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

public class MMORTSCraftingContent extends PageTabContent implements ItemsContainer, PacketListener {
    /**
     * Item id of the recipe last clicked; show reselects the grid slot whose recipe has this id,
     * so the choice survives closing and reopening.
     */
    private static int lastCraftedItem = -1;
    private static int lastPage;
    /**
     * Index of the selected category button; it is sent negated, so category 0 is sent as 0.
     */
    private static int category;

    private final ClientItemManager itemManager;
    private final EntityViewListener entityViewListener;

    /**
     * Stays null until the first PacketCraftList arrives, which is why show checks it before
     * paging or filling slots.
     */
    private ArrayList<CraftedItem> craftedItems;
    /**
     * Item ids held in the backpack; openCraftItem counts how many times an id occurs here to get
     * the amount the player has.
     */
    private ArrayList<Integer> backpackItems;
    private final ArrayList<ItemView> items = new ArrayList<>();
    /**
     * Maps each grid view to its recipe for itemClicked; it is cleared and rebuilt on every show,
     * together with items.
     */
    private final HashMap<ItemView, CraftedItem> itemToCrafted = new HashMap<>();
    /**
     * Holds every widget openCraftItem adds, not only ingredient slots, so the next selection can
     * remove them all before building its own.
     */
    private final ArrayList<Playable> ingredients = new ArrayList<>();

    public MMORTSCraftingContent(GameContext ctx, EntityViewListener entityViewListener, ClientItemManager itemManager) {
        super(ctx, new Button(ctx, GS.isOmega() ? new TextureInfo(CommonPack.ARROWS, 5) : new TextureInfo(CommonPack.UI_CONTROLLS, 4)),
                new Button(ctx, GS.isOmega() ? new TextureInfo(CommonPack.ARROWS, 7) : new TextureInfo(CommonPack.UI_CONTROLLS, 5)));
        this.entityViewListener = entityViewListener;
        this.itemManager = itemManager;
        entityViewListener.sendPacket(new MMONetwork.PacketOpenCraftV2(-category));
    }

    @Override
    public void hide() {
        super.hide();
        entityViewListener.unregisterPacketListener(this);
        // Saves the page so the next show, on this or a new instance, starts on the same page.
        lastPage = page;
    }

    @Override
    public void onReceivePacket(Object packet) {
        if (packet instanceof MMONetwork.PacketCraftList) {
            MMONetwork.PacketCraftList pack = (MMONetwork.PacketCraftList) packet;
            craftedItems = pack.craftedItems;
            backpackItems = pack.backpackItems;

            if (isVisible()) refresh();
        }
    }

    @Override
    public void show(int slotSize, int margin) {
        // Restores the saved page before it is clamped against the new list size.
        page = lastPage;

        entityViewListener.registerPacketListener(MMONetwork.PacketCraftList.class, this);

        this.slotSize = slotSize;
        this.margin = margin;

        addFrame();
        V2d screenSize = getScreenSize();
        // Zero-based index of the last page: 45 recipes give ceil(2.25) - 1 = 2, so pages 0 to 2.
        // An empty list gives -1.
        if (craftedItems != null)
            pagesCount = (int) (Math.ceil((float) craftedItems.size() / 20) - 1);
        // Pulls page back when the list has shrunk; Math.max keeps it at 0 when pagesCount is -1
        // for an empty list.
        if (craftedItems != null && page > pagesCount) {
            page = Math.max(pagesCount, 0);
        }

        super.show(slotSize, margin);
        V2d framePos = frame.getSpriteModel().getPosition().toV2d();

        for (int i = 0; i < ClientGS.settings.CRAFTING_CATEGORIES; i++) {
            int finalI = i;
            // The selected category uses the texture at offset i + 16, and the click handler reads
            // that offset back to tell whether this category is already selected.
            Button button = new Button(ctx, new TextureInfo(OmegaPack.CRAFT_CATEGORIES, category == i ? i + 16 : i), false);
            button.setSize(new V2d((int) (0.6 * slotSize)));
            button.setPosition(new V2d(2.65 * slotSize + finalI * slotSize * 0.7, framePos.getY() + slotSize * 5.55));
            add(button);
            button.setOnClickListener(() -> {
                int pos = button.getSpriteModel().getTextureInfo().getPosition();
                // Offsets of 16 or more belong to the selected button, so clicking it does
                // nothing. Any other click resets to page 0 and requests the new category's list,
                // whose reply refreshes the panel.
                if (pos < 16) {
                    page = 0;
                    category = pos;
                    entityViewListener.sendPacket(new MMONetwork.PacketOpenCraftV2(-category));
                }
                return true;
            });
        }

        // Copied before the loop because itemClicked overwrites lastCraftedItem; without the copy,
        // selecting the page's first slot would replace the remembered id before later slots are
        // compared.
        int lastCrafted = lastCraftedItem;

        items.clear();
        itemToCrafted.clear();
        // k is the recipe index in the full list, starting at this page's first entry (page 2
        // starts at 40); j counts the views placed on this page.
        int k = page * 20;
        int j = 0;
        // Rows run from i = 3 down to 0, so the first recipes of a page get the largest y offset.
        // The five columns span two slots either side of the screen centre.
        for (int i = 3; i >= 0; i--) {
            for (int p = 0; p < 5; p++) {
                V2d pos = new V2d(screenSize.getX() / 2 - slotSize * 2 + slotSize * p, framePos.getY() + slotSize * 0.8 + i * slotSize);
                V2d realSize = new V2d((int) (slotSize * 0.95));
                if (craftedItems != null && k < craftedItems.size() && j < 20) {
                    CraftedItem ci = craftedItems.get(k);

                    ItemView view = new ItemView(ctx, itemManager.createItemById(ci.id), new TextureInfo(CommonPack.ITEM_FRAME, 1));
                    itemToCrafted.put(view, ci);
                    items.add(view);

                    view.resize(realSize);
                    view.setPosition(pos);
                    view.setItemContainer(this);
                    add(view);
                    if (k == page * 20) itemClicked(view);
                    if (lastCrafted == ci.id) itemClicked(view);
                    j++;
                } else {
                    Icon icon = new Icon(ctx, new TextureInfo(CommonPack.ITEM_FRAME, 1), pos, false);
                    icon.getSpriteModel().setRequestedSize(realSize);
                    add(icon);
                }
                // Advances for empty slots too, keeping k aligned with the slot position.
                k++;
            }
        }

        // The paging buttons sit at offsets that depend on screen orientation and on whether the
        // game is in Omega mode.
        if (isVertical()) {
            if (GS.isOmega()) {
                nextButton.setPosition(new V2d((int) (framePos.getX() + slotSize * 2.3), framePos.getY() - slotSize * 0.8));
                prevButton.setPosition(new V2d((int) (framePos.getX() - slotSize * 2.3), framePos.getY() - slotSize * 0.8));
            } else {
                nextButton.setPosition(new V2d((int) (framePos.getX() + slotSize * 2.2), framePos.getY() - slotSize * 0.75));
                prevButton.setPosition(new V2d((int) (framePos.getX() - slotSize * 2.2), framePos.getY() - slotSize * 0.75));
            }
        } else {
            if (GS.isOmega()) {
                nextButton.setPosition(new V2d((int) (framePos.getX() + slotSize * 0.9), framePos.getY() - slotSize * 1.8));
                prevButton.setPosition(new V2d((int) (framePos.getX() - slotSize * 0.9), framePos.getY() - slotSize * 1.8));
            } else {
                nextButton.setPosition(new V2d((int) (framePos.getX() + slotSize * 0.85), framePos.getY() - slotSize * 1.6));
                prevButton.setPosition(new V2d((int) (framePos.getX() - slotSize * 0.85), framePos.getY() - slotSize * 1.6));
            }
        }

        // Shows the page one-based: page 0 of pagesCount 2 reads 1/3.
        new PageLabel(ctx, (int) (slotSize * 0.25), page + 1, pagesCount + 1, new V2d(0, isVertical() ? -slotSize * (GS.isOmega() ? 0.85 : 0.82) : -slotSize * (GS.isOmega() ? 1.85 : 1.62)));

        prevButton.setSize(new V2d(slotSize / 2));
        nextButton.setSize(new V2d(slotSize / 2));
    }

    @Override
    public void itemClicked(ItemView view) {
        // Resets every grid frame so that only the clicked view carries the highlighted frame.
        for (ItemView i : items) {
            i.getSpriteModel().setTextureInfo(new TextureInfo(CommonPack.ITEM_FRAME, 1));
        }
        view.getSpriteModel().setTextureInfo(new TextureInfo(CommonPack.ITEM_FRAME, 2));

        lastCraftedItem = view.getItem().getId();

        // The view must belong to the current grid; a view from a previous show has no entry in
        // itemToCrafted.
        openCraftItem(itemToCrafted.get(view));
    }

    private void openCraftItem(CraftedItem craftedItem) {
        for (Playable playable : ingredients) {
            remove(playable);
        }
        ingredients.clear();

        Set<Integer> keys = craftedItem.elements.keySet();
        // The list keeps the key set's iteration order, which decides the order of the input
        // slots.
        ArrayList<Integer> sorted = new ArrayList<>(keys);

        V2d framePos = frame.getSpriteModel().getPosition().toV2d();
        V2d realSize = new V2d((int) (slotSize * 0.95));

        int k = 0;
        // There are five input slots: a recipe with fewer elements fills the rest with empty
        // frames, and elements past the fifth are not shown.
        for (int p = 0; p < 5; p++) {
            V2d pos = new V2d(getScreenSize().getX() / 2 - slotSize * 2 + slotSize * k, framePos.getY() - slotSize * 3.5);
            if (k < sorted.size()) {
                int key = sorted.get(k);
                int count = craftedItem.elements.get(key);

                ItemView view = new ItemView(ctx, itemManager.createItemById(key), new TextureInfo(CommonPack.ITEM_FRAME, 1));
                view.resize(realSize);
                view.setPosition(pos);
                // Clicking an input opens its description and sends an INSPECT action for that
                // item id.
                view.setItemContainer(i -> {
                    new ItemDescription(ctx, itemManager, i, true, true, true);
                    entityViewListener.sendPacket(new MMONetwork.PacketItemAction(ItemAction.INSPECT.ordinal(), i.getItem().getId(), 0, 1));
                });

                // The label reads have/need; for example, two copies of the id in the backpack
                // against a requirement of 3 show 2/3.
                int have = Collections.frequency(backpackItems, key);
                PageLabel label = new PageLabel(ctx, (int) (slotSize * 0.25), have, count, new V2d(0, -slotSize * 0.75));
                view.addLabel(label);

                add(view);
                ingredients.add(view);
            } else {
                Icon icon = new Icon(ctx, new TextureInfo(CommonPack.ITEM_FRAME, 1), pos, false);
                icon.getSpriteModel().setRequestedSize(realSize);
                add(icon);
                ingredients.add(icon);
            }
            k++;
        }

        String title = ctx.getNotificationsManager().getString("input");
        TextLabel input = new TextLabel(ctx, new TextInfo(title, (int) (slotSize * 0.3), ClientGS.settings.DEFAULT_FONT_COLOR, ClientGS.settings.DEFAULT_BOLD_FONT, TextAlign.LEFT));
        input.getSpriteModel().setPosition(new V2d(getScreenSize().getX() / 2.0 - slotSize * 2.4, framePos.getY() - slotSize * 2.4));
        add(input);
        ingredients.add(input);

        String prob;
        // chance is in tenths of a percent: 255 shows "25" because integer division drops the .5,
        // while 5 shows "0.5" and 10 shows "1.0".
        if (craftedItem.chance > 10) {
            prob = "" + craftedItem.chance / 10;
        } else {
            prob = "" + craftedItem.chance / 10d;
        }

        TextLabel chance = new TextLabel(ctx, new TextInfo(prob + "%", (int) (slotSize * 0.3), ClientGS.settings.DEFAULT_FONT_COLOR, ClientGS.settings.DEFAULT_FONT, TextAlign.LEFT));
        chance.getSpriteModel().setPosition(new V2d(getScreenSize().getX() / 2.0 + slotSize * 1.7, framePos.getY() - slotSize * 2.4));
        add(chance);
        ingredients.add(chance);

        Button createButton = new Button(ctx, new TextureInfo(CommonPack.UI_CONTROLLS, 0), true);
        createButton.setSize(new V2d(slotSize));
        createButton.setPosition(new V2d(getScreenSize().getX() / 2.0 + slotSize * 2, framePos.getY() - slotSize * 5));
        add(createButton);
        ingredients.add(createButton);

        createButton.setOnClickListener(() -> {
            // Sends the recipe id together with its index in the current list.
            entityViewListener.sendPacket(new MMONetwork.PacketCraftItemV2(craftedItem.id, craftedItems.indexOf(craftedItem)));
            return true;
        });

        // A local instance of the result item, used for the preview, the wrapped name and the
        // description lines.
        Item craftedI = itemManager.createItemById(craftedItem.id);

        ItemView output = new ItemView(ctx, craftedI, new TextureInfo(MMORTSPack.SLOTS, 3));
        output.resize(new V2d((int) (slotSize * 1.9)));
        output.setPosition(new V2d(getScreenSize().getX() / 2.0 - slotSize * 1.5, framePos.getY() - slotSize * 0.9));
        add(output);
        ingredients.add(output);

        String itemTitle = ClientHelper.wrapText(30, craftedI.getName());
        TextInfo titleInfo = new TextInfo(itemTitle, (int) (slotSize * 0.25), ClientGS.settings.DEFAULT_FONT_COLOR, ClientGS.settings.DEFAULT_BOLD_FONT, TextAlign.LEFT);
        titleInfo.setSpaceBetweenLines(-0.2f);
        TextLabel itemName = new TextLabel(ctx, titleInfo);
        itemName.getSpriteModel().setPosition(new V2d(getScreenSize().getX() / 2.0 - slotSize * 0.2, framePos.getY() + slotSize * 0.1));
        add(itemName);
        ingredients.add(itemName);

        ArrayList<TextLabel> labels = new ArrayList<>();
        // Eight empty lines spaced 0.3 slot apart, which addDescription fills with the printed
        // item parameters.
        for (int i = 0; i < 8; i++) {
            V2d descPos = new V2d(getScreenSize().getX() / 2.0 - slotSize * 0.2, framePos.getY() - slotSize * 0.2 - slotSize * 0.3 * i);
            TextInfo info = new TextInfo("", (int) (slotSize * 0.2), ClientGS.settings.DEFAULT_FONT_COLOR, ClientGS.settings.DEFAULT_FONT);
            info.setScaleX(0.9f);
            TextLabel ti = new TextLabel(ctx, info);
            labels.add(ti);
            ti.getSpriteModel().setPosition(descPos);
            add(ti);
            ingredients.add(ti);
        }
        ArrayList<String> desc = ItemDescription.printItemParameters(craftedI, ctx.getNotificationsManager());
        ItemDescription.addDescription(ctx, itemManager, labels, desc, craftedI, true, true, true);
    }
}
