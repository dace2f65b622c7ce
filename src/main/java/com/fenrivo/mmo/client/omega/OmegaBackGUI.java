/*
 * Adapts FTBackGUI for Omega. It sets tab spacing and slot size, starts the panel below the top
 * bar, lays a full-screen black under the window layer with a background over it, and draws tab
 * buttons whose button and icon frames follow the chosen state. createTabButton gives a tab its
 * first look and markTab changes it later, so markTab relies on the tab icon staying the first
 * playable the button contains.
 */
package com.fenrivo.mmo.client.omega;

import com.fenrivo.mmo.client.ClientItemManager;
import com.fenrivo.mmo.client.EntityViewListener;
import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.UIHelper;
import com.fenrivo.mmo.client.UIWindowListener;
import com.fenrivo.mmo.client.ft.FTBackGUI;
import com.fenrivo.mmo.client.panels.BackpackContent;
import com.fenrivo.mmo.client.panels.ClanContent;
import com.fenrivo.mmo.client.panels.FriendsContent;
import com.fenrivo.mmo.client.panels.InfoContent;
import com.fenrivo.mmo.client.panels.MMORTSCraftingContent;
import com.fenrivo.mmo.client.panels.PerksContent;
import com.fenrivo.mmo.client.panels.QuestLogContent;
import com.fenrivo.mmo.client.panels.SkillsContent;
import com.fenrivo.mmo.client.panels.TabContent;
import com.fenrivo.mmo.client.panels.ViewType;
import com.fenrivo.mmo.client.ui.Button;
import com.fenrivo.mmo.client.ui.Icon;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.common.util.ConstantV2d;
import com.fenrivo.mmo.common.util.V2d;

/**
 * The Omega panel under the top bar, with eight tabs: backpack, skills, perks (in the player's
 * language), clan, crafting (tab 4), friends, quest log and information. A tab's icon has a chosen
 * look (frame i) and another (frame i + 8).
 */
public class OmegaBackGUI extends FTBackGUI {
    private final Icon top;
    private final String language;

    public OmegaBackGUI(GameContext ctx, ClientItemManager itemManager, UIWindowListener uiWindowListener, Icon top,
                        EntityViewListener entityViewListener, OmegaGravepack gravepack, String login, String language) {
        super(ctx, uiWindowListener, entityViewListener, itemManager, gravepack, login);
        this.top = top;
        this.language = language;
        // These overwrite FTBackGUI's layout fields after its constructor has run.
        tabStart = 0.3;
        tabStep = 0.65;
        artSlotSize = 64.0;
    }

    @Override
    protected int getTabsCount() {
        // Eight tabs: cases 0 to 6 in createTab plus the default branch for index 7.
        return 8;
    }

    @Override
    protected TabContent createTab(int index) {
        // Index 7 and any index out of range return an InfoContent.
        switch (index) {
            case 0:
                return new BackpackContent(ctx, itemManager, entityViewListener, gravepack);
            case 1:
                return new SkillsContent(ctx, entityViewListener);
            case 2:
                // Perks is the only tab given the player's language.
                return new PerksContent(ctx, entityViewListener, language);
            case 3:
                return new ClanContent(ctx, entityViewListener);
            case 4:
                return new MMORTSCraftingContent(ctx, entityViewListener, itemManager);
            case 5:
                return new FriendsContent(ctx, entityViewListener, ViewType.FRIENDS);
            case 6:
                return new QuestLogContent(ctx, entityViewListener, itemManager);
            default:
                return new InfoContent(ctx, entityViewListener);
        }
    }

    /**
     * The panel starts under the top bar.
     */
    @Override
    protected int getTopMargin() {
        // Example: a top bar 64 high and a UIHelper top margin of 16 give a margin of 80.
        return top.getSpriteModel().getRequestedSize().getY() + UIHelper.getTopMargin();
    }

    @Override
    protected int addBackground(V2d screenSize, int margin) {
        // The black goes under everything already on the window layer.
        Icon black = new Icon(ctx, new TextureInfo(OmegaPack.BLACK), V2d.div(screenSize, 2), screenSize, false);
        // Index 0 of the contained list puts the black first, under every playable added before
        // it.
        ctx.getLayerManager().getWindowLayer().getContainedPlayables().add(0, black);
        icons.add(black);
        // Example: a 720 x 1280 screen, margin 80 and slotSize 64 give 64 / 3.6 = 17.8, a centre
        // at y = 1200 / 2 - 17.8, cast to 582, and a height of 1182.
        add(new Icon(ctx, new TextureInfo(OmegaPack.BACKGROUND), new V2d(screenSize.getX() / 2, (int) ((screenSize.getY() - margin) / 2 - slotSize / 3.6)),
                new V2d(screenSize.getX(), (int) (screenSize.getY() - margin - slotSize / 3.6)), false));
        // With the same numbers this returns 80 + 28.8, cast to 108.
        return (int) (margin + slotSize * 0.45);
    }

    @Override
    protected Button createTabButton(int index, double scale) {
        // Tab 0 starts on frame 0, its chosen look, and every other tab starts on frame 2, the
        // unchosen look, matching markTab.
        Button tab = new Button(ctx, new TextureInfo(OmegaPack.TAB_BUTTONS, index == 0 ? 0 : 2));
        // Tab 0 gets icon frame 0 and tab i gets frame i + 8; this is the same choice markTab
        // makes for a chosen first tab and unchosen others.
        Icon icon = new Icon(ctx, new TextureInfo(OmegaPack.TAB_ICONS, index == 0 ? index : index + 8), ConstantV2d.V0, false);
        icon.getSpriteModel().scale(scale);
        tab.add(icon);
        return tab;
    }

    @Override
    protected void markTab(Button tab, int index, boolean chosen) {
        // A chosen tab uses button frame 0 if it is the first tab and frame 1 otherwise; an
        // unchosen tab uses frame 2. The cast needs the icon from createTabButton to be child 0.
        tab.setTextureInfo(new TextureInfo(OmegaPack.TAB_BUTTONS, chosen ? (index == 0 ? 0 : 1) : 2));
        ((Icon) tab.getContainedPlayables().get(0)).setTexture(new TextureInfo(OmegaPack.TAB_ICONS, chosen ? index : index + 8));
    }

    /**
     * Takes effect at the next show or refresh.
     */
    public void setCurrentTab(int currentTab) {
        // Only hands the number to FTBackGUI.
        setCurrentTabNum(currentTab);
    }
}
