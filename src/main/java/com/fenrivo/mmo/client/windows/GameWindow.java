package com.fenrivo.mmo.client.windows;

import com.fenrivo.mmo.client.ClientGS;
import com.fenrivo.mmo.client.ClientItemManager;
import com.fenrivo.mmo.client.CommonPack;
import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.ItemView;
import com.fenrivo.mmo.client.UIHelper;
import com.fenrivo.mmo.client.UIWindowListener;
import com.fenrivo.mmo.client.omega.OmegaPack;
import com.fenrivo.mmo.client.ui.Button;
import com.fenrivo.mmo.client.ui.Icon;
import com.fenrivo.mmo.client.ui.TextButton;
import com.fenrivo.mmo.client.ui.TextLabel;
import com.fenrivo.mmo.client.view.model.Playable;
import com.fenrivo.mmo.client.view.texture.TextAlign;
import com.fenrivo.mmo.client.view.texture.TextInfo;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.common.GS;
import com.fenrivo.mmo.common.util.ConstantV2d;
import com.fenrivo.mmo.common.util.V2d;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lays item storages out on a grid of square slots on the window layer. Each storage is keyed by
 * its startRow and has its own page, full item and price lists, page control and slot views. The
 * close button in the top right corner stays over everything added.
 */
public class GameWindow implements Window {
    protected int ITEMS_PER_PAGE = 20;
    private final ArrayList<Playable> icons = new ArrayList<>();
    private final HashMap<Integer, ArrayList<Playable>> storageItems = new HashMap<>();
    protected int row = 0;
    protected int col = 0;
    private final int margin;
    private final int marginX;
    private final int marginY;
    private final HashMap<Integer, Integer> page = new HashMap<>();
    private final HashMap<Integer, TextLabel> pageLabels = new HashMap<>();
    private final HashMap<Integer, Integer> allEmptySlots = new HashMap<>();
    protected final HashMap<Integer, ArrayList<Integer>> itemIds = new HashMap<>();
    protected final HashMap<Integer, ArrayList<Integer>> pricesByRow = new HashMap<>();
    private int spaceRow = -1;
    private Button closeButton;

    protected final GameContext ctx;
    protected final UIWindowListener uiWindowListener;
    protected final ClientItemManager itemManager;
    protected final V2d screenSize;
    private final boolean vertical;
    private final int xNumIcons;
    private final int yNumIcons;
    protected int slotSize;

    protected GameWindow(GameContext ctx, UIWindowListener uiWindowListener, ClientItemManager itemManager) {
        this.ctx = ctx;
        this.uiWindowListener = uiWindowListener;
        this.itemManager = itemManager;
        screenSize = ctx.getLayerManager().getScreenSize();
        uiWindowListener.onWindowOpened();
        vertical = screenSize.getX() < screenSize.getY();
        margin = uiWindowListener.getMargin();
        if (GS.isOmega()) {
            xNumIcons = vertical ? 5 : 3;
            yNumIcons = vertical ? 7 : 4;
            if (vertical) {
                ITEMS_PER_PAGE = 15;
                // 7.3 rows below the margin, at most 5.1 slots across: 720x1280 with margin 100
                // gives min(161, 141) = 141.
                slotSize = (int) Math.min((screenSize.getY() - margin) / 7.3, screenSize.getX() / 5.1);
            } else {
                ITEMS_PER_PAGE = 12;
                slotSize = (int) Math.min(screenSize.getX() / 8.1, (screenSize.getY() - margin) / 4.7);
            }
        } else {
            xNumIcons = vertical ? 5 : 10;
            yNumIcons = vertical ? 9 : 5;
            // The smaller fit keeps the whole grid on screen: 1280x720 gives min(128, 144).
            slotSize = Math.min(screenSize.getX() / xNumIcons, screenSize.getY() / yNumIcons);
        }
        // Centres the grid: (1280 - 10 * 128) / 2 = 0 and (720 - 5 * 128) / 2 = 40.
        marginX = (screenSize.getX() - xNumIcons * slotSize) / 2;
        marginY = (screenSize.getY() - yNumIcons * slotSize) / 2 + (GS.isOmega() ? margin : 0);
    }

    /**
     * Keeps the close button the last, so it is drawn and touched over the slots.
     */
    protected void add(Playable icon) {
        ctx.getLayerManager().getWindowLayer().addPlayable(icon);
        icons.add(icon);
        if (closeButton != null && icon != closeButton) {
            ctx.getLayerManager().getWindowLayer().remove(closeButton);
            ctx.getLayerManager().getWindowLayer().addPlayable(closeButton);
        }
    }

    protected void remove(Playable icon) {
        ctx.getLayerManager().getWindowLayer().remove(icon);
        icons.remove(icon);
    }

    @Override
    public void close() {
        for (Playable icon : icons) {
            ctx.getLayerManager().getWindowLayer().remove(icon);
        }
        icons.clear();
        uiWindowListener.onWindowClosed();
    }

    /**
     * The sizes are fixed when the window opens, so a new screen size closes it.
     */
    @Override
    public void refresh() {
        close();
    }

    @Override
    public void fling(V2d speed, V2d position) {
    }

    protected void closeButtonClicked() {
        close();
    }

    protected void addBackground() {
        if (GS.isOmega()) {
            Icon background = new Icon(ctx, new TextureInfo(OmegaPack.BACKGROUND), ConstantV2d.V0, false);
            background.getSpriteModel().setRequestedSize(new V2d(screenSize.getX(), screenSize.getY() - margin));
            background.setPosition(new V2d(screenSize.getX() / 2, screenSize.getY() / 2 - margin / 2));
            add(background);
        } else {
            add(new Icon(ctx, new TextureInfo(CommonPack.BACKPACK), V2d.div(screenSize, 2), V2d.add(screenSize, 4), false));
        }
        closeButton = new Button(ctx, GS.isOmega() ? new TextureInfo(CommonPack.ARROWS, 12) : new TextureInfo(CommonPack.UI_CONTROLLS, 11),
                new V2d(screenSize.getX() - slotSize * 0.4, screenSize.getY() - margin - slotSize * 0.4));
        closeButton.setSize(new V2d((int) (slotSize * 0.6)));
        closeButton.setOnClickListener(() -> {
            closeButtonClicked();
            return true;
        });
        add(closeButton);
    }

    protected V2d getNextItemPos(int startRow) {
        // col points at the next free column; after xNumIcons the layout moves to the next row.
        if (col == xNumIcons) {
            col = 0;
            row++;
        }
        V2d pos;
        if (GS.isOmega()) {
            if (vertical) {
                pos = new V2d(col * slotSize + slotSize / 2 + marginX, (int) (screenSize.getY() - margin - slotSize * 0.7 - slotSize * row));
            } else {
                // Storages sit side by side and share rows from 0: startRow 0 starts 3.25 slots
                // left of the centre, any other 1.18 slots right of it.
                if (row == yNumIcons) {
                    row = 0;
                }
                pos = new V2d((int) (screenSize.getX() / 2 - (startRow != 0 ? -1.18 : 3.25) * slotSize + col * slotSize),
                        (int) (screenSize.getY() - margin - slotSize * 0.6 - slotSize * row));
            }
        } else {
            pos = new V2d(col * slotSize + slotSize / 2 + marginX, screenSize.getY() - slotSize * row - slotSize / 2 - marginY);
        }
        col++;
        return pos;
    }

    /**
     * Shows the current page of a storage: its items (with their prices when given) and then
     * emptySlots free slots, at most one page. -1 free slots means the rest of the page in Omega
     * and none elsewhere. The lists are kept, not copied, so the page controls redraw from them.
     */
    protected void setStorageItems(ArrayList<Integer> allItems, ArrayList<Integer> prices, final int startRow, int emptySlots) {
        // A page past the end (after items left) falls back to the last page.
        int lastPage = Math.max(0, (allItems.size() - 1) / ITEMS_PER_PAGE);
        page.put(startRow, Math.min(page.getOrDefault(startRow, 0), lastPage));
        allEmptySlots.put(startRow, emptySlots);
        itemIds.put(startRow, allItems);
        pricesByRow.put(startRow, prices);

        ArrayList<Playable> views = storageItems.computeIfAbsent(startRow, k -> new ArrayList<>());
        for (Playable view : views) {
            remove(view);
        }
        views.clear();

        row = GS.isOmega() && !vertical ? 0 : startRow;
        col = 0;
        int first = page.get(startRow) * ITEMS_PER_PAGE;
        int shown = Math.min(ITEMS_PER_PAGE, allItems.size() - first);
        if (emptySlots == -1) {
            emptySlots = GS.isOmega() ? ITEMS_PER_PAGE - shown : 0;
        }
        for (int i = 0; i < shown + emptySlots && i < ITEMS_PER_PAGE; i++) {
            V2d pos = getNextItemPos(startRow);
            Playable view;
            if (i < shown) {
                ItemView itemView = new ItemView(ctx, itemManager.createItemById(allItems.get(first + i)), !GS.isOmega());
                itemView.setPosition(pos);
                itemView.resize(new V2d(slotSize));
                if (prices != null) {
                    itemView.setPrice(prices.get(first + i));
                }
                itemView.setItemContainer(item -> itemClicked(item, startRow));
                view = itemView;
            } else {
                view = new Icon(ctx, GS.isOmega() ? new TextureInfo(CommonPack.FRAMES, 0) : new TextureInfo(CommonPack.ITEM_FRAME),
                        pos, new V2d(slotSize), false);
            }
            add(view);
            views.add(view);
        }
        col = 0;
        // Set by the first storage only; later storages and addSpace reuse this row.
        if (spaceRow == -1) {
            spaceRow = GS.isOmega() ? (vertical ? 3 : 0) : row + 1;
        }
        if (allItems.size() > ITEMS_PER_PAGE && !pageLabels.containsKey(startRow)) {
            addPageButtons(startRow);
        }
        if (pageLabels.containsKey(startRow)) {
            pageLabels.get(startRow).setText((page.get(startRow) + 1) + "/" + (lastPage + 1));
        }
    }

    /**
     * The index in the storage's whole list of an item shown on its current page, or -1.
     */
    protected int getItemIdx(ItemView itemView, int storageId) {
        ArrayList<Playable> views = storageItems.get(storageId);
        int idx = views == null ? -1 : views.indexOf(itemView);
        return idx < 0 ? -1 : page.get(storageId) * ITEMS_PER_PAGE + idx;
    }

    public void itemClicked(ItemView item, int storageId) {
    }

    /**
     * The action button of an item description: a text button in Omega, else the given frame of
     * the action buttons.
     */
    protected Button createActionButton(String textKey, int actionButton) {
        if (GS.isOmega()) {
            return new TextButton(ctx, new TextureInfo(CommonPack.TEXT_BUTTONS, 0), new TextInfo(ctx.getNotificationsManager().getString(textKey),
                    UIHelper.getIconSize().getX() / 3, 0xFF000000, ClientGS.settings.DEFAULT_BOLD_FONT));
        }
        return new Button(ctx, new TextureInfo(CommonPack.ACTION_BUTTONS, actionButton));
    }

    /**
     * Places the icon on the row after the first storage (in Omega between the grids) and returns
     * the startRow for the next storage.
     */
    protected int addSpace(Icon icon, int startRow) {
        row = spaceRow;
        if (icon != null) {
            V2d pos = getNextItemPos(startRow);
            if (GS.isOmega()) {
                pos.setX((int) (screenSize.getX() / 2 - slotSize * 0.5));
                if (!vertical) {
                    pos.setY((int) (screenSize.getY() - margin - slotSize * 4.3));
                }
            }
            icon.setPosition(pos);
            add(icon);
        }
        return GS.isOmega() && !vertical ? 1 : ++row;
    }

    /**
     * Previous and next buttons with the page label between them: in Omega under each grid,
     * elsewhere at the right end of the space row, the second storage's left of the first's.
     */
    private void addPageButtons(final int startRow) {
        int xPos;
        int yPos;
        if (!GS.isOmega()) {
            yPos = screenSize.getY() - slotSize * spaceRow - slotSize / 2 - marginY;
            xPos = (int) (screenSize.getX() - marginX - slotSize * 0.4 - slotSize * 1.6 * pageLabels.size());
        } else if (vertical) {
            yPos = (int) (screenSize.getY() - margin - slotSize * 0.7 - slotSize * spaceRow + slotSize * (startRow == 0 ? 0.3 : -0.3));
            xPos = (int) (screenSize.getX() / 2 + slotSize * (startRow == 0 ? -1.2 : 2.2));
        } else {
            yPos = (int) (screenSize.getY() - margin - slotSize * 4.3);
            xPos = (int) (screenSize.getX() / 2 + slotSize * (startRow == 0 ? -1.7 : 2.7));
        }
        Button prevPage = new Button(ctx, GS.isOmega() ? new TextureInfo(CommonPack.ARROWS, 11) : new TextureInfo(CommonPack.UI_CONTROLLS, 5),
                new V2d(xPos - slotSize, yPos));
        Button nextPage = new Button(ctx, GS.isOmega() ? new TextureInfo(CommonPack.ARROWS, 9) : new TextureInfo(CommonPack.UI_CONTROLLS, 4),
                new V2d(xPos, yPos));
        prevPage.setSize(new V2d((int) (slotSize * 0.4)));
        nextPage.setSize(new V2d((int) (slotSize * 0.4)));
        TextLabel pageLabel = new TextLabel(ctx, new TextInfo("", (int) (slotSize * 0.3), ClientGS.settings.DEFAULT_FONT_COLOR,
                ClientGS.settings.DEFAULT_BOLD_FONT, TextAlign.CENTER, 0, true), new V2d((int) (xPos - slotSize * 0.5), yPos));
        pageLabels.put(startRow, pageLabel);
        add(prevPage);
        add(pageLabel);
        add(nextPage);
        prevPage.setOnClickListener(() -> turnPage(startRow, -1));
        nextPage.setOnClickListener(() -> turnPage(startRow, 1));
    }

    /**
     * Moves a storage's page by step within its pages and redraws it.
     */
    private boolean turnPage(int startRow, int step) {
        page.put(startRow, Math.max(0, page.get(startRow) + step));
        setStorageItems(itemIds.get(startRow), pricesByRow.get(startRow), startRow, allEmptySlots.get(startRow));
        return true;
    }
}
