/*
 * Builds the six-tab MMORTS version of the FT back panel. The constructor replaces the tab icon
 * frames, getTabsCount fixes the number of tabs, and createTab returns the content for a tab
 * index. The count, the length of tabIcons and the cases of createTab have to agree, so adding a
 * tab means changing all three.
 */
package com.fenrivo.mmo.client.mmorts;

import com.fenrivo.mmo.client.ClientItemManager;
import com.fenrivo.mmo.client.EntityViewListener;
import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.Gravepack;
import com.fenrivo.mmo.client.UIWindowListener;
import com.fenrivo.mmo.client.ft.FTBackGUI;
import com.fenrivo.mmo.client.panels.ClanContent;
import com.fenrivo.mmo.client.panels.FriendsContent;
import com.fenrivo.mmo.client.panels.InfoContent;
import com.fenrivo.mmo.client.panels.MMORTSBackpack;
import com.fenrivo.mmo.client.panels.MMORTSCraftingContent;
import com.fenrivo.mmo.client.panels.QuestLogContent;
import com.fenrivo.mmo.client.panels.TabContent;
import com.fenrivo.mmo.client.panels.ViewType;

/**
 * The MMORTS panel behind the backpack button: the FT panel with the MMORTS tabs, backpack,
 * friends, clan buildings, crafting (tab 3), quest log and information.
 */
public class MMORTSBackGUI extends FTBackGUI {

    public MMORTSBackGUI(GameContext ctx, UIWindowListener uiWindowListener, EntityViewListener entityViewListener, ClientItemManager itemManager,
                         Gravepack gravepack, String login) {
        // Java requires the super call first, so tabIcons is assigned afterwards and replaces any
        // value FTBackGUI's constructor left there; it holds one frame per tab, six entries to
        // match getTabsCount.
        super(ctx, uiWindowListener, entityViewListener, itemManager, gravepack, login);
        // FT's icons of the same tabs
        tabIcons = new int[]{0, 1, 2, 6, 5, 4};
    }

    @Override
    protected int getTabsCount() {
        // Index 5, the last tab, has no case of its own in createTab and reaches the default
        // branch.
        return 6;
    }

    @Override
    protected TabContent createTab(int index) {
        // Indexes 0 to 4 have named cases; 5 and any index out of range return an InfoContent, so
        // this never returns null.
        switch (index) {
            case 0:
                // Only the backpack tab gets the window listener, the gravepack and the login.
                return new MMORTSBackpack(ctx, itemManager, uiWindowListener, entityViewListener, gravepack, login);
            case 1:
                return new FriendsContent(ctx, entityViewListener, ViewType.FRIENDS);
            case 2:
                return new ClanContent(ctx, entityViewListener);
            case 3:
                return new MMORTSCraftingContent(ctx, entityViewListener, itemManager);
            case 4:
                return new QuestLogContent(ctx, entityViewListener, itemManager);
            default:
                return new InfoContent(ctx, entityViewListener);
        }
    }
}
