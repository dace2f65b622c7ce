/*
 * Builds and tears down a full-screen tabbed backpack window on the user layer, with eight tab
 * buttons along one edge and one content panel at a time. show stores the gravepack and calls
 * display. display sizes everything from the screen and the top bar's height, creates the tabs,
 * and then triggers the remembered tab. Each tab's click handler hides the old panel and builds a
 * fresh TabContent for its index. Every playable display places is tracked in icons so that hide
 * can remove them all. refresh rebuilds the whole window with hide followed by display, keeping
 * currentTab.
 */
package com.solsadex.game;

import com.pelnonor.commons.Backpack;
import com.pelnonor.commons.Gravepack;
import com.pelnonor.commons.Tutorial;
import com.pelnonor.commons.UIWindowListener;
import com.pelnonor.logic.ItemManager;
import com.pelnonor.logic.WeaponType;
import com.solsadex.game.model.Playable;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.OnClickListener;
import com.solsadex.game.model.ui.impl.BackpackContent;
import com.solsadex.game.model.ui.impl.CharacterContent;
import com.solsadex.game.model.ui.impl.ClanContent;
import com.solsadex.game.model.ui.impl.CraftingContent;
import com.solsadex.game.model.ui.impl.FriendsContent;
import com.solsadex.game.model.ui.impl.InfoContent;
import com.solsadex.game.model.ui.impl.PerksContent;
import com.solsadex.game.model.ui.impl.QuestLogContent;
import com.solsadex.game.model.ui.impl.TabContent;
import com.solsadex.game.model.ui.impl.ViewType;
import com.solsadex.game.omega.OmegaPack;
import com.fenrivo.mmo.common.util.V2d;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;

public class OmegaBackGUI extends Backpack {
    private boolean show = false;
    /**
     * Everything display put on the user layer, so that hide removes exactly these playables.
     */
    private ArrayList<Playable> icons = new ArrayList<>();
    private ArrayList<Button> tabs = new ArrayList<>();
    private TabContent tabContent;
    private int slotSize;
    private double scale;
    private int margin;
    private boolean vertical;
    /**
     * Index of the tab to select on the next display. It survives refresh because hide never
     * resets it, and it must stay within 0..7 or tabs.get throws.
     */
    private int currentTab=0;
    private Gravepack gravepack;
    private GameContext ctx;
    private ItemManager itemManager;
    private UIWindowListener uiWindowListener;
    /**
     * Number of tab buttons built, and also the bound each click handler uses when it resets the
     * tabs.
     */
    private int TABS_COUNT =8;
    private V2d screenSize;
    private Playable top;
    private EntityViewListener entityViewListener;

    public OmegaBackGUI(GameContext ctx, ItemManager itemManager, UIWindowListener uiWindowListener, Playable top, EntityViewListener entityViewListener) {
        this.ctx=ctx;
        this.itemManager=itemManager;
        this.uiWindowListener=uiWindowListener;
        this.top=top;
        this.entityViewListener=entityViewListener;
    }

    public void display(){
        screenSize = ctx.getLayerManager().getScreenSize();
        // Height of the top bar's sprite. The window is laid out under it and the gravepack is
        // pinned just below it, so show must set gravepack before this runs.
        margin= top.getSpriteModel().getRequestedSize().getY();
        gravepack.setPosition(new V2d(0,margin));
        slotSize=0;
        vertical = screenSize.getX() < screenSize.getY();

        if (vertical) {
            // Portrait fits 7.1 slots down the space under the bar, capped so that 5.1 slots still
            // fit across.
            slotSize = (int) ((screenSize.getY() - margin) / 7.1);
            if(screenSize.getX()/5.1 < slotSize ) slotSize =(int)(screenSize.getX()/5.1);
        } else {
            // Landscape fits 8.1 slots across, capped at 4.7 slots under the bar. For example,
            // 1280x720 with margin 80 gives 158, and then 640/4.7 = 136.2 caps it to 136.
            slotSize =(int) (screenSize.getX() / 8.1);
            if((screenSize.getY()-margin)/4.7 < slotSize ) slotSize =(int)((screenSize.getY()-margin)/4.7);

        }

        // Textures are scaled as if drawn for 64-pixel slots, so a slot of 136 gives a scale of
        // 2.125.
        scale = (double) slotSize/(double)64;

        V2d origin = V2d.V0;
        Icon black = new Icon(ctx, new TextureInfo(OmegaPack.BLACK), V2d.div(screenSize,2), false);
        black.getSpriteModel().setRequestedSize(screenSize);

        Icon background = new Icon(ctx, new TextureInfo(OmegaPack.BACKGROUND), origin, false);
        // Background height leaves out the bar and a strip of slotSize/3.6 for the tabs. With 720,
        // 80 and 136 this is 720-80-37.8, cast to 602.
        background.getSpriteModel().setRequestedSize(new V2d(screenSize.getX(), (int)(screenSize.getY()-margin-slotSize/3.6)));
        background.setPosition(new V2d(screenSize.getX()/2,(int)((screenSize.getY()-margin)/2-slotSize/3.6 )));

        // The black cover is inserted at index 0 of the layer's list instead of going through add,
        // but it is still tracked in icons so hide removes it.
        ctx.getLayerManager().getUserLayer().getContainedPlayables().add(0,black);

        icons.add(black);

        add(background);

        // Offset passed to each TabContent. Margin 80 and slot 136 give 80+61.2, truncated to 141.
        int backMargin = (int)(margin+slotSize*0.45);
        for(int i=0;i<TABS_COUNT; i++) {
            // Tab 0 starts on button frame 0 and icon frame 0. Other tabs start on button frame 2
            // and icon frame i+8, the same unselected look the click handler applies.
            Button tabButton = new Button(ctx, new TextureInfo(OmegaPack.TAB_BUTTONS, i == 0 ? 0 : 2));
            Icon icon = new Icon(ctx, new TextureInfo(OmegaPack.TAB_ICONS, i == 0 ? i : i+8), origin, false);
            tabButton.add(icon);
            tabButton.getSpriteModel().scale(scale);
            icon.getSpriteModel().scale(scale);
            // Tabs start 0.3 slot in and step 0.65 slot apart. With a slot of 136, tab 0 sits at x
            // 40 and tab 1 at x 129.
            tabButton.setPosition(new V2d((int)(slotSize * 0.3 + slotSize * i * 0.65), (int)(screenSize.getY() - margin - tabButton.getSpriteModel().getRequestedSize().getY() / 2 - slotSize * .06)));
            add(tabButton);
            tabs.add(tabButton);

            tabButton.setOnClickListener(new OnClickListener() {
                @Override
                public boolean onClick() {

                    // First returns every tab to its unselected textures, reading each icon as the
                    // button's first contained playable, then highlights only the clicked tab.
                    for(int j=0;j<TABS_COUNT;j++){
                        tabs.get(j).setTextureInfo(new TextureInfo(OmegaPack.TAB_BUTTONS,2));
                        Icon icon = (Icon) tabs.get(j).getContainedPlayables().get(0);
                        icon.setTexture(new TextureInfo(OmegaPack.TAB_ICONS, j + 8));
                    }

                    // i changes in the loop and cannot be captured, so the index is recovered from
                    // the button's position in tabs.
                    int index = tabs.indexOf(tabButton);
                    tabButton.setTextureInfo(new TextureInfo(OmegaPack.TAB_BUTTONS, index == 0 ? 0 : 1));
                    Icon icon = (Icon) tabButton.getContainedPlayables().get(0);
                    icon.setTexture(new TextureInfo(OmegaPack.TAB_ICONS, (index)));

                    // The old panel is hidden before it is replaced, so two panels are never shown
                    // together. An index outside 0..7 leaves no panel.
                    if(tabContent!=null)tabContent.hide();
                    switch (index){
                        case 0: tabContent= new BackpackContent(ctx, itemManager, OmegaBackGUI.this, entityViewListener,gravepack); break;
                        case 1: tabContent= new CharacterContent(ctx, entityViewListener, OmegaBackGUI.this, itemManager,gravepack); break;
                        case 2: tabContent= new PerksContent(ctx, entityViewListener, OmegaBackGUI.this); break;
                        case 3: tabContent= new ClanContent(ctx, entityViewListener); break;
                        case 4: tabContent= new CraftingContent(ctx, entityViewListener,OmegaBackGUI.this,itemManager); break;
                        case 5: tabContent= new FriendsContent(ctx, entityViewListener, ViewType.FRIENDS); break;
                        case 6: tabContent= new QuestLogContent(ctx, entityViewListener); break;
                        case 7: tabContent= new InfoContent(ctx, entityViewListener); break;
                        default: tabContent=null;
                    }
                    currentTab=index;
                    if(tabContent!=null)tabContent.show(slotSize,backMargin);

                    return true;
                }
            });
        }

        // Only the click handlers create a TabContent. display creates none itself and ends by
        // triggering the remembered tab's button.
        tabs.get(currentTab).trigger();
    }

    private void add(Playable playable){
        ctx.getLayerManager().getUserLayer().addPlayable(playable);
        icons.add(playable);
    }

    @Override
    public boolean isVisible() {
        return show;
    }

    /**
     * Leaves show unchanged so that refresh can reuse it while the window stays open. Only close
     * clears the flag and notifies the listener.
     */
    public void hide(){
        if(tabContent!=null)tabContent.hide();

        for(int i=0 ;i<icons.size();i++){
            ctx.getLayerManager().getUserLayer().remove(icons.get(i));
        }
        icons.clear();
        tabs.clear();

    }

    public void close(){
        show = false;
        hide();
        uiWindowListener.onWindowClosed();
    }

    @Override
    public void show(V2d screenSize, Tutorial tutorial, Gravepack gravepack, ArrayList<Integer> items, ArrayList<Integer> unitItems, long gold, WeaponType weaponType, int level, int life, int maxLife, int xp, int xpLevel, int levelPoints, boolean woman, String userLogin, ArrayList<Integer> atributes) {
        super.show(screenSize, tutorial, gravepack, items, unitItems, gold, weaponType, level, life, maxLife, xp, xpLevel, levelPoints, woman, userLogin, atributes);
        show=true;
        uiWindowListener.onWindowOpened();

        // gravepack must be stored before display, which positions it straight away.
        this.gravepack=gravepack;
        display();
    }

    @Override
    public void update(ArrayList<Integer> items, int life, int maxLife, long gold, int xp, int xpLevel, ArrayList<Integer> atributes, int levelPoints) {
        super.update(items, life, maxLife, gold, xp, xpLevel, atributes,levelPoints);
        refresh();
    }

    @Override
    public void updateParameters(ArrayList<Integer> parameters) {
        super.updateParameters( parameters);
        // Parameter changes rebuild the window only while it is open.
        if(isVisible()) refresh();
    }

    /**
     * Full rebuild: every playable is removed and recreated, and the current tab's panel is built
     * anew.
     */
    public void refresh() {
        hide();
        display();
    }

    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
    }

}
