/*
 * Builds and lays out the in-game heads-up display: life, mana, hunger and follower bars, the
 * minimap, action buttons, and a popup showing another character's equipped items. The constructor
 * creates the widgets, puts most of them on the HUD layer, wires their click listeners and
 * registers itself for mana, max-mana and life-parameter packets. resize then places everything
 * from the icon size and screen margins and rebuilds the joystick parameter list. The mana, hunger
 * and follower bars are added only when their data first arrives, and each addition re-runs resize
 * so the bar column and its background are recomputed. While the hud stash list is non-empty the
 * HUD stays hidden, joystick parameters are reported as null, and bar insertion and toolbox mana
 * updates are skipped.
 */
package com.fenrivo.mmo.client.ft;

import com.fenrivo.mmo.client.ChatManager;
import com.fenrivo.mmo.client.ClientGS;
import com.fenrivo.mmo.client.ClientItemManager;
import com.fenrivo.mmo.client.CommonPack;
import com.fenrivo.mmo.client.EntityView;
import com.fenrivo.mmo.client.EntityViewListener;
import com.fenrivo.mmo.client.GUI;
import com.fenrivo.mmo.client.GameContext;
import com.fenrivo.mmo.client.Gravepack;
import com.fenrivo.mmo.client.ItemView;
import com.fenrivo.mmo.client.MiniMap;
import com.fenrivo.mmo.client.PacketListener;
import com.fenrivo.mmo.client.Scenario;
import com.fenrivo.mmo.client.Toolbox;
import com.fenrivo.mmo.client.UIHelper;
import com.fenrivo.mmo.client.UIWindowListener;
import com.fenrivo.mmo.client.panels.FTBackpack;
import com.fenrivo.mmo.client.ui.Button;
import com.fenrivo.mmo.client.ui.CountButton;
import com.fenrivo.mmo.client.ui.Icon;
import com.fenrivo.mmo.client.ui.SimplestProgressBar;
import com.fenrivo.mmo.client.ui.TextLabel;
import com.fenrivo.mmo.client.view.layer.LayerManager;
import com.fenrivo.mmo.client.view.model.Playable;
import com.fenrivo.mmo.client.view.texture.TextAlign;
import com.fenrivo.mmo.client.view.texture.TextInfo;
import com.fenrivo.mmo.client.view.texture.TextureInfo;
import com.fenrivo.mmo.client.windows.FTBuildingInfoWindow;
import com.fenrivo.mmo.client.windows.ItemDescription;
import com.fenrivo.mmo.common.GAME;
import com.fenrivo.mmo.common.GS;
import com.fenrivo.mmo.common.items.Item;
import com.fenrivo.mmo.common.network.ItemAction;
import com.fenrivo.mmo.common.network.MMONetwork;
import com.fenrivo.mmo.common.util.ConstantV2d;
import com.fenrivo.mmo.common.util.L;
import com.fenrivo.mmo.common.util.V2d;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serves as the game's GUI implementation and receives the three registered packet types through
 * onReceivePacket.
 */
public class FTGUI implements GUI, PacketListener {
    private final GameContext ctx;
    private final LayerManager layerManager;
    private final EntityViewListener entityViewListener;
    private final FTToolbox toolbox;
    private final FTChatManager chatManager;
    private final FTBackGUI backGUI;
    private final Gravepack gravepack;
    /**
     * Nine points rebuilt on every resize; they are handed to the game listener as user input
     * parameters whenever the normal HUD is restored.
     */
    private final ArrayList<V2d> joystickParameters = new ArrayList<>();
    private final SimplestProgressBar lifeBar;
    private final SimplestProgressBar manaBar;
    private final SimplestProgressBar hungerBar;
    private final MiniMap miniMap;
    private final Button fireButton;
    private final Button backpackButton;
    private final Button editButton;
    private final Button closeButton;
    private final Button chatButton;
    private final CountButton notifyButton;
    private final Button zoomIn;
    private final Button zoomOut;
    private final Icon lifeBarsBack;
    private final Button changeWeapon;
    private final ClientItemManager itemManager;
    /**
     * Indexed by the follower's position in the group, as passed to updateFollowerLife; resize
     * stacks the bars below the hunger row in list order.
     */
    private final ArrayList<SimplestProgressBar> followersLifeBar = new ArrayList<>();
    private final UIWindowListener windowListener;
    /**
     * Read by updateNotifyAndEditButtonPos so the notify button moves one slot further out while
     * the edit button occupies the slot next to it.
     */
    private boolean editButtonVisible;
    /**
     * Last mana values from the server; maxMana stays 0 until a PacketChangedMaxMana arrives, and
     * updateMana draws nothing while it is 0.
     */
    private int currentMana;
    private int maxMana;
    private boolean showHpOverHero;
    /**
     * A negative value means no count is shown; it is kept here so a label built later in
     * onChangeWeapon starts with the latest value.
     */
    private int ammoCount = -1;
    /**
     * Set only through onChangeWeapon for slot 0; resize rescales it so the weapon icon follows
     * icon-size changes.
     */
    private ItemView currentWeapon;
    private TextLabel ammoCountLabel;
    /**
     * Non-null only while the player-view popup is open; close() uses this to decide whether the
     * popup layer must be cleared first.
     */
    private Icon characterItems;
    /**
     * Holds the HUD widgets taken off the layer by a long press on the close button; emptiness of
     * this list is the "HUD shown" flag checked across the class.
     */
    private final ArrayList<Playable> hud = new ArrayList<>();
    /**
     * One-shot listener installed by a long press on a player's message; it removes itself after
     * the first colored chat packet.
     */
    private PacketListener translatePacketListener = null;

    /**
     * The Scenario argument serves as item-manager source, UIWindowListener and EntityViewListener
     * at once, so every packet send and window callback goes through it.
     */
    public FTGUI(GameContext ctx, LayerManager layerManager, Scenario windowListener, String backGuiArg) {
        this.layerManager = layerManager;
        this.ctx = ctx;
        this.itemManager = windowListener.getItemManager();
        this.windowListener = windowListener;
        this.entityViewListener = windowListener;
        // Any stored value other than the exact string "true" leaves the life bar on the hero
        // hidden.
        showHpOverHero = ctx.getFilesManager().readSetting("show_hp_over_hero", "false").equals("true");
        // The mana and hunger values set later are scaled to a 0 to 7 range in updateMana and
        // updateHunger.
        lifeBar = new SimplestProgressBar(ctx, 7, 0);
        manaBar = new SimplestProgressBar(ctx, 7, 1);
        hungerBar = new SimplestProgressBar(ctx, 7, 1);
        miniMap = new MiniMap(ctx, new TextureInfo(CommonPack.MAP_BORDER, 0));
        fireButton = new Button(ctx, new TextureInfo(CommonPack.JOYSTICK_FIRE, 0));
        backpackButton = new Button(ctx, new TextureInfo(CommonPack.MAIN_BUTTONS, 0));
        editButton = new Button(ctx, new TextureInfo(CommonPack.MAIN_BUTTONS, 6));
        closeButton = new Button(ctx, new TextureInfo(CommonPack.MAIN_BUTTONS, 5));
        chatButton = new Button(ctx, new TextureInfo(CommonPack.MAIN_BUTTONS, 1));
        notifyButton = new CountButton(ctx, new TextureInfo(CommonPack.MAIN_BUTTONS, 4), ConstantV2d.V0);
        notifyButton.setCount(0);
        toolbox = new FTToolbox(ctx, windowListener.getItemManager(), windowListener, fireButton);
        zoomIn = new Button(ctx, new TextureInfo(CommonPack.UI_CONTROLLS, 8));
        zoomOut = new Button(ctx, new TextureInfo(CommonPack.UI_CONTROLLS, 9));
        lifeBarsBack = new Icon(ctx, new TextureInfo(CommonPack.UI_CONTROLLS, 7));
        // The weapon-swap button exists only in MMORTS mode; everywhere else it is null and each
        // use is guarded.
        changeWeapon = GS.isMMORTS() ? new Button(ctx, new TextureInfo(CommonPack.ACTION_BUTTONS, 2)) : null;
        // Mana, hunger, notify and edit widgets are left out here; they join the layer later when
        // their data or state requires them.
        layerManager.getHudLayer().addPlayable(lifeBarsBack);
        layerManager.getHudLayer().addPlayable(miniMap);
        layerManager.getHudLayer().addPlayable(backpackButton);
        layerManager.getHudLayer().addPlayable(chatButton);
        layerManager.getHudLayer().addPlayable(zoomIn);
        layerManager.getHudLayer().addPlayable(zoomOut);
        layerManager.getHudLayer().addPlayable(lifeBar);
        layerManager.getHudLayer().addPlayable(closeButton);
        layerManager.getHudLayer().addPlayable(fireButton);
        gravepack = new Gravepack(ctx, windowListener, windowListener.getItemManager());
        chatManager = new FTChatManager(ctx, gravepack, windowListener, windowListener);
        backGUI = new FTBackGUI(ctx, windowListener, windowListener, itemManager, gravepack, backGuiArg);
        // Toggles the backpack screen; opening it also stops the toolbox so no toolbox action
        // stays active behind the panel.
        backpackButton.setOnClickListener(() -> {
            if (backGUI.isVisible()) {
                backGUI.close();
            } else {
                backGUI.show();
                toolbox.stop();
            }
            return true;
        });
        if (changeWeapon != null) {
            layerManager.getHudLayer().addPlayable(changeWeapon);
            changeWeapon.setOnClickListener(() -> {
                windowListener.sendPacket(new MMONetwork.PacketSwapWeapon());
                return true;
            });
        }
        // Edit mode is requested from the server through the "/e" chat command rather than handled
        // locally.
        editButton.setOnClickListener(() -> {
            windowListener.sendPacket(new MMONetwork.PacketChatMsg("/e"));
            return true;
        });
        closeButton.setOnClickListener(() -> {
            ctx.getGameListener().showNavigationBar();
            return true;
        });
        // Long press hides the whole HUD by moving every widget into the stash list and clearing
        // the layer; a second long press restores it.
        closeButton.setOnLongClickListener(() -> {
            if (hud.isEmpty()) {
                hud.addAll(layerManager.getHudLayer().getContainedPlayables());
                layerManager.getHudLayer().getContainedPlayables().clear();
                // The close button is put back so the HUD can be restored again, except in map
                // screenshot mode where nothing is left on screen.
                if (!ClientGS.MAP_SCREENSHOT) {
                    layerManager.getHudLayer().addPlayable(closeButton);
                }
                // Passing null takes away the joystick parameters while the HUD is hidden, which
                // matches getJoystickParameters returning null in this state.
                ctx.getGameListener().setUserInputParameters(null);
            } else {
                restoreNormalView();
            }
            return true;
        });
        // Opens the text input and lifts the chat by the input's height so messages stay visible
        // above it; hideTextInput resets the margin to 0.
        chatButton.setOnClickListener(() -> {
            windowListener.openMessageInput(null);
            chatManager.setMargin(ctx.getGameListener().getTextInputSize().getY());
            toolbox.stop();
            return true;
        });
        chatButton.setOnLongClickListener(() -> {
            chatManager.expand();
            return true;
        });
        // Each tap counts one message as read; when the count drops below 1 the button leaves the
        // HUD until updateMessagesCount or onWindowClosed adds it back.
        notifyButton.setOnClickListener(() -> {
            notifyButton.setCount(notifyButton.getCount() - 1);
            if (notifyButton.getCount() < 1) {
                ctx.getLayerManager().getHudLayer().remove(notifyButton);
            }
            windowListener.openMessageNotification();
            return true;
        });
        miniMap.setOnClickListener(() -> {
            windowListener.showWorldMap();
            toolbox.stop();
            return true;
        });
        // Hunger comes from PacketLifeParameters, mana from the two mana packets; all three are
        // handled in onReceivePacket.
        windowListener.registerPacketListener(MMONetwork.PacketLifeParameters.class, this);
        windowListener.registerPacketListener(MMONetwork.PacketChangedMana.class, this);
        windowListener.registerPacketListener(MMONetwork.PacketChangedMaxMana.class, this);
    }


    /**
     * Widgets go back in the order they were stashed, which keeps their original draw order.
     */
    private void restoreNormalView() {
        for (Playable playable : hud) {
            layerManager.getHudLayer().addPlayable(playable);
        }
        // The list must be cleared before getJoystickParameters is called, since that method
        // returns null while the list holds anything.
        hud.clear();
        ctx.getGameListener().setUserInputParameters(getJoystickParameters());
    }

    @Override
    public void resize(V2d size) {
        // A resize always brings the hidden HUD back first, so a layout change can never leave it
        // stashed.
        if (!hud.isEmpty()) {
            restoreNormalView();
        }
        V2d iconSize = UIHelper.getIconSize();
        int menuButtonSize = iconSize.getX();
        ctx.getGameListener().setTextInputParameters(iconSize.getX(), ClientGS.settings.DEFAULT_FONT, ClientGS.settings.DEFAULT_FONT_COLOR);
        // With a 120 px icon, leftZoomX is 72 and splitter is 127, the vertical spacing between
        // the right-hand buttons.
        int leftZoomX = (int) (0.6 * iconSize.getX());
        int splitter = (int) (iconSize.getX() + 0.06 * iconSize.getX());
        miniMap.setSize(new V2d((int) (1.5 * UIHelper.getIconSize().getX())));
        // The second call also passes the border from getMiniMapBorder, which is 0 here.
        miniMap.setSize(new V2d((int) (1.5 * UIHelper.getIconSize().getX())), getMiniMapBorder());
        miniMap.setPosition(new V2d(miniMap.getSize().getX() / 2, size.getY() - miniMap.getSize().getX() / 2 - UIHelper.getTopMargin()));
        fireButton.getSpriteModel().setRequestedSize(UIHelper.getScaledIconSize(1.75));
        fireButton.setPosition(new V2d(size.getX() - fireButton.getSpriteModel().getRequestedSize().getX() / 2 - UIHelper.getRightMargin(), fireButton.getSpriteModel().getRequestedSize().getY() / 2.0f + ((double) (UIHelper.getBottomMargin())) * 0.4));
        // The life bar sits just under the minimap; each later bar moves this running y down by
        // one row, 19 px for a 120 px icon.
        int lifeBarY = size.getY() - miniMap.getSize().getY() - UIHelper.getTopMargin() - menuButtonSize / 10;
        lifeBar.resize(new V2d(1.5 * menuButtonSize, menuButtonSize / 8), new V2d((double) menuButtonSize * 0.75, lifeBarY));
        // Whether mana or hunger rows are laid out depends only on whether updateMana or
        // updateHunger has already added those bars to the HUD layer.
        boolean manaVisible = ctx.getLayerManager().getHudLayer().getContainedPlayables().contains(manaBar);
        if (manaVisible) {
            lifeBarY -= menuButtonSize / 8 + menuButtonSize / 30;
            manaBar.resize(new V2d(1.5 * menuButtonSize, menuButtonSize / 8), new V2d((double) menuButtonSize * 0.75, lifeBarY));
        }
        boolean hungerVisible = ctx.getLayerManager().getHudLayer().getContainedPlayables().contains(hungerBar);
        if (hungerVisible) {
            lifeBarY -= menuButtonSize / 8 + menuButtonSize / 30;
            hungerBar.resize(new V2d(1.5 * menuButtonSize, menuButtonSize / 8), new V2d((double) menuButtonSize * 0.75, lifeBarY));
        }
        // Follower bars stack below the mana and hunger rows in list order, continuing the same
        // running y.
        for (SimplestProgressBar pb : followersLifeBar) {
            lifeBarY -= menuButtonSize / 8 + menuButtonSize / 30;
            pb.resize(new V2d(1.5 * menuButtonSize, menuButtonSize / 8), new V2d((double) menuButtonSize * 0.75, lifeBarY));
        }
        // Background height is one row per follower plus the life row and, if shown, the mana and
        // hunger rows. With a 120 px icon, mana shown, no hunger and two followers: 4 * 19 = 76 px.
        int backSize = (followersLifeBar.size() + (manaVisible ? 2 : 1) + (hungerVisible ? 1 : 0)) * (menuButtonSize / 8 + menuButtonSize / 30);
        lifeBarsBack.getSpriteModel().setRequestedSize(new V2d(miniMap.getSize().getX(), backSize));
        lifeBarsBack.setPosition(new V2d(miniMap.getSize().getX() / 2, size.getY() - miniMap.getSize().getY() - lifeBarsBack.getSpriteModel().getRequestedSize().getY() / 2 - UIHelper.getTopMargin()));
        zoomIn.getSpriteModel().setRequestedSize(new V2d(iconSize));
        zoomOut.getSpriteModel().setRequestedSize(new V2d(iconSize));
        // zoomIn and zoomOut share an x position and are placed 0.9 icon heights apart below the
        // bar area.
        zoomIn.setPosition(new V2d((int) (0.75 * leftZoomX) + UIHelper.getLeftMargin(), size.getY() - miniMap.getSize().getY() - 1.7 * menuButtonSize - (int) (UIHelper.getTopMargin() - 1.4 * leftZoomX)));
        zoomOut.setPosition(new V2d((int) (0.75 * leftZoomX) + UIHelper.getLeftMargin(), size.getY() - miniMap.getSize().getY() - 2.6 * menuButtonSize - (int) (UIHelper.getTopMargin() - 1.4 * leftZoomX)));
        // Close, backpack and chat form a column at the top right, each one splitter below the
        // previous.
        closeButton.setPosition(new V2d(size.getX() - leftZoomX - UIHelper.getRightMargin(), size.getY() - 0.7 * leftZoomX));
        backpackButton.setPosition(new V2d(size.getX() - leftZoomX - UIHelper.getRightMargin(), size.getY() - 0.7 * leftZoomX - (double) splitter));
        chatButton.setPosition(new V2d(size.getX() - leftZoomX - UIHelper.getRightMargin(), size.getY() - 0.7 * leftZoomX - 2 * (double) splitter));
        // Notify and edit depend on screen orientation, so their placement lives in a helper that
        // showEditButton also calls.
        updateNotifyAndEditButtonPos();

        backpackButton.getSpriteModel().setRequestedSize(iconSize);
        chatButton.getSpriteModel().setRequestedSize(iconSize);
        closeButton.getSpriteModel().setRequestedSize(iconSize);
        notifyButton.getSpriteModel().setRequestedSize(iconSize);
        editButton.getSpriteModel().setRequestedSize(iconSize);
        if (changeWeapon != null) {
            changeWeapon.getSpriteModel().setRequestedSize(UIHelper.getScaledIconSize(0.6));
            // Offset from the fire button's current position, so the fire button must be placed
            // before this line.
            changeWeapon.setPosition(V2d.add(fireButton.getSpriteModel().getPosition(), new V2d((double) iconSize.getX() * 0.35, iconSize.getY())));
        }
        // An open backpack screen is refreshed so its contents follow the new screen size.
        if (backGUI != null && backGUI.isVisible()) {
            backGUI.refresh();
        }
        // Cleared first so repeated resizes do not pile up points; it is refilled with nine
        // entries based on icon size, the left margin and 40% of the bottom margin.
        joystickParameters.clear();
        int leftMargin = UIHelper.getLeftMargin();
        int maxY = (int) (0.4 *(double) UIHelper.getBottomMargin());
        joystickParameters.add(new V2d((int) (0.9 * (double) (iconSize.getX())) + leftMargin));
        joystickParameters.add(new V2d((int) (1.3 * (double) (iconSize.getX())) + leftMargin, maxY + iconSize.getX() * 2));
        joystickParameters.add(new V2d((int) (1.3 * (double) (iconSize.getX())) + leftMargin, maxY + iconSize.getX() / 2));
        joystickParameters.add(new V2d((int) (2.1 * (double) (iconSize.getX())) + leftMargin, maxY + (int) (1.25*(double)iconSize.getX())));
        joystickParameters.add(new V2d((iconSize.getX() / 2) + leftMargin, maxY + (int) (1.25*(double)iconSize.getX())));
        joystickParameters.add(new V2d((iconSize.getX() / 2) + leftMargin, maxY + iconSize.getX() * 2));
        joystickParameters.add(new V2d((int) (2.1 * (double) (iconSize.getX())) + leftMargin, maxY + iconSize.getX() * 2));
        joystickParameters.add(new V2d((int) (2.1 * (double) (iconSize.getX())) + leftMargin, maxY + iconSize.getX() / 2));
        joystickParameters.add(new V2d((iconSize.getX() / 2) + leftMargin, maxY + iconSize.getX() / 2));
        toolbox.resize(size);
        if (ammoCountLabel != null) {
            ammoCountLabel.getSpriteModel().getTextInfo().setPrivateData(null);
        }
        if (currentWeapon != null) {
            currentWeapon.resize(UIHelper.getScaledIconSize(1.3));
        }
    }

    /**
     * Landscape puts the edit button left of the close button and the notify button one splitter
     * below it when edit is shown; portrait puts both in the right column below chat.
     */
    private void updateNotifyAndEditButtonPos() {
        V2d iconSize = UIHelper.getIconSize();
        int closeButtonSize = (int) (0.6 * iconSize.getX());
        int splitter = (int) (iconSize.getX() + 0.06 * iconSize.getX());
        V2d size = ctx.getLayerManager().getScreenSize();
        if (size.getX() > size.getY()) {
            notifyButton.setPosition(new V2d(size.getX() - closeButtonSize - splitter - UIHelper.getRightMargin(), size.getY() - closeButtonSize - UIHelper.getTopMargin() - (editButtonVisible ? splitter : 0)));
            editButton.setPosition(new V2d(size.getX() - closeButtonSize - splitter - UIHelper.getRightMargin(), size.getY() - closeButtonSize - UIHelper.getTopMargin()));
        } else {
            // In portrait with a 120 px icon (closeButtonSize 72, splitter 127), notify sits 381
            // px plus margins below the top without edit, and 508 px with edit.
            notifyButton.setPosition(new V2d(size.getX() - closeButtonSize - UIHelper.getRightMargin(), size.getY() - 0.7 * closeButtonSize - (editButtonVisible ? 4 : 3) * splitter - UIHelper.getTopMargin()));
            editButton.setPosition(new V2d(size.getX() - closeButtonSize - UIHelper.getRightMargin(), size.getY() - 0.7 * closeButtonSize - 3 * splitter - UIHelper.getTopMargin()));
        }
    }

    @Override
    public MiniMap getMiniMap() {
        return miniMap;
    }

    @Override
    public Button getFireButton() {
        return fireButton;
    }

    @Override
    public void updateMessagesCount(int count, boolean silent) {
        notifyButton.setCount(count);
        if (count == 0) {
            layerManager.getHudLayer().remove(notifyButton);
        } else if (!silent && !layerManager.getHudLayer().getContainedPlayables().contains(notifyButton)) {
            layerManager.getHudLayer().addPlayable(notifyButton);
        }
    }

    @Override
    public void onWindowClosed() {
        if (notifyButton.getCount() > 0 && !layerManager.getHudLayer().getContainedPlayables().contains(notifyButton)) {
            layerManager.getHudLayer().addPlayable(notifyButton);
        }
    }

    @Override
    public void onWindowOpened() {
    }

    @Override
    public boolean close() {
        if (characterItems != null) {
            // Clears the whole popup layer, which removes the dim background, the backpack image
            // and the character panel together.
            ctx.getLayerManager().getPopupLayer().clear();
            characterItems = null;
            windowListener.onWindowClosed();
            return true;
        }
        if (backGUI.isVisible()) {
            backGUI.close();
            return true;
        }
        return false;
    }

    @Override
    public Gravepack getGravepack() {
        return gravepack;
    }

    @Override
    public ChatManager getChatManager() {
        return chatManager;
    }

    @Override
    public Toolbox getToolbox() {
        return toolbox;
    }

    @Override
    public ArrayList<V2d> getJoystickParameters() {
        return hud.isEmpty() ? joystickParameters : null;
    }

    @Override
    public int getMiniMapBorder() {
        return 0;
    }

    @Override
    public void onChangeWeapon(Item item, int nextPos) {
        if (nextPos == 0) {
            fireButton.removeAllPlayables();
            if (item != null) {
                currentWeapon = new ItemView(ctx, item, false);
                currentWeapon.resize(UIHelper.getScaledIconSize(1.3));
                fireButton.add(currentWeapon);
                int iconSize = UIHelper.getIconSize().getX();
                // The label starts with the stored ammoCount, or empty when it is negative; its
                // offset puts it at the lower left of the fire button.
                ammoCountLabel = new TextLabel(ctx, new TextInfo(ammoCount >= 0 ? String.valueOf(ammoCount) : "", (int) ((double) iconSize / 2.7), ClientGS.settings.DEFAULT_FONT_COLOR, ClientGS.settings.DEFAULT_BOLD_FONT), new V2d((int) (-(double) iconSize * 0.4), (int) (-(double) iconSize * 0.3)));
                ammoCountLabel.getSpriteModel().setContainsRelativePositioning(true);
                fireButton.add(ammoCountLabel);
            } else {
                currentWeapon = null;
            }
        } else {
            if (item != null) {
                // The swap button is added only when a primary weapon is already shown; it is
                // placed just before the fire button in the HUD's playable list.
                if (changeWeapon != null && currentWeapon != null && !layerManager.getHudLayer().getContainedPlayables().contains(changeWeapon)) {
                    int index = layerManager.getHudLayer().getContainedPlayables().lastIndexOf(fireButton);
                    layerManager.getHudLayer().getContainedPlayables().add(index, changeWeapon);
                }
            } else {
                layerManager.getHudLayer().getContainedPlayables().remove(changeWeapon);
            }
        }
        L.d("onChangeWeapon pos=" + nextPos + " item=" + item);
    }

    @Override
    public void setAmmoCount(int ammo) {
        ammoCount = ammo;
        if (ammoCountLabel != null) {
            if (ammo >= 0) {
                ammoCountLabel.setText(String.valueOf(ammo));
            } else {
                ammoCountLabel.setText("");
            }
        }
    }

    @Override
    public void openPlayerView(EntityView entityView, ArrayList<Integer> items, String msg) {
        windowListener.onWindowOpened();
        V2d screenSize = layerManager.getScreenSize();
        V2d screenCenter = V2d.div(screenSize, 2);
        Icon popUpPlayerItems = new Icon(ctx, new TextureInfo(CommonPack.UI_CONTROLLS, 7), screenCenter, V2d.add(screenSize, 4), false);
        ctx.getLayerManager().getPopupLayer().addPlayable(popUpPlayerItems);
        // Slot size comes from screen height: 1080 px in landscape gives side 180 and a 540 by 720
        // panel.
        int side = screenSize.getX() > screenSize.getY() ? screenSize.getY() / 6 : screenSize.getY() / 7;
        V2d backpackSize = new V2d(side * 3, side * 4);
        Icon back = new Icon(ctx, new TextureInfo(CommonPack.BACKPACK, 0), screenCenter, V2d.add(backpackSize, new V2d(side / 4, side * 2)), false);
        back.getSpriteModel().setContainsRelativePositioning(false);
        popUpPlayerItems.add(back);
        characterItems = new Icon(ctx, new TextureInfo(entityView.isWoman() ? CommonPack.WOMAN_CHARACTER_ITEMS : CommonPack.MAN_CHARACTER_ITEMS, 0), new V2d(screenCenter.getX(), screenCenter.getY() + 0.5 * side), false);
        characterItems.getSpriteModel().setRequestedSize(backpackSize);
        ctx.getLayerManager().getPopupLayer().addPlayable(characterItems);
        for (int i = 0; i < items.size(); i++) {
            // Entries of -1 are skipped, and so is any index for which
            // FTBackpack.setUnitItemPosition returns null.
            if (items.get(i) != -1) {
                V2d pos = FTBackpack.setUnitItemPosition(i, side);
                if (pos != null) {
                    Item item = itemManager.createItemById(items.get(i));
                    ItemView itemView = new ItemView(ctx, item, false);
                    itemView.setPosition(pos);
                    itemView.resize(new V2d(side));
                    characterItems.add(itemView);
                    // Tapping an item closes the popup and shows its description; closing the
                    // description rebuilds the whole view from the same arguments, and an INSPECT
                    // action is sent for the item.
                    itemView.setItemContainer(itemView1 -> {
                        close();
                        new ItemDescription(ctx, itemManager, itemView, true, true, true).setOnClose(() -> {
                            openPlayerView(entityView, items, msg);
                            return true;
                        });
                        entityViewListener.sendPacket(new MMONetwork.PacketItemAction(ItemAction.INSPECT.ordinal(), itemView1.getItem().getId(), 0, 1));
                    });
                }
            }
        }
        TextLabel name = new TextLabel(ctx, new TextInfo(entityView.getLabel(), (int) (0.22 * side), 0xFFFFFFFF, TextAlign.CENTER), new V2d(0, 2.34 * side));
        name.getSpriteModel().setContainsRelativePositioning(true);
        characterItems.add(name);
        TextLabel desc = new TextLabel(ctx, new TextInfo(msg, ((int) (0.20 * side)), 0xFFFFFFFF, TextAlign.CENTER), new V2d(0, (int) (-side * 2.2)));
        desc.getSpriteModel().setContainsRelativePositioning(true);
        characterItems.add(desc);
        desc.setOnLongClickListener(() -> {
            // Spaces in the UId become '+' so the id stays one word in the command.
            entityViewListener.sendPacket(new MMONetwork.PacketChatMsg("/translate " + entityView.getUId().replaceAll(" ", "+") + " " + msg));
            // The listener handles the next colored chat packet and then unregisters itself, so
            // only one reply updates the message text.
            translatePacketListener = o -> {
                if (o instanceof MMONetwork.PacketChatMsgColored) {
                    MMONetwork.PacketChatMsgColored mc = (MMONetwork.PacketChatMsgColored) o;
                    desc.setText(mc.msg, mc.color);
                }
                entityViewListener.unregisterPacketListener(translatePacketListener);
            };
            entityViewListener.registerPacketListener(MMONetwork.PacketChatMsgColored.class, translatePacketListener);
            return true;
        });
        // OMEGA games use a different close texture; either way the button sits at the panel's
        // upper right.
        Button closeView = new Button(ctx, GS.gameType == GAME.OMEGA ? new TextureInfo(CommonPack.ARROWS, 12) : new TextureInfo(CommonPack.UI_CONTROLLS, 11), new V2d(1.3 * side, side * 2.24));
        closeView.setSize(new V2d(side / 3));
        closeView.getSpriteModel().setContainsRelativePositioning(true);
        closeView.setOnClickListener(() -> {
            close();
            return true;
        });
        characterItems.add(closeView);
    }

    @Override
    public int getMargin() {
        return UIHelper.getTopMargin();
    }

    @Override
    public void openWindow(String msg) {
        if (msg.equals("craft")) {
            backGUI.setCurrentTabNum(6);
            if (!backGUI.isVisible()) {
                backGUI.show();
            }
        } else if (msg.equals("inventory")) {
            backpackButton.click();
        }
    }

    @Override
    public void hideTextInput() {
        chatManager.setMargin(0);
    }

    @Override
    public void updatePlayerLife(int life) {
        lifeBar.setProgress(life);
    }

    @Override
    public Button getZoomIn() {
        return zoomIn;
    }

    @Override
    public Button getZoomOut() {
        return zoomOut;
    }

    @Override
    public void showZoomButtons(boolean show) {
        if (show) {
            if (!layerManager.getHudLayer().getContainedPlayables().contains(zoomIn)) {
                layerManager.getHudLayer().addPlayable(zoomIn);
                layerManager.getHudLayer().addPlayable(zoomOut);
            }
        } else {
            layerManager.getHudLayer().remove(zoomIn);
            layerManager.getHudLayer().remove(zoomOut);
        }
    }

    @Override
    public void setHero(EntityView hero) {
        if (!showHpOverHero) {
            hero.hideLifeBar();
        }
        lifeBar.setProgress(hero.getLife());
    }

    @Override
    public void fling(V2d vel, V2d pos) {
        if (backGUI.isVisible()) {
            backGUI.fling(vel, pos);
        }
    }

    @Override
    public void updateFollowerLife(int entityIdInGroup, int life) {
        L.d("updateFollowerLife");
        if (life < 0) {
            SimplestProgressBar progressBar = followersLifeBar.remove(entityIdInGroup);
            if (progressBar != null) {
                layerManager.getHudLayer().remove(progressBar);
            }
        } else {
            // Only one bar is appended per call, so a new follower's index must equal the current
            // count.
            if (entityIdInGroup >= followersLifeBar.size()) {
                SimplestProgressBar pb = new SimplestProgressBar(ctx, 7, 0);
                layerManager.getHudLayer().addPlayable(pb);
                followersLifeBar.add(pb);
                // Resizing after adding brings the new bar into the stacked column and enlarges
                // the background behind it.
                resize(ctx.getLayerManager().getScreenSize());
            }
            followersLifeBar.get(entityIdInGroup).setProgress(life);
        }
    }

    @Override
    public void openBuildingView(String name, String level, ArrayList<Integer> items, HashMap<Integer,Integer> requests) {
        new FTBuildingInfoWindow(ctx, entityViewListener, name, level, items, requests, itemManager);
    }

    @Override
    public void showEditButton(boolean edit) {
        editButtonVisible = edit;
        if (edit) {
            if (!layerManager.getHudLayer().getContainedPlayables().contains(editButton)) {
                layerManager.getHudLayer().addPlayable(editButton);
            }
        } else {
            layerManager.getHudLayer().remove(editButton);
        }
        updateNotifyAndEditButtonPos();
    }

    @Override
    public void onReceivePacket(Object data) {
        // Toolbox mana is updated only while the HUD is shown; the bar and the hero overlay need
        // the hero to exist.
        if (data instanceof MMONetwork.PacketChangedMana) {
            currentMana = ((MMONetwork.PacketChangedMana) data).mana;
            if (hud.isEmpty()) {
                toolbox.setMana(currentMana);
            }
            if (entityViewListener.getHero() != null) {
                if (showHpOverHero) {
                    entityViewListener.getHero().setMana(currentMana, maxMana);
                }
                updateMana();
            }
        } else if (data instanceof MMONetwork.PacketChangedMaxMana) {
            maxMana = ((MMONetwork.PacketChangedMaxMana) data).maxMana;
            if (entityViewListener.getHero() != null) {
                // Current mana is clamped so the bar never goes past full after the maximum drops.
                if (currentMana > maxMana) {
                    currentMana = maxMana;
                }
                if (maxMana > 0) {
                    if (showHpOverHero) {
                        entityViewListener.getHero().setMana(currentMana, maxMana);
                    }
                    updateMana();
                }
            }
        } else if (data instanceof MMONetwork.PacketLifeParameters) {
            MMONetwork.PacketLifeParameters lifeParameters = (MMONetwork.PacketLifeParameters) data;
            // Only the first value of the life parameters is used, as the hunger reading.
            updateHunger(lifeParameters.values.get(0));
        }
    }

    /**
     * Integer scaling to 0..7: mana 30 of 100 gives 210 / 100 = 2. The maxMana check prevents
     * division by zero.
     */
    private void updateMana() {
        if (maxMana != 0) {
            final int manaProgress = (currentMana * 7) / maxMana;
            // The bar is added on first use while the HUD is shown, and resize makes room for its
            // row.
            if (hud.isEmpty() && !ctx.getLayerManager().getHudLayer().getContainedPlayables().contains(manaBar)) {
                ctx.getLayerManager().getHudLayer().addPlayable(manaBar);
                resize(ctx.getLayerManager().getScreenSize());
            }
            manaBar.setProgress(manaProgress);
        }
    }


    /**
     * Hunger is treated as 0..1000 scaled to 0..7: 500 gives 3500 / 1000 = 3, and 1000 gives 7.
     */
    private void updateHunger(int value) {
        final int hungerProgress = value * 7 / 1000;
        if (hud.isEmpty() && !ctx.getLayerManager().getHudLayer().getContainedPlayables().contains(hungerBar)) {
            ctx.getLayerManager().getHudLayer().addPlayable(hungerBar);
            resize(ctx.getLayerManager().getScreenSize());
        }
        hungerBar.setProgress(hungerProgress);

    }

    @Override
    public void updateSettings(EntityView hero) {
        showHpOverHero = ctx.getFilesManager().readSetting("show_hp_over_hero", "false").equals("true");
        if (hero != null) {
            if (!showHpOverHero) {
                hero.hideLifeBar();
            } else {
                hero.showLifeBar();
            }
        }
    }

}
