package com.solsadex.game.ft;

import com.belteza.mmo.network.MMONetwork;
import com.fenrivo.mmo.client.view.texture.TextAlign;
import com.fenrivo.mmo.common.util.V2d;
import com.pelnonor.commons.Backpack;
import com.pelnonor.commons.EntityView;
import com.pelnonor.commons.FTBackpack;
import com.pelnonor.commons.Gravepack;
import com.pelnonor.commons.ItemView;
import com.pelnonor.commons.RpgPack;
import com.pelnonor.commons.SimpleProgressBar;
import com.pelnonor.logic.CraftedItem;
import com.pelnonor.logic.Item;
import com.pelnonor.logic.ItemManager;
import com.pelnonor.logic.LogicGS;
import com.solsadex.game.BuildingInfoWindow;
import com.solsadex.game.ChatManager;
import com.solsadex.game.ClientBackpack;
import com.solsadex.game.ClientCraftWindow;
import com.solsadex.game.ClientGravepack;
import com.solsadex.game.CountButton;
import com.solsadex.game.FTBackGUI;
import com.solsadex.game.FTChatManager;
import com.solsadex.game.GUI;
import com.solsadex.game.GameContext;
import com.solsadex.game.Scenario;
import com.solsadex.game.SpecificPack;
import com.solsadex.game.Toolbox;
import com.solsadex.game.UIHelper;
import com.solsadex.game.model.ui.Button;
import com.solsadex.game.model.ui.Icon;
import com.solsadex.game.model.ui.OnClickListener;
import com.solsadex.game.model.ui.TextLabel;
import com.solsadex.game.model.ui.impl.MiniMap;
import com.solsadex.game.view.layer.LayerManager;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;

/**
 * HUD of the FT flavour (GAME_TYPE=MMO), on the user layer: the mini map with the hero's life bar
 * under it and the zoom buttons below in the top-left corner; down the right edge a column of the
 * menu (FTBackGUI's friends, clan, skills and info tabs), the backpack (ClientBackpack, filled by
 * the server's answer to Scenario.openBackpack), the chat, and, while they have something to
 * show, the messages and the quest log. Scenario places the fire button; FTToolbox puts the
 * skills and items around it. The windows the HUD opens close through close().
 */
public class FTGUI implements GUI
{
    private GameContext ctx;
    private LayerManager layerManager;
    private Scenario scenario;
    private ItemManager itemManager;

    private ClientBackpack backpack;
    private ClientGravepack gravepack;
    private FTChatManager chatManager;
    private FTToolbox toolbox;
    private FTBackGUI backGUI;
    private ClientCraftWindow craftWindow;

    private MiniMap miniMap;
    private SimpleProgressBar lifeBar;
    private Button fireButton;
    private Button zoomIn;
    private Button zoomOut;
    private Button menuButton;
    private Button backpackButton;
    private Button chatButton;
    private CountButton notifyButton;
    private Button questLogButton;

    private ArrayList<V2d> joystickParameters = new ArrayList<V2d>();

    private ItemView currentWeapon;
    private TextLabel ammoCountLabel;
    private int ammoCount = -1;

    /**
     * The player view; everything of it hangs from this backdrop.
     */
    private Icon shadow;

    @Override
    public void init(GameContext ctx, LayerManager layerManager, final Scenario scenario)
    {
        this.ctx = ctx;
        this.layerManager = layerManager;
        this.scenario = scenario;
        this.itemManager = scenario.getItemManager();

        miniMap = new MiniMap(ctx, new TextureInfo(SpecificPack.MAP_BORDER));
        lifeBar = new SimpleProgressBar(ctx);
        fireButton = new Button(ctx, new TextureInfo(SpecificPack.JOYSTICK_FIRE));
        zoomIn = new Button(ctx, new TextureInfo(RpgPack.UI_CONTROLLS, 8));
        zoomOut = new Button(ctx, new TextureInfo(RpgPack.UI_CONTROLLS, 9));
        menuButton = new Button(ctx, new TextureInfo(SpecificPack.MAIN_BUTTONS, 2));
        backpackButton = new Button(ctx, new TextureInfo(SpecificPack.MAIN_BUTTONS, 0));
        chatButton = new Button(ctx, new TextureInfo(SpecificPack.MAIN_BUTTONS, 1));
        notifyButton = new CountButton(ctx, new TextureInfo(SpecificPack.MAIN_BUTTONS, 4), V2d.V0);
        // No messages until the server counts some (a count button starts at one).
        notifyButton.setCount(0);
        questLogButton = new Button(ctx, new TextureInfo(SpecificPack.MAIN_BUTTONS, 3));

        // Scenario adds the fire button; the messages and quest log buttons come with something to
        // show.
        layerManager.getUserLayer().addPlayable(miniMap);
        layerManager.getUserLayer().addPlayable(lifeBar);
        layerManager.getUserLayer().addPlayable(zoomIn);
        layerManager.getUserLayer().addPlayable(zoomOut);
        layerManager.getUserLayer().addPlayable(menuButton);
        layerManager.getUserLayer().addPlayable(backpackButton);
        layerManager.getUserLayer().addPlayable(chatButton);

        // Order matters: the gravepack takes the backpack, and the chat manager the gravepack.
        backpack = new ClientBackpack(ctx, itemManager, scenario, scenario);
        gravepack = new ClientGravepack(ctx, itemManager, backpack, scenario);
        chatManager = new FTChatManager(ctx, gravepack);
        toolbox = new FTToolbox(ctx, itemManager, scenario, fireButton);
        backGUI = new FTBackGUI(ctx, scenario, scenario);

        // The menu and backpack buttons close a window of the HUD first; they open theirs only
        // over the bare map.
        menuButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public boolean onClick()
            {
                if (!close() && isMapShown())
                {
                    backGUI.show();
                }
                return true;
            }
        });
        backpackButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public boolean onClick()
            {
                if (!close() && isMapShown())
                {
                    scenario.openBackpack();
                }
                return true;
            }
        });
        chatButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public boolean onClick()
            {
                if (isMapShown())
                {
                    scenario.openMessageInput();
                    // The chat lines move above the text input until hideTextInput.
                    chatManager.setMargin(FTGUI.this.ctx.getGameListener().getTextInputSize().getY());
                }
                return true;
            }
        });
        notifyButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public boolean onClick()
            {
                updateMessagesCount(0, false);
                scenario.openMessageNotification();
                return true;
            }
        });
        questLogButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public boolean onClick()
            {
                return scenario.openQuestLog();
            }
        });
        fireButton.setOnLongClickListener(new OnClickListener()
        {
            @Override
            public boolean onClick()
            {
                scenario.getClient().sendTCP(new MMONetwork.PacketSwapWeapon());
                return true;
            }
        });
    }

    /**
     * No window is open and nobody is talking.
     */
    private boolean isMapShown()
    {
        return !layerManager.isShowOnlyUserLayer() && !scenario.isTalking();
    }

    @Override
    public void resize(V2d screenSize)
    {
        int iconSize = UIHelper.getIconSize().getX();
        ctx.getGameListener().setTextInputParameters(iconSize, "default");

        miniMap.setSize(UIHelper.getScaledIconSize(1.5));
        int miniMapSize = miniMap.getSize().getY();
        miniMap.setPosition(new V2d(miniMapSize / 2, screenSize.getY() - miniMapSize / 2));
        // The life bar is as wide as the mini map, an eighth of an icon high, just under it.
        lifeBar.resize(new V2d(miniMapSize, iconSize / 8), new V2d(miniMapSize / 2, screenSize.getY() - miniMapSize - iconSize / 10));
        zoomIn.setSize(UIHelper.getIconSize());
        zoomOut.setSize(UIHelper.getIconSize());
        zoomIn.setPosition(new V2d((int) (iconSize * 0.6), screenSize.getY() - miniMapSize - iconSize));
        zoomOut.setPosition(new V2d((int) (iconSize * 0.6), screenSize.getY() - miniMapSize - 2 * iconSize));
        layoutButtons();

        // Nine joystick points from the bottom-left corner: its size, then up, down, right, left,
        // top-left, top-right, bottom-right and bottom-left. A 100 px icon puts up at (130, 200).
        joystickParameters.clear();
        joystickParameters.add(new V2d((int) (iconSize * 0.9)));
        joystickParameters.add(new V2d((int) (iconSize * 1.3), iconSize * 2));
        joystickParameters.add(new V2d((int) (iconSize * 1.3), iconSize / 2));
        joystickParameters.add(new V2d((int) (iconSize * 2.1), (int) (iconSize * 1.25)));
        joystickParameters.add(new V2d(iconSize / 2, (int) (iconSize * 1.25)));
        joystickParameters.add(new V2d(iconSize / 2, iconSize * 2));
        joystickParameters.add(new V2d((int) (iconSize * 2.1), iconSize * 2));
        joystickParameters.add(new V2d((int) (iconSize * 2.1), iconSize / 2));
        joystickParameters.add(new V2d(iconSize / 2, iconSize / 2));

        toolbox.resize(screenSize, 0);
        if (currentWeapon != null)
        {
            currentWeapon.resize(UIHelper.getScaledIconSize(1.3));
        }
        if (backpack.isVisible())
        {
            backpack.hide();
            backpack.display(screenSize);
        }
        if (backGUI.isVisible())
        {
            backGUI.refresh();
        }
    }

    /**
     * The right column from the top corner, an icon and a bit apart, of the buttons on the layer.
     */
    private void layoutButtons()
    {
        V2d screenSize = layerManager.getScreenSize();
        if (screenSize == null)
        {
            return;
        }
        int iconSize = UIHelper.getIconSize().getX();
        int x = screenSize.getX() - (int) (iconSize * 0.6);
        double y = screenSize.getY() - iconSize * 0.6;
        for (Button button : new Button[] {menuButton, backpackButton, chatButton, notifyButton, questLogButton})
        {
            if (layerManager.getUserLayer().getContainedPlayables().contains(button))
            {
                button.setSize(UIHelper.getIconSize());
                button.setPosition(new V2d(x, (int) y));
                y -= iconSize * 1.06;
            }
        }
    }

    private void showButton(Button button, boolean show)
    {
        layerManager.getUserLayer().remove(button);
        if (show)
        {
            layerManager.getUserLayer().addPlayable(button);
        }
        layoutButtons();
    }

    @Override
    public void release()
    {
        backpack.release();
    }

    /**
     * The player view first, then the craft window, the backpack and the menu.
     */
    @Override
    public boolean close()
    {
        if (shadow != null)
        {
            layerManager.getUserLayer().remove(shadow);
            shadow = null;
            scenario.onWindowClosed();
        }
        else if (craftWindow != null && craftWindow.isVisible())
        {
            craftWindow.close();
        }
        else if (backpack.isVisible())
        {
            backpack.close(gravepack);
        }
        else if (backGUI.isVisible())
        {
            backGUI.close();
        }
        else
        {
            return false;
        }
        return true;
    }

    @Override
    public MiniMap getMiniMap()
    {
        return miniMap;
    }

    @Override
    public Button getFireButton()
    {
        return fireButton;
    }

    @Override
    public Button getZoomIn()
    {
        return zoomIn;
    }

    @Override
    public Button getZoomOut()
    {
        return zoomOut;
    }

    @Override
    public Backpack getBackpack()
    {
        return backpack;
    }

    @Override
    public Gravepack getGravepack()
    {
        return gravepack;
    }

    @Override
    public ChatManager getChatManager()
    {
        return chatManager;
    }

    @Override
    public Toolbox getToolbox()
    {
        return toolbox;
    }

    @Override
    public ArrayList<V2d> getJoystickParameters()
    {
        return joystickParameters;
    }

    /**
     * Nothing of the HUD spans the top of the screen.
     */
    @Override
    public int getMargin()
    {
        return 0;
    }

    @Override
    public int getMiniMapBorder()
    {
        return 0;
    }

    @Override
    public void updateQuestLog(boolean show)
    {
        showButton(questLogButton, show);
    }

    /**
     * The messages button shows while there are messages, but does not come up over an open
     * window; onWindowClosed brings it.
     */
    @Override
    public void updateMessagesCount(int count, boolean windowOpened)
    {
        notifyButton.setCount(count);
        if (count == 0 || !windowOpened)
        {
            showButton(notifyButton, count > 0);
        }
    }

    @Override
    public void onChangeWeapon(Item item)
    {
        fireButton.removeAllPlayables();
        currentWeapon = null;
        ammoCountLabel = null;
        if (item != null)
        {
            int iconSize = UIHelper.getIconSize().getX();
            currentWeapon = new ItemView(ctx, item, false);
            currentWeapon.resize(UIHelper.getScaledIconSize(1.3));
            fireButton.add(currentWeapon);
            // The ammo count below the weapon, left of the centre; none while it is negative.
            ammoCountLabel = new TextLabel(ctx, new TextInfo(ammoCount >= 0 ? String.valueOf(ammoCount) : "", (int) (iconSize / 2.7),
                    LogicGS.getDefaultFontColor(), LogicGS.getDefaultBoldFont()), new V2d((int) (-iconSize * 0.4), (int) (-iconSize * 0.3)));
            ammoCountLabel.getSpriteModel().setContainsRelativePositioning(true);
            fireButton.add(ammoCountLabel);
        }
    }

    @Override
    public void setAmmoCount(int count)
    {
        // Kept without a label too, so the next weapon shows it.
        ammoCount = count;
        if (ammoCountLabel != null)
        {
            ammoCountLabel.setText(count >= 0 ? String.valueOf(count) : "");
        }
    }

    /**
     * The other player's worn items on the character frame, with the name above; a side is a
     * sixth of the height in landscape and a seventh in portrait.
     */
    @Override
    public void openPlayerView(EntityView entityView, ArrayList<Integer> items)
    {
        scenario.onWindowOpened();
        V2d screenSize = layerManager.getScreenSize();
        shadow = new Icon(ctx, new TextureInfo(RpgPack.UI_CONTROLLS, 7), V2d.div(screenSize, 2), V2d.add(screenSize, 4), false);
        layerManager.getUserLayer().addPlayable(shadow);
        int side = screenSize.getY() / (screenSize.getX() > screenSize.getY() ? 6 : 7);
        shadow.add(new Icon(ctx, new TextureInfo(entityView.isWoman() ? RpgPack.WOMAN_CHARACTER_ITEMS : RpgPack.MAN_CHARACTER_ITEMS),
                V2d.V0, new V2d(side * 3, side * 4), false));
        for (int i = 0; i < items.size(); i++)
        {
            ItemView itemView = new ItemView(ctx, itemManager.createItemById(items.get(i)), false);
            FTBackpack.setUnitItemPosition(itemView, V2d.V0, side);
            shadow.add(itemView);
        }
        TextLabel name = new TextLabel(ctx, new TextInfo(entityView.getLabel(), side / 4, LogicGS.getDefaultFontColor(), LogicGS.getDefaultBoldFont(),
                TextAlign.CENTER), new V2d(0, (int) (side * 2.3)));
        name.getSpriteModel().setContainsRelativePositioning(true);
        shadow.add(name);
    }

    @Override
    public void openCraftingWindow(ArrayList<CraftedItem> craftedItems, ArrayList<Integer> backpackItems)
    {
        craftWindow = new ClientCraftWindow(ctx, itemManager, scenario, scenario.getHero().getWeaponType(), scenario.getLevel());
        craftWindow.show(craftedItems, backpackItems, scenario.getClient(), 0);
    }

    @Override
    public void hideTextInput()
    {
        chatManager.setMargin(0);
    }

    @Override
    public void showBuildingInfo(MMONetwork.PacketBuildingInfoV3 buildingInfo)
    {
        new BuildingInfoWindow(ctx, itemManager, buildingInfo, scenario);
    }

    /**
     * The clan buildings of the other flavours; FT gets V3.
     */
    @Override
    public void showBuildingInfo(MMONetwork.PacketBuildingInfoV4 buildingInfo)
    {
    }

    @Override
    public void updatePlayerLife(int life)
    {
        lifeBar.setProgress(life);
    }

    /**
     * Thirst, hunger, sickness and radiation belong to the other flavours.
     */
    @Override
    public void updateLifeParameters(ArrayList<Integer> values)
    {
    }

    @Override
    public void onWindowOpened()
    {
    }

    @Override
    public void onWindowClosed()
    {
        if (notifyButton.getCount() > 0)
        {
            showButton(notifyButton, true);
        }
    }
}
