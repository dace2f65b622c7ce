package com.fenrivo.mmo.client.ft;

import com.fenrivo.mmo.client.ClientItemManager;
import com.fenrivo.mmo.client.CommonPack;
import com.fenrivo.mmo.client.EntityViewListener;
import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.Gravepack;
import com.fenrivo.mmo.client.UIWindowListener;
import com.fenrivo.mmo.client.omega.OmegaPack;
import com.fenrivo.mmo.client.panels.ClanContent;
import com.fenrivo.mmo.client.panels.FTBackpack;
import com.fenrivo.mmo.client.panels.FriendsContent;
import com.fenrivo.mmo.client.panels.InfoContent;
import com.fenrivo.mmo.client.panels.MMORTSCraftingContent;
import com.fenrivo.mmo.client.panels.QuestLogContent;
import com.fenrivo.mmo.client.panels.SkillsContent;
import com.fenrivo.mmo.client.panels.TabContent;
import com.fenrivo.mmo.client.panels.ViewType;
import com.fenrivo.mmo.client.ui.Button;
import com.fenrivo.mmo.client.ui.Icon;
import com.fenrivo.mmo.client.view.model.Playable;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.common.GS;
import com.fenrivo.mmo.common.util.ConstantV2d;
import com.fenrivo.mmo.common.util.V2d;

import java.util.ArrayList;

/**
 * The full-screen tabbed panel behind the FT backpack button, on the window layer: backpack,
 * friends, clan, skills, information, quest log and crafting. Only the chosen tab's content is
 * shown; the chosen tab is kept while the panel is hidden.
 */
public class FTBackGUI {
    protected final GameContext ctx;
    protected final UIWindowListener uiWindowListener;
    protected final EntityViewListener entityViewListener;
    protected final ClientItemManager itemManager;
    protected final Gravepack gravepack;
    protected final String login;
    protected final ArrayList<Playable> icons = new ArrayList<>();
    private final ArrayList<Button> tabs = new ArrayList<>();
    /**
     * Where the tabs start and how far apart they are, in slots; the tab art's slot size; each
     * tab's icon frame.
     */
    protected double tabStart = 0.4;
    protected double tabStep = 0.88;
    protected double artSlotSize = 96.0;
    protected int[] tabIcons = {0, 1, 2, 3, 4, 5, 6};
    private boolean shown = false;
    private int currentTab = 0;
    protected int slotSize;
    private TabContent tabContent;

    public FTBackGUI(GameContext ctx, UIWindowListener uiWindowListener, EntityViewListener entityViewListener, ClientItemManager itemManager,
                     Gravepack gravepack, String login) {
        this.ctx = ctx;
        this.uiWindowListener = uiWindowListener;
        this.entityViewListener = entityViewListener;
        this.itemManager = itemManager;
        this.gravepack = gravepack;
        this.login = login;
    }

    protected int getTabsCount() {
        return 7;
    }

    /**
     * The content of tab index, made anew each time the tab is chosen.
     */
    protected TabContent createTab(int index) {
        switch (index) {
            case 0:
                return new FTBackpack(ctx, itemManager, uiWindowListener, entityViewListener, gravepack, login);
            case 1:
                return new FriendsContent(ctx, entityViewListener, ViewType.FRIENDS);
            case 2:
                return new ClanContent(ctx, entityViewListener);
            case 3:
                return new SkillsContent(ctx, entityViewListener);
            case 4:
                return new InfoContent(ctx, entityViewListener);
            case 5:
                return new QuestLogContent(ctx, entityViewListener, itemManager);
            default:
                return new MMORTSCraftingContent(ctx, entityViewListener, itemManager);
        }
    }

    protected int getTopMargin() {
        return uiWindowListener.getMargin();
    }

    /**
     * Covers the screen and returns the height the tabs take from its top.
     */
    protected int addBackground(V2d screenSize, int margin) {
        Icon black = new Icon(ctx, new TextureInfo(OmegaPack.BLACK), V2d.div(screenSize, 2), screenSize, false);
        add(black);
        int backMargin = (int) (margin + slotSize * 0.56);
        int backH = screenSize.getY() - backMargin;
        add(new Icon(ctx, new TextureInfo(CommonPack.BACKPACK), new V2d(screenSize.getX() / 2, backH / 2), new V2d(screenSize.getX(), backH), false));
        return backMargin;
    }

    protected Button createTabButton(int index, double scale) {
        Button tab = new Button(ctx, new TextureInfo(CommonPack.TAB_BUTTONS, index == 0 ? 0 : 2));
        Icon icon = new Icon(ctx, new TextureInfo(CommonPack.TAB_ICONS, tabIcons[index]), ConstantV2d.V0, false);
        icon.getSpriteModel().scale(scale * 0.7);
        tab.add(icon);
        return tab;
    }

    /**
     * Frame 0 is the chosen first tab, 1 another chosen tab and 2 a tab not chosen.
     */
    protected void markTab(Button tab, int index, boolean chosen) {
        tab.setTextureInfo(new TextureInfo(CommonPack.TAB_BUTTONS, chosen ? (index == 0 ? 0 : 1) : 2));
    }

    /**
     * Builds the whole panel for the current screen size, so refresh can hide and display again.
     */
    private void display() {
        V2d screenSize = ctx.getLayerManager().getScreenSize();
        int margin = getTopMargin();
        // The smaller of two fits: landscape 1920x1080 with no margin gives min(237, 229).
        if (screenSize.getX() < screenSize.getY()) {
            slotSize = (int) Math.min((screenSize.getY() - margin) / 7.1, screenSize.getX() / 5.1);
        } else {
            slotSize = (int) Math.min(screenSize.getX() / 8.1, (screenSize.getY() - margin) / 4.7);
        }
        final int backMargin = addBackground(screenSize, margin);
        double scale = slotSize / artSlotSize;
        for (int i = 0; i < getTabsCount(); i++) {
            final int index = i;
            final Button tab = createTabButton(i, scale);
            tab.getSpriteModel().scale(scale);
            tab.setPosition(new V2d((int) (slotSize * tabStart + slotSize * i * tabStep),
                    (int) (screenSize.getY() - margin - tab.getSpriteModel().getRequestedSize().getY() / 2 - slotSize * 0.06)));
            add(tab);
            tabs.add(tab);
            tab.setOnClickListener(() -> {
                for (int j = 0; j < tabs.size(); j++) {
                    markTab(tabs.get(j), j, j == index);
                }
                // The old content goes before the new one comes, so one tab shows at a time.
                if (tabContent != null) {
                    tabContent.hide();
                }
                tabContent = createTab(index);
                currentTab = index;
                showTab(tabContent, screenSize, backMargin);
                return true;
            });
        }
        tabs.get(currentTab).click();
    }

    /**
     * The crafting tab stacks its categories, four rows of recipes, the chosen recipe and its
     * ingredients in one column 11.35 slots tall, whose top stands 3.8 slots (2.5 in portrait)
     * above the margin it is given: it gets the slot size and the margin that fit that column
     * under the tabs, a tenth of a slot below them. So does every MMORTS tab: made for that
     * flavour's deep margin, their layouts rise above it too (the frame tabs' caption 2.3 slots,
     * the backpack's parameters picture 7.3 slots above the line twice the margin down from the
     * top), and with the panel's sizes they lay above the window. The other tabs take the panel's.
     */
    private void showTab(TabContent content, V2d screenSize, int backMargin) {
        if (content instanceof MMORTSCraftingContent || GS.isMMORTS()) {
            int size = (int) Math.min(slotSize, (screenSize.getY() - backMargin) / 11.45);
            content.show(size, (int) (backMargin + size * (screenSize.getX() < screenSize.getY() ? 2.6 : 3.9)));
        } else {
            content.show(slotSize, backMargin);
        }
    }

    protected void add(Playable icon) {
        ctx.getLayerManager().getWindowLayer().addPlayable(icon);
        icons.add(icon);
    }

    public boolean isVisible() {
        return shown;
    }

    /**
     * Takes everything off the window layer but leaves the panel marked shown.
     */
    private void hide() {
        if (tabContent != null) {
            tabContent.hide();
        }
        for (Playable icon : icons) {
            ctx.getLayerManager().getWindowLayer().remove(icon);
        }
        icons.clear();
        tabs.clear();
    }

    public void refresh() {
        hide();
        display();
    }

    public void close() {
        shown = false;
        hide();
        uiWindowListener.onWindowClosed();
    }

    public void show() {
        shown = true;
        uiWindowListener.onWindowOpened();
        display();
    }

    /**
     * Takes effect at the next show or refresh.
     */
    public void setCurrentTabNum(int currentTab) {
        this.currentTab = currentTab;
    }

    public void fling(V2d speed, V2d position) {
        if (tabContent != null) {
            tabContent.fling(speed, position);
        }
    }
}
